/*
 * Ten CAN trigger conditions, each keyed by "M.Bus.CAN.When." plus its uppercased name, e.g.
 * ERFRame gives "M.Bus.CAN.When.ERFRAME".
 */
package instr.context.scope.trg.bus;

import java.util.stream.Stream;

public enum CANWhen {
    SOF,
    EOF,
    RFID,
    DFID,
    FID,
    IDDATA,
    ERFRame,
    OLFRame,
    ERANswer,
    ERRandom;
    public static final  CANWhen[] VALUES = values();
    public final String key;
    CANWhen(){
        String e = this.name().toUpperCase();
        this.key= "M.Bus.CAN.When."+e;
    }

    public static final CANWhen  findIgnoreCase(String txt){
        // Returns null when nothing matches; a null txt throws.
        return Stream.of(VALUES).filter(t -> t.name().toUpperCase().equals(txt.toUpperCase())).findFirst().orElse(null);
    }
    public static CANWhen fromInt(int i){
        // An index outside 0..9 throws ArrayIndexOutOfBoundsException.
        return VALUES[i];
    }
}
