/*
 * Wraps a frequency as a BigDecimal for display. getNum scales the value by steps of 1000 into Hz,
 * kHz or MHz, and getUnit returns the matching index 0, 1 or 2.
 */
package instr.context.fgen;

import instr.context.util.GsonUtil;

import java.math.BigDecimal;

import owon.vds.base.util.format.SFormatter;

public class Frequency {
	BigDecimal value;

	public Frequency(BigDecimal value) {
		this.value = value;
	}

	/**
	 * Parses a JSON object with a value field into a Frequency through GsonUtil.gson, then prints
	 * it through toString.
	 */
	public static void main(String[] args) {
		System.out.println(GsonUtil.gson.fromJson("{\"value\": 1.023}", Frequency.class));
	}

	public String toString() {
		return value.toString();
	}

	public String getNum() {
		// The BigDecimal is narrowed to float before scaling; for example 2500 becomes 2.500 here,
		// and getUnit gives 1.
		float fvalue = value.floatValue();
		if (fvalue < 1000) {
			// Hz, unchanged
		} else if (fvalue < 1000000) {
			fvalue /= 1000;
		} else
			fvalue /= 1000000;

		return SFormatter.UIformat("%.3f", fvalue);
	}

	public int getUnit() {
		float fvalue = value.floatValue();
		int unit;
		if (fvalue < 1000) {
			unit = 0;
		} else if (fvalue < 1000000) {
			unit = 1;
		} else
			unit = 2;
		return unit;
	}

}
