/*
 * Keeps the network auto-connect flag, which is pushed to the control apps on every set and saved
 * in preferences, and the FGen/EXT trigger choice, which is not saved and restarts at 0 on
 * construction.
 */
package owon.vds.extension.other;

import owon.vds.base.util.Pref;
import owon.vds.extension.ExtensionGroup_CM;

import vds.impl.SubmitorFactory;
import vds.impl.command.Submitable;

/**
 * 控制net自动连接和multiCommand选择
 */
public class UtilityControl {

    private ExtensionGroup_CM cm;
    private int fgenExtTrigSelect;
    private boolean isAutoConnect;

    public UtilityControl(Pref pref, ExtensionGroup_CM cm) {
        this.cm = cm;
        fgenExtTrigSelect = 0;
        isAutoConnect = false;
        load(pref);
        doMultiCommand();
        setAutoConnect(isAutoConnect);
    }

    /**
     *
     * @param select : 0 -> ext; 1 -> fgen
     */
    public void setFgenExtTrigSelect(int select) {
        // Not range-checked: any non-zero value is handled as function-generator.
        fgenExtTrigSelect = select;
        doMultiCommand();
    }

    public int getFgenExtTrigSelect() {
        return fgenExtTrigSelect;
    }


    public void setAutoConnect(boolean b) {
        isAutoConnect = b;
        cm.getControlApps().setAutoConnect(b);
    }
    public boolean getAutoConnect() {
        return isAutoConnect;
    }


    /**
     * Only auto-connect is reloaded; the trigger selection keeps its current value.
     */
    public void loadFactorySet(Pref pref) {
        load(pref);
    }


    public void load(Pref pref) {
        setAutoConnect(pref.loadBoolean("NetAutoConnect"));
    }

    public void persist(Pref pref) {
        pref.persistBoolean("NetAutoConnect", isAutoConnect);
    }

    /**
     * Reinitialises the submitter, then sends a port selection followed by the matching
     * function-output state: external with output off for 0, function with output on otherwise.
     */
    private void doMultiCommand() {
        if (!cm.bothFgenAndExt()) return; // only a shared FGen/EXT port has to be switched
        Submitable sbm = SubmitorFactory.reInit();
        String cmd;
        String fgen_cmd;
        if (0 == fgenExtTrigSelect) {
            cmd = ":MULT:SELect EXTernal";
            fgen_cmd = ":FUNCtion:OUTPut OFF";
        }
        else {
            cmd = ":MULT:SELect FUNCtion";
            fgen_cmd = ":FUNCtion:OUTPut ON";
        }
        sbm.command(cmd);
        sbm.command(fgen_cmd);
    }

}
