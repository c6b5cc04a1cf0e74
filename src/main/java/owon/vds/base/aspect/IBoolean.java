package owon.vds.base.aspect;

/**
 * Read and write access to a single boolean flag.
 */
public interface IBoolean {
	public boolean isOrNot();

	public void set(boolean b);
}
//end of file
