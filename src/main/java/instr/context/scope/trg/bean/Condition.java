/*
 * Pairs a Sign with a Comparation to form six trigger conditions held in VALUES. Each condition
 * stores its own position there, so next() can cycle through them and ordinal() mimics an enum.
 */
package instr.context.scope.trg.bean;

import instr.context.util.FunctionUtil;

import java.util.Arrays;

public class Condition {
    /**
     * Order is positive then negative, each as Bigger, Equal, Less; every index argument must
     * equal its array position.
     */
    public static final Condition[] VALUES = new Condition[] { new Condition(Sign.POS, Comparation.Bigger, 0),
            new Condition(Sign.POS, Comparation.Equal, 1), new Condition(Sign.POS, Comparation.Less, 2),
            new Condition(Sign.NEG, Comparation.Bigger, 3), new Condition(Sign.NEG, Comparation.Equal, 4),
            new Condition(Sign.NEG, Comparation.Less, 5) };

    public final int indexInValues;
    public final Sign sign;
    public final Comparation comparation;

    public Condition(Sign sign, Comparation comparation, int index) {

        this.sign = sign;
        this.comparation = comparation;
        this.indexInValues = index;
    }

    public Condition(Sign sign, Comparation comparation) {
        this.sign = sign;
        this.comparation = comparation;
        // Finds the index from VALUES, which already holds every sign and comparation pair.
        this.indexInValues = FunctionUtil.firstMatchedIndex(Arrays.asList(VALUES),
                c -> c.sign == sign && c.comparation == comparation);

    }

    public static final Condition[] values() {

        return VALUES;
    }


    public String getSignLabel() {
        return sign.name();
    }

    public String getSlopeLabel() {
        return comparation.label;
    }

    public String getLabelForScpi() {
        // NEG with Less gives "N" plus "LESs", that is "NLESs".
        return sign.name().substring(0, 1) + comparation.labelForScpi();
    }

    public boolean isPossitive() {

        return sign == Sign.POS;
    }

    public Condition next() {

        // Wraps around: index 5, negative Less, goes back to index 0, positive Bigger.
        return VALUES[(indexInValues + 1) % VALUES.length];
    }

    public int ordinal() {

        return indexInValues;
    }

}
