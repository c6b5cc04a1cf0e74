/*
 * Holds a LIN bus trigger's settings and saves or restores them through Pref under keys of the
 * form prefix + "LIN" + ".field". The settings are match condition, ID, data length and bytes,
 * baud choice, custom baud, sample point, stype and level. The condition selects, via showID and
 * showData, which settings apply, and the text getters render ID and data as hex.
 */
package instr.context.scope.trg.bus;

import instr.context.scope.decode.LINBaudRate;
import instr.context.scope.trg.VoltsensableTrigger;
import instr.context.scope.trg.bean.TrgTypeDefine;

import owon.vds.base.util.Pref;

public class BusTriggerLIN extends VoltsensableTrigger {
    public static final int VoltSenseHalfRange = 125;
    /**
     * Ordinal of a LINWhen constant; reordering LINWhen changes what stored values mean.
     */
    private int when = 0;
    private int id;
    private int dlc;
    private byte[] data = new byte[8];
    /**
     * Ordinal of a LINBaudRate constant; compared with BR_custom to decide whether baudCustom
     * applies.
     */
    private int baud;
    private float baudCustom;
    private int samplePoint;
    private int stype;
    private int level;


    public BusTriggerLIN() {
        super(TrgTypeDefine.Bus, VoltSenseHalfRange);
    }

    @Override
    public void loadProperties(String prefix, Pref pref) {
        super.loadProperties(prefix, pref);
        // Because the name is part of every key, changing getName loses saved values.
        String txt = this.getName();
        when = pref.loadInt(prefix + txt + ".when");
        id = pref.loadInt(prefix + txt + ".id");
        dlc = pref.loadInt(prefix + txt + ".dlc");
        byte[] tmp = pref.loadBytes(prefix + txt + ".data", 8);
        // Only an eight-byte result replaces data; otherwise the current bytes remain.
        if (tmp.length == 8) {
            data = tmp;
        }
        baud = pref.loadInt(prefix + txt + ".baud");
        baudCustom = pref.loadFloat(prefix + txt + ".baudCustom");
        // A loaded 0 becomes 10000, and below a samplePoint of 0 becomes 50.
        if (baudCustom == 0) {
            baudCustom = 10000;
        }
        samplePoint = pref.loadInt(prefix + txt + ".samplePoint");
        if (samplePoint == 0) {
            samplePoint = 50;
        }
        stype = pref.loadInt(prefix + txt + ".stype");
        level = pref.loadInt(prefix + txt + ".level");
    }

    @Override
    public void persistProperties(String prefix, Pref pref) {
        String txt = this.getName();
        pref.persistInt(prefix + txt + ".when", when);
        pref.persistInt(prefix + txt + ".id", id);
        pref.persistInt(prefix + txt + ".dlc", dlc);
        pref.persistBytes(prefix + txt + ".data", data);

        pref.persistInt(prefix + txt + ".baud", baud);
        pref.persistFloat(prefix + txt + ".baudCustom", baudCustom);
        pref.persistInt(prefix + txt + ".samplePoint", samplePoint);
        pref.persistInt(prefix + txt + ".stype", stype);
        pref.persistInt(prefix + txt + ".level", level);

        super.persistProperties(prefix, pref);
    }

    @Override
    public void nextStatus() {

    }

    @Override
    public String getName() {
        return "LIN";
    }


    public boolean isCustomBaudRate() {
        if (baud == LINBaudRate.BR_custom.ordinal()) {
            return true;
        }
        return false;
    }


    public boolean showID() {
        // ID applies for ID and IDData; SYNC shows neither ID nor data.
        if (when == LINWhen.ID.ordinal() || when == LINWhen.IDData.ordinal()) {
            return true;
        }
        return false;
    }

    public boolean showData() {
        if (when == LINWhen.IDData.ordinal()) {
            return true;
        }
        return false;
    }


    public int getWhen() {
        return when;
    }

    public void setWhen(int when) {
        this.when = when;
    }

    public int getID() {
        return id;
    }

    public String getIDText() {
        // Lowercase unpadded hex, e.g. id 0x3C gives "3c".
        return String.format("%x", id);
    }

    public void setID(int id) {
        this.id = id;
    }

    public int getDlc() {
        return dlc;
    }

    public void setDlc(int dlc) {
        this.dlc = dlc;
    }

    public int getBaud() {
        return baud;
    }

    public void setBaud(int baud) {
        this.baud = baud;
    }

    public float getBaudCustom() {
        return baudCustom;
    }

    public void setBaudCustom(float baudCustom) {
        this.baudCustom = baudCustom;
    }

    public int getSamplePoint() {
        return samplePoint;
    }

    public void setSamplePoint(int samplePoint) {
        this.samplePoint = samplePoint;
    }

    public int getStype() {
        return stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public byte[] getData() {
        // Returns the internal array itself, so writing into it changes the trigger's data.
        return data;
    }

    public String getDataText() {
        String res = "";
        // Emits bytes dlc-1 down to 0 as uppercase hex, e.g. {0x01, 0xA2} with dlc 2 gives "A201";
        // dlc 0 gives "".
        for (int i = dlc - 1; i >= 0; i--) {
            res = res + String.format("%02X", data[i]);
        }
        return res;
    }


    public void setData(byte[] data) {
        // Stores the caller's array as is, without copying or checking its length.
        this.data = data;
    }

}
