/*
 * Holder for the minimum, maximum and average of integer values.
 */
package vds.impl.scope.pack;

public class ValueStatistic {
	public int min, max, average;
}
