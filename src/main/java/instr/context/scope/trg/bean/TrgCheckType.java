/*
 * Trigger check outcomes, each naming an item to fire; UppOver and LowOver share one name.
 */
package instr.context.scope.trg.bean;

public enum TrgCheckType {
    NotOver(""), VoltsenseOver("UpdateVoltsense"), UppOver("UpdateUppLow"), LowOver("UpdateUppLow");

    public final String fireItem;

    private TrgCheckType(String fi) {
        this.fireItem = fi;
    }

}
