/*
 * Callback with a separate method for receiving a value of each type.
 */
package instr.context.util;

public interface PairConsumer<A,B> {
    void acceptA(A a);
    void acceptB(B b);
}
