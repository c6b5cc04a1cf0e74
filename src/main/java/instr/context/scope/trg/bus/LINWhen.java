/*
 * Three LIN trigger conditions, each keyed by "M.Bus.LIN.When." plus its uppercased name, e.g.
 * IDData gives "M.Bus.LIN.When.IDDATA".
 */
package instr.context.scope.trg.bus;

import java.util.stream.Stream;

public enum LINWhen {
    SYNC,
    ID,
    IDData;

    public static final LINWhen[] VALUES = values();
    public final String key;

    LINWhen() {
        String e = this.name().toUpperCase();
        this.key = "M.Bus.LIN.When." + e;
    }

    public static final LINWhen findIgnoreCase(String txt) {
        // Case-insensitive lookup; null when nothing matches.
        return Stream.of(VALUES).filter(t -> t.name().toUpperCase().equals(txt.toUpperCase())).findFirst().orElse(null);
    }

    public static LINWhen fromInt(int i) {
        // An index outside 0..2 throws.
        return VALUES[i];
    }
}
