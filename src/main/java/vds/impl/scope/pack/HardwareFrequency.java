/*
 * Frequency pair per channel; PackageUtil scales the reference clock by freq_base over freq_ref.
 */
package vds.impl.scope.pack;

public class  HardwareFrequency{

	public int freq_base;
	public int freq_ref; // 实时采样的基准频率

}
