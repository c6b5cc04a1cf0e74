/*
 * Polarity of a trigger condition; Condition uses the first letter in SCPI labels.
 */
package instr.context.scope.trg.bean;

public enum Sign {

    POS, NEG;

}
