/*
 * Provides a numeric entry field with engineering units (V, s, A/V, div, Hz, % or none) that sits
 * inside a JSpinner as its editor. A per-type regular expression filters typing, and Enter or
 * focus loss normalises the text. The spinner arrows and the mouse wheel step the digit at the
 * caret. Every path goes through the same chain: split the text into number and unit, scale by the
 * unit prefix to base units, clamp to min/max, reformat with an automatically chosen prefix, then
 * report through valueChangeAction. The unitType field selects both the formatting and the unit
 * suffix.
 */
package owon.vds.uibase.widget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.math.BigDecimal;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import owon.vds.uibase.layout.OneRowLayout;

public class CTextFieldSpinner extends JPanel {
    private ITextFieldSpinner itfs;
    private JTextField jtf;
    private JSpinner spin;
    /**
     * Limits are in base units (volts, seconds and so on); limitValue compares against them only
     * after removing the unit prefix.
     */
    private double min = -500.0;
    private double max = 500.0;
    /**
     * Smallest allowed step in base units; 0 turns off the check in changeValue.
     */
    private double minStep = 0.0;
    private int unitType = 0;
    private double defaultValue = 5.0;
    /**
     * Last value reported to itfs, seeded with an arbitrary number so that any other first value
     * is reported.
     */
    private double setValue = 123.0456789;

    /**
     * Prefix multipliers for n, u, m, none, k and M, used both to scale typed values to base units
     * and to pick a display prefix.
     */
    public static BigDecimal nValue = new BigDecimal("1.0E-9");
    public static BigDecimal uValue = new BigDecimal("1.0E-6");
    public static BigDecimal mValue = new BigDecimal("1.0E-3");
    public static BigDecimal sValue = new BigDecimal("1.0E+0");
    public static BigDecimal kValue = new BigDecimal("1.0E+3");
    public static BigDecimal MValue = new BigDecimal("1.0E+6");

    /**
     * Unit type codes; each is also the index of its pattern in regExp, and getStandardValue and
     * getStandardUnit compare unitType against them.
     */
    public static int TYPE_VOLTAGE = 0;
    public static int TYPE_TIME = 1;
    public static int TYPE_CURRENT = 2;
    public static int TYPE_DIV = 3;
    public static int TYPE_FREQ = 4;
    public static int TYPE_PRECENT = 5;
    public static int TYPE_INT = 6;


    /**
     * Input filters in type-code order: optional sign, digits, optional point with at most two or
     * three decimals, then optional unit letters. They are tested on the whole text after each
     * insertion, so partial entries such as "-" or "1." must also match.
     */
    private static String[] regExp = {
            "[-+]?[0-9]*\\.?[0-9]{0,3}[u|m|k]?[v|V]?",
            "[-+]?[0-9]*\\.?[0-9]{0,3}[n|m|u|k|M]?[s|S]?",
            "[-+]?[0-9]*\\.?[0-9]{0,3}[u|m|k]?[A]?[/]?[V]?",
            "[-+]?[0-9]*\\.?[0-9]{0,2}[d]?[i]?[v]?",
            "[-+]?[0-9]*\\.?[0-9]{0,3}[n|m|u|k|M]?[h|H]?[z|Z]?",
            "[-+]?[0-9]*\\.?[0-9]{0,2}[%]?",
            "[-+]?[0-9]*\\.?[0-9]{0,2}",

    };

    /**
     * type must lie in 0 to 6 because it indexes regExp; it is also kept as unitType, which the
     * other constructor leaves at voltage.
     */
    public CTextFieldSpinner(ITextFieldSpinner itfs, int type) {
        this(itfs, regExp[type]);
        setUnitType(type);
    }

