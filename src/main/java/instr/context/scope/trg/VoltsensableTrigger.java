/*
 * Adds to AbsTrigger a trigger voltage level kept in a Voltsensor sized by halfRange, plus a
 * coupling index, an external level and an external flag. loadProperties and persistProperties
 * store these four values under keys built from the prefix and getName(), so a round trip needs
 * the same name on both sides. getLabelText turns the stored level into a label using the given
 * channel's offset and volt scale.
 */
package instr.context.scope.trg;

import instr.context.scope.IScopeChannel;
import instr.context.scope.trg.bean.TrgTypeDefine;
import instr.context.scope.trg.bean.Voltsensor;

import owon.vds.base.util.Pref;

public abstract class VoltsensableTrigger extends AbsTrigger {
    
    public static enum TrgCoupling {
        AC, DC, HF
    }

    /**
     * Holds a TrgCoupling ordinal: 0 is AC, 1 is DC, 2 is HF; getCoupling returns an empty string
     * for any other value.
     */
    public int coupling = 0;
    private Voltsensor vs;
    private int extLevel;
    private boolean ext5_on = false;


    public VoltsensableTrigger(TrgTypeDefine trgType, int halfRange) {
        super(trgType);
        vs = new Voltsensor(halfRange);
    }


    public String getCoupling() {
        switch (coupling) {
            case 0:
                return "AC";
            case 1:
                return "DC";
            case 2:
                return "HF";
            default:
                return "";
        }
    }

    public void setCoupling(String text) {
        // valueOf needs the exact constant name, so text other than AC, DC or HF throws
        // IllegalArgumentException.
        TrgCoupling tc = TrgCoupling.valueOf(text);
        coupling = tc.ordinal();
    }

    public boolean c_setVoltsense(int v) {
        return vs.c_setVoltsense(v);
    }



    public int c_getVoltsense() {
        return vs.c_getVoltsense();
    }



    public Voltsensor getVoltsensor() {
        return vs;
    }

    
    public boolean c_setVoltsenseWithoutSync(int volt) {
        
        return vs.c_setVoltsense(volt);
    }



    @Override
    public void loadProperties(String prefix, Pref p) {
        String txt = getName();
        coupling = p.loadInt(prefix + txt + ".coupling");
        extLevel = p.loadInt(prefix + txt + ".extLevel");
        ext5_on = p.loadBoolean(prefix + txt + ".ext5_on");
        // The voltage level is restored through the sensor's own setter rather than assigned
        // directly.
        c_setVoltsenseWithoutSync(p.loadInt(prefix + txt + ".voltsense"));
    }


    @Override
    public void persistProperties(String prefix, Pref p) {
        String txt = getName();
        p.persistInt(prefix + txt + ".coupling", coupling);
        p.persistInt(prefix + txt + ".extLevel", extLevel);
        p.persistBoolean(prefix + txt + ".ext5_on", ext5_on);

        p.persistInt(prefix + txt + ".voltsense", vs.c_getVoltsense());
    }


    @Override
    public String getLabelText(IScopeChannel ci) {
        int pos0 = ci.getOffset();

        int voltbase = ci.getVoltValue();
        // With a voltsense of 75 and an offset of 25 this gives 50; a volt value of 100 then
        // yields 50 * 100 / 25 = 200, computed as a double.
        double voltAsPix = c_getVoltsense() - pos0;
        double volt = voltAsPix * voltbase / 25;

        return ci.getValueLabelFor(volt);
    }







    public int getExtLevel() {


        return extLevel;
    }

    public void setExtLevel(int extLevel) {
        this.extLevel = extLevel;
    }


    public boolean isExt5_on() {
        return ext5_on;
    }


    public void setExt5_on(boolean ext5_on) {

        this.ext5_on = ext5_on;
    }

}
