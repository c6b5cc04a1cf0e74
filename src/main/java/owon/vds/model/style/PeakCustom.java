/*
 * Holds one process-wide on/off flag that switches a set of static colour and image-name lookups
 * between two palettes. Each getter reads the flag on every call and returns one value when it is
 * on and another when it is off, so a setOn call affects all later lookups.
 */
package owon.vds.model.style;

import java.awt.Color;

import owon.vds.base.style.Define;
import owon.vds.base.util.bean.RGB;

/**
 * 颜色特例类: 峰谷风格
 */
public class PeakCustom {
    
    /**
     * Static, so one flag is shared by every caller; it starts off, which selects the second value
     * in each getter.
     */
    private static boolean on=false;

    public static boolean  isOn() {
        return on;
    }
    
    public static void setOn(boolean on) {
        PeakCustom.on = on;
    }
    
    public static RGB getRGB() {
        if(isOn()) {
            return new RGB("00DC00");
        }
        return new RGB("FFFF00");
    }
    
    public static Color getMarkValueBulletinBgColor() {
        if(isOn()) {
            return Color.white;
        }else {
            return Define.def.style.CO_DockContainer;
        }
    }
    
    public static Color getMarkValueBulletinTxtColor() {
        if(isOn()) {
            return Color.black;
        }else {
           return Color.PINK;
        }
    }
    
    public static Color getWaveChartBgColor() {
        if(isOn()) {
            return Color.white;
        }else {
            return Color.black;
        }
    }

    /**
     * Only channel number 2 gets the alternative image while on: on with 2 gives "2b.png", while
     * any other number, or the flag off, gives number plus ".png", such as "1.png".
     */
    public static String getPngSuffix(int name) {
        final int CH2 = 2;
        if(isOn()&&(name==CH2)) {
            return name+"b.png";
        }else {
            return name+".png";
        }
    }
    
    public static Color getMathWaveColor() {
        if(isOn()) {
            return Color.pink;
        }else {
            return Color.green;
        }
    }
    
    public static Color getZoomColor() {
        if(isOn()) {
            return Color.red;
        }else {
            return Color.YELLOW;
        }
    }

    
    
}
