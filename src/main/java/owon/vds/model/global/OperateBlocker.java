/*
 * Holds one flag that block() sets and unblock() clears, for callers to query.
 */
package owon.vds.model.global;

public class OperateBlocker{
	boolean  isBlock=false;
	
	public void block() {
		isBlock=true;
	}
	public void unblock() {
		isBlock=false;
	}
	
	public boolean isBlock() {
		return isBlock;
	}
}
