/*
 * Lists four precision options, b8 through b14, in declaration order.
 */
package vds.impl.scope;

public  enum Precision {
    b8,
    b10,
    b12,
    b14
}
