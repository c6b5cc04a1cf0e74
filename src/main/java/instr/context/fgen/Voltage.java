/*
 * Holds a voltage as a BigDecimal for display; values below 1 are scaled to millivolts and marked
 * with unit index 1.
 */
package instr.context.fgen;

import java.math.BigDecimal;

import owon.vds.base.util.format.SFormatter;

public class Voltage {
	BigDecimal value;

	public Voltage(BigDecimal value) {
		this.value = value;
	}

	public String toString() {
		return value.toString();
	}
	
	public String getNum() {
		float fvalue = value.floatValue();
		// Negative values also count as below 1; 0.25 becomes 250.000 and -2 becomes -2000.000,
		// while 1 and above keep unit 0.
		if (fvalue < 1) {
			fvalue *= 1000;
		}
		return SFormatter.UIformat("%.3f", fvalue);
	}

	public int getUnit() {
		float fvalue = value.floatValue();
		int unit;
		if (fvalue < 1) {
			unit = 1;
		} else
			unit = 0;
		return unit;
	}

}
