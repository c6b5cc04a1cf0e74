/*
 * Mutable complex number with public re and im fields, written in place by the FFT.
 */
package owon.vds.base.fft;

/**
 * 可变的复数(双精度), FFT 原地运算的元素.
 */
public class ComplexD implements IComplex {
	public double re;
	public double im;

	@Override
	public double re() {
		return re;
	}

	@Override
	public double im() {
		return im;
	}

	/** 模 */
	public double abs() {
		return Math.hypot(re, im);
	}

	@Override
	public String toString() {
		// Prints 1.0-2.0i when im is -2, putting the sign before the absolute value.
		return re + (im < 0 ? "-" : "+") + Math.abs(im) + "i";
	}
}
//end of file
