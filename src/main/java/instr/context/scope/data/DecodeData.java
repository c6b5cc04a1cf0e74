/*
 * Collects the decoded items of one bus, together with its bus number and a font height.
 */
package instr.context.scope.data;

import java.util.ArrayList;
import java.util.List;

public class DecodeData
{
    public List<DecodeDataItem> dataItems = new ArrayList<>();
    private DecodeDataItem dataItem;
    private int busNum;

    /**
     * Creates a fresh item and keeps it as the pending one, which the no-argument
     * putDecodeDataItem then adds; call this first, or that method adds null.
     */
    public DecodeDataItem getDecodeDataItem()
    {
    	dataItem = new DecodeDataItem();
        return dataItem;
    }
    
    public void putDecodeDataItem()
    {
    	dataItems.add(dataItem);
    }
    
    public void putDecodeDataItem(DecodeDataItem dataItem)
    {
    	dataItems.add(dataItem);
    }

    public int fontHeight;

	public int getBusNum()
	{
		return busNum;
	}

	public void setBusNum(int busNum)
	{
		this.busNum = busNum;
	}
}