    public CTextFieldSpinner(ITextFieldSpinner itfs, String regExp) {

        setOpaque(false);
        setLayout(new OneRowLayout());
        this.itfs = itfs;
        jtf = new JTextField();
        jtf.setDocument(new JTextRegExp(regExp));
        // Enter and focus loss share one path: an empty field falls back to the default value,
        // then the text is normalised, reported and written back in canonical form.
        jtf.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String str = jtf.getText();
                if (str.isEmpty()) {
                    str = getDefaultValue();
                }
                str = standardValue(str);
                valueChangeAction(str);
                jtf.setText(str);
            }
        });
        jtf.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                String str = jtf.getText();
                if (str.isEmpty()) {
                    str = getDefaultValue();
                }
                str = standardValue(str);
                valueChangeAction(str);
                jtf.setText(str);
            }
        });
        jtf.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                int pos = jtf.getCaretPosition();

                int count = e.getScrollAmount();
                int rotation = e.getWheelRotation();
                // Only a single notch, a rotation of exactly -1 or 1, is handled; it moves the
                // value by the scroll amount times the caret digit's step.
                if (rotation == -1) {
                    //up
                    changeValue(count, pos);
                } else if (rotation == 1) {//down
                    changeValue(-count, pos);
                }
            }

        });


        // The model's arrows serve only as triggers: each click edits jtf through changeValue, and
        // the returned model value plays no part in the text.
        spin = new JSpinner(new SpinnerNumberModel() {
            @Override
            public Object getNextValue() {
                int pos = jtf.getCaretPosition();
                changeValue(+1, pos);
                return super.getNextValue();
            }

            @Override
            public Object getPreviousValue() {
                int pos = jtf.getCaretPosition();
                changeValue(-1, pos);

                return super.getPreviousValue();
            }

        });
        spin.setEditor(jtf);
        spin.setPreferredSize(new Dimension(120, 28));
        this.add(spin);
    }

    public void setSpinSize(Dimension preferredSize) {
        spin.setPreferredSize(preferredSize);
    }

    /**
     * Only stores the code; the current text keeps its old prefix and suffix until the next
     * normalisation or step.
     */
    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    /**
     * Sets the text verbatim, without normalising, clamping or notifying itfs, and leaves the
     * numeric fallback used for empty input unchanged.
     */
    public void setDefaultValue(String defaultValue) {
        jtf.setText(defaultValue);
    }

    /**
     * Stores the fallback for empty or unparsable input and shows it normalised, without notifying
     * itfs.
     */
    public void setDefaultValue(double defaultValue) {
        this.defaultValue = defaultValue;
        String str = getDefaultValue();
        str = standardValue(str);
        jtf.setText(str);
    }

    /**
     * An empty unit leaves defaultValue unscaled, and one decimal is used; for example, 5.0 under
     * voltage gives "5.0V".
     */
    private String getDefaultValue() {
        String unit = "";
        int decimal = 1;
        double value = getStandardValue(defaultValue, unit);
        return getStandardValue(value, decimal);
    }

    /**
     * Bounds are in base units and take effect at the next normalisation or step; the current text
     * is not re-clamped.
     */
    public void setLimit(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public void setMinStep(double step) {
        this.minStep = step;
    }

    /**
     * Adds count steps at the caret digit. For "1.25V" with the caret at 3, getStep gives 0.01, so
     * one up-click yields "1.26V". Empty or unparsable text is left untouched.
     */
    private void changeValue(int count, int pos) {
        String str = jtf.getText();
        if (str.isEmpty()) {
            return;
        }
        String num = getNumPart(str);
        String unit = getUnitPart(str);
        int decimal = getDecimalNum(str);

        Double value;
        try {
            value = Double.parseDouble(num);
        } catch (NumberFormatException e) {
            return;
        }
        double step = getStep(str, pos);
        // The step is in the displayed unit, so minStep is converted: with minStep 0.01 and unit
        // "mV" the floor is 0.01 / 0.001 = 10, which raises a 1 mV step to 10 mV.
        double minStepUnit = getStandardValue(1.0, unit);
        if ((minStep != 0.0) && ((step) < (minStep / minStepUnit))) {
            step = minStep / minStepUnit;
        }
        value += (count) * step;
        // From here the value is in base units, so the reformat may choose a new prefix: "999mV"
        // stepped up by 1 at the end becomes "1.0V".
        value = limitValue(value, unit);
        decimal = getDecimalNum(str);
        String res = getStandardValue(value, decimal);
        // A caret past the end of the new, possibly shorter text is moved to one before the end;
        // in the example above, 5 becomes 3.
        if (pos > res.length()) {
            pos = res.length() - 1;
        }

        valueChangeAction(res);
        jtf.setText(res);
        jtf.setCaretPosition(pos);
    }

    /**
     * Turns any text into canonical form. Unparsable numbers such as "", "-" or "." are replaced
     * by the default, whose single decimal then sets the precision; otherwise the typed number of
     * decimals is kept.
     */
    private String standardValue(String str) {
        String num = getNumPart(str);
        String unit = getUnitPart(str);
        Double value;
        try {
            value = Double.parseDouble(num);
        } catch (NumberFormatException e) {
            str = getDefaultValue();
            unit = getUnitPart(str);
            value = Double.parseDouble(getNumPart(str));
        }
        int decimal = getDecimalNum(str);
        value = limitValue(value, unit);
        return getStandardValue(value, decimal);
    }

    /**
     * Scales a number by its unit prefix to base units. The first of n, u, m, k, M found in the
     * unit wins, and units without a prefix such as "V" or "Hz" leave the value unchanged; 250
     * with "mV" gives 0.25.
     */
    private Double getStandardValue(Double value, String unit) {
        if (unit.isEmpty()) {
            return value;
        }
        if (unit.contains("n")) {
            value *= nValue.doubleValue();
        } else if (unit.contains("u")) {
            value *= uValue.doubleValue();
        } else if (unit.contains("m")) {
            value *= mValue.doubleValue();
        } else if (unit.contains("k")) {
            value *= kValue.doubleValue();
        } else if (unit.contains("M")) {
            value *= MValue.doubleValue();
        }

        return value;
    }

    /**
     * Current shares the voltage formatter and frequency shares the time formatter; they differ
     * only in the suffix from getStandardUnit.
     */
    private String getStandardValue(Double value, int decimal) {
        String res;
        if (unitType == TYPE_VOLTAGE) {
            res = getStandardValueVolt(value, decimal);
        } else if (unitType == TYPE_TIME) {
            res = getStandardValueTime(value, decimal);
        } else if (unitType == TYPE_CURRENT) {
            res = getStandardValueVolt(value, decimal);
        } else if (unitType == TYPE_DIV) {
            res = getStandardValueDiv(value, decimal);
        } else if (unitType == TYPE_FREQ) {
            res = getStandardValueTime(value, decimal);
        } else if (unitType == TYPE_PRECENT) {
            res = getStandardValuePrecent(value, decimal);
        } else {
            res = getStandardValueInt(value, decimal);
        }
        return res;
    }

    /**
     * Picks the prefix from the magnitude: above 1000 gives k, 1 to 1000 gives none, 0.001 up to 1
     * gives m, and below that gives u, so zero shows as "0.0uV". Between 1 and 3 decimals are
     * shown; 0.25 with 2 decimals becomes "250.00mV".
     */
    private String getStandardValueVolt(Double value, int decimal) {
        String ratio;
        Double absValue = Math.abs(value);
        if (absValue > 1.0) {//v
            if (absValue > kValue.doubleValue()) {//+
                value /= kValue.doubleValue();
                ratio = "k";
            } else {
                ratio = "";
            }
        } else {//-
            if (absValue < mValue.doubleValue()) {//-
                value /= uValue.doubleValue();
                ratio = "u";
            } else if (absValue < sValue.doubleValue()) {
                value /= mValue.doubleValue();
                ratio = "m";
            } else {
                ratio = "";
            }
        }

        if (decimal > 3) {
            decimal = 3;
        }
        String res;
        // Zero decimals still prints one decimal here, unlike the time formatter.
        if (decimal == 0) {
            res = String.format("%.1f", value);
        } else if (decimal == 1) {
            res = String.format("%.1f", value);
        } else if (decimal == 2) {
            res = String.format("%.2f", value);
        } else {
            res = String.format("%.3f", value);
        }
        res += ratio + getStandardUnit();
        return res;
    }

    /**
     * Uses the same scheme as the volt formatter, adding M above 1e6 and n below 1e-6, and zero
     * decimals prints a whole number; 0.0005 with 0 decimals gives "500us".
     */
    private String getStandardValueTime(Double value, int decimal) {
        String ratio;
        Double absValue = Math.abs(value);
        if (absValue > 1.0) {//s
            if (absValue > MValue.doubleValue()) {//M
                value /= MValue.doubleValue();
                ratio = "M";
            } else if (absValue > kValue.doubleValue()) {//k
                value /= kValue.doubleValue();
                ratio = "k";
            } else {
                ratio = "";
            }
        } else {//n,u,m
            if (absValue < uValue.doubleValue()) {//n
                value /= nValue.doubleValue();
                ratio = "n";
            } else if (absValue < mValue.doubleValue()) {//u
                value /= uValue.doubleValue();
                ratio = "u";
            } else if (absValue < sValue.doubleValue()) {//m
                value /= mValue.doubleValue();
                ratio = "m";
            } else {
                ratio = "";
            }
        }
        if (decimal > 3) {
            decimal = 3;
        }
        String res;
        if (decimal == 0) {
            res = String.format("%.0f", value);
        } else if (decimal == 1) {
            res = String.format("%.1f", value);
        } else if (decimal == 2) {
            res = String.format("%.2f", value);
        } else {
            res = String.format("%.3f", value);
        }
        res += ratio + getStandardUnit();
        return res;
    }

    /**
     * Division counts get no prefix scaling and always two decimals; decimal is ignored.
     */
    private String getStandardValueDiv(Double value, int decimal) {
        String res;
        res = String.format("%.2f", value);

        res += getStandardUnit();
        return res;
    }

    /**
     * Always one decimal and no prefix scaling.
     */
    private String getStandardValuePrecent(Double value, int decimal) {
        String res;
        res = String.format("%.1f", value);

        res += getStandardUnit();
        return res;
    }

    /**
     * Truncates toward zero, so 2.7 shows as "2".
     */
    private String getStandardValueInt(Double value, int decimal) {
        String res;
        res = String.format("%d", value.intValue());

        res += getStandardUnit();
        return res;
    }

    private String getStandardUnit() {
        String unit;
        if (unitType == TYPE_VOLTAGE) {
            unit = "V";
        } else if (unitType == TYPE_TIME) {
            unit = "s";
        } else if (unitType == TYPE_CURRENT) {
            unit = "A/V";
        } else if (unitType == TYPE_DIV) {
            unit = "div";
        } else if (unitType == TYPE_FREQ) {
            unit = "Hz";
        } else if (unitType == TYPE_PRECENT) {
            unit = "%";
        } else {
            unit = "";
        }
        return unit;
    }

    /**
     * Scales to base units with the unit prefix, then clamps inclusively to [min, max]; with max
     * 500, "600V" becomes 500.
     */
    private double limitValue(double value, String unit) {
        value = getStandardValue(value, unit);
        if (value <= min) {
            value = min;
        } else if (value >= max) {
            value = max;
        }
        return value;
    }

    /**
     * Returns the place value of the digit the caret selects, in the displayed unit. In the
     * integer part this is the digit left of the caret, with caret 0 acting like 1; in the
     * fraction it is the digit right of the caret, clamped to the last digit. For "12.5", carets 0
     * to 4 give 10, 10, 1, 0.1 and 0.1. Without a point, the digit right of the caret is used and
     * the end gives 1. A negative value lowers the exponent by one.
     */
    private double getStep(String str, int pos) {
        double step = 1.0;
        String num = getNumPart(str);
        Double value = Double.parseDouble(num);

        if (num.contains(".")) {
            int dotpos = num.indexOf(".");
            if (pos < dotpos) {
                int times = dotpos - pos;
                if (value < 0) {
                    times--;//carot + one bit
                }
                if (pos == 0) {//比如速度未显示百位（只有数字和小数点），现在跨过小数点时，可以多一位
                    times--;
                }
                for (int i = 0; i < times; i++) {
                    step *= 10;
                }
            } else if (pos >= dotpos) {//小数部分

                int numlen = num.length();

                if (pos >= numlen) {//确保pos落在最后一位，光标右移，有可能跑到大数点以外（插入）
                    pos = numlen - 1;
                }
                int times = (pos - dotpos);

                for (int i = 0; i < times; i++) {
                    step /= 10;
                }
            }
        } else {
            int numlen = num.length() - 1;//从0开始
            int times = numlen - pos;
            if (value < 0) {
                times--;//carot + one bit
            }
            for (int i = 0; i < times; i++) {
                step *= 10;
            }
        }

        return step;
    }

    /**
     * Counts the digits after the point in the number part, for example 3 for "1.250mV" and 0 for
     * "12V"; this carries the typed precision into the formatted result.
     */
    private int getDecimalNum(String str) {
        String num = getNumPart(str);
        int decimals;
        if (num.contains(".")) {
            decimals = num.length() - num.indexOf(".") - 1;
        } else {
            decimals = 0;
        }
        return decimals;
    }

    /**
     * Drops every letter, '/' and '%', so "-1.5mV" gives "-1.5".
     */
    private String getNumPart(String str) {
        return str.replaceAll("[a-z/A-Z%]", "");
    }

    /**
     * Keeps everything except '-', digits and '.', so "-1.5mV" gives "mV" and "2A/V" gives "A/V".
     */
    private String getUnitPart(String str) {
        return str.replaceAll("[-0-9.]", "");
    }

    /**
     * Converts canonical text back to base units and reports it only when it differs from the last
     * reported value, so re-normalising unchanged text on focus loss does not notify itfs again.
     */
    private void valueChangeAction(String str) {
        String num = getNumPart(str);
        String unit = getUnitPart(str);
        Double value = Double.parseDouble(num);
        value = getStandardValue(value, unit);
        if (setValue != value) {
            itfs.valueChanged(value);
            setValue = value;
        }
    }
}
