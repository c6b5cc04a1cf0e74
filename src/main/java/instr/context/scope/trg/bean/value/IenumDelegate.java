/*
 * Fills an EnumNValue from a raw int, gives label providers by index, and advances a step index.
 */
package instr.context.scope.trg.bean.value;

import instr.context.scope.trg.EnumNValue;

public interface IenumDelegate {

    void fromInt(int raw, EnumNValue values);

    EnumLabelProvider value(int index);

    void nextStep(int minStepCountIn10ms);

    int getStepIndex();

    String itemName();

}
