package owon.vds.base.aspect;

/**
 * Supplies text when asked, rather than as a fixed string.
 */
public interface StringProvider {
	public String getText();

}
//end of file
