/*
 * Labels one enumerated value for display and data, converts it to int, and steps to neighbouring
 * values.
 */
package instr.context.scope.trg.bean.value;

import instr.context.scope.trg.EnumNValue;

public interface EnumLabelProvider {
    String toString(int value);
    String toDataString(int value);
    int toInt(int value);
    EnumNValue getNext(int index, int step);
    EnumNValue getPrevious(int index, int step);
    int getMinStep();
}
