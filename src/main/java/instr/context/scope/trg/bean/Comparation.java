/*
 * Three comparison kinds, each with a symbol label and a SCPI keyword; the final null is reached
 * by no constant.
 */
package instr.context.scope.trg.bean;

public enum Comparation {
    
    Bigger(">"), Equal("="), Less("<");

    final String label;

    Comparation(String label) {
        this.label = label;
    }


    public String labelForScpi() {
        switch (this) {
            case Bigger:
                return "GReater";
            case Equal:
                return "GLess";
            case Less:
                return  "LESs";
        }
        return null;
    }
}
