/*
 * Callback that receives a changed state as an untyped Object.
 */
package instr.context.scope.trg.delegate;

public interface IValueChange {
    public void stateChanged(Object state);
}
