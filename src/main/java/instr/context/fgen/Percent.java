/*
 * Holds a percentage as a BigDecimal; getNum narrows it to float and formats it with the pattern
 * %.1f.
 */
package instr.context.fgen;

import java.math.BigDecimal;

import owon.vds.base.util.format.SFormatter;

public class Percent {

	BigDecimal value;

	public Percent(BigDecimal value) {
		this.value = value;
	}

	public String toString() {
		return value.toString();
	}

	public String getNum() {
		float fvalue = value.floatValue();
		return SFormatter.UIformat("%.1f", fvalue);
	}

}
