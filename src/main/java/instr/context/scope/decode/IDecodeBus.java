/*
 * Decode bus whose settings load from and save to Pref.
 */
package instr.context.scope.decode;

import owon.vds.base.util.Pref;

public interface IDecodeBus extends IBus
{

	void load(Pref pref, boolean factory);

	void persist(Pref pref);

	/**
	 * 将基于标尺线坐标的pos,转化为波形之零点为0刻度的pos0
	 */
	default public int getPos0byRange(int hr)
	{
		// For example, range 200 with position 150 gives 50.
		return hr - getPosition();
	}

}
