/*
 * Declares an empty public class with no fields or methods.
 */
package owon.vds.engine.impl;

public class Holder2 {
}
