package owon.vds.base.fft;

/**
 * Read access to the real and imaginary parts of a complex value.
 */
public interface IComplex {
	public double re();
	public double im();
}
//end of file
