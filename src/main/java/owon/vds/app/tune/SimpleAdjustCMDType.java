/*
 * Common state of tuning items: an id, the owning SmartTuneFunction, and a listening flag that
 * stays off while spinner values are refreshed from stored data.
 */
package owon.vds.app.tune;

import java.awt.Container;

/**
 * 调校项数据结构
 * 
 */
public abstract class SimpleAdjustCMDType implements AdjustCMDType,Listenable{
    protected int id;
	public String type;
	private boolean listening = false;
	protected SmartTuneFunction td;

	/**
	 * 构造器
	 */
	public SimpleAdjustCMDType(ITuneFunction td, int id) {
		// Any ITuneFunction that is not a SmartTuneFunction fails here with ClassCastException.
		this.td = (SmartTuneFunction)td;
        this.id = id;
	}
	
	public int getId(){
	    return id;
	}


	protected abstract void spinupdate();
	public abstract void create(Container base);
	
    protected void setListening(boolean listening) {
        this.listening = listening;
    }

	@Override
	public boolean isListening(){
		return listening;
	}
	
	@Override
	public void contentUpdate(){
		// Clearing the flag around spinupdate keeps values set by the refresh from counting as
		// user edits.
		listening = false;
		spinupdate();
		listening = true;
	}
	
	@Override
	public void createContent(Container con){
		create(con);
		// listening starts false and becomes true only once the content exists.
		listening = true;
	}

	/**
	 * 数据更新到spin控件
	 */
	protected void spin_update(){
		listening = false;// 防止循环
		spinupdate();//更新
		td.spinstore();//启动读值操作
		listening = true;
	}
}
