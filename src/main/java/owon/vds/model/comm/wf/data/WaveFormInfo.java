/*
 * Pairs a channel number and channel with an optional LocInfo holding that channel's loaded deep
 * memory. Subclasses supply the LocInfo; each accessor reads the field once into a local and
 * treats null as not loaded, returning 0 or doing nothing.
 */
package owon.vds.model.comm.wf.data;

import instr.context.scope.IScopeChannel;

import java.nio.IntBuffer;

import owon.vds.model.dm.LocInfo;
import owon.vds.scope.wf.dm.DMDataInfo;
import owon.vds.scope.wf.dm.DMInfo;
import owon.vds.uibase.draw.ScreenContext;

import vds.impl.device.MachineType;

/**
 * 通道波形的基本物理信息, 以及已载入的深存储数据与其屏幕定位.
 */
public abstract class WaveFormInfo {
	public IScopeChannel ci;
	private final int number;
	private LocInfo li;

	public WaveFormInfo(int number, IScopeChannel ci) {
		this.number = number;
		this.ci = ci;
	}

	protected abstract LocInfo createLocInfo();

	public int getNumber() {
		return number;
	}

	/**
	 * 载入本通道的深存储
	 */
	public void loadDM(DMInfo dmi, DMDataInfo ddi, MachineType model) {
		// The new LocInfo is fully initialised before it replaces the old one, so a failing
		// initLoad leaves the previous data in place.
		LocInfo l = createLocInfo();
		l.initLoad(dmi, ddi, number, model);
		li = l;
	}

	public boolean isDMLoaded() {
		return li != null;
	}

	public LocInfo getLocInfo() {
		return li;
	}

	/** @return 深存储采样数, 未载入为 0 */
	public int getDataLen() {
		LocInfo l = li;
		return l == null ? 0 : l.getDataLen();
	}

	/** @return 第 idx 个深存储采样(每格 25, 含零点) */
	public int getValueAt(int idx) {
		LocInfo l = li;
		return l == null ? 0 : l.getValueAt(idx);
	}

	/** 释放深存储 */
	public void releaseDM() {
		li = null;
	}

	/** 深存储视图水平移动 del 像素 */
	public void addWaveFormsXloc(int del, ScreenContext pc) {
		LocInfo l = li;
		if (l != null)
			l.addXloc(del);
	}

	/** 时基改变后重新稀释/压缩深存储视图 */
	public void setTimebaseIndex(int idx, int lastIdx, ScreenContext pc) {
		LocInfo l = li;
		if (l != null)
			l.setTimebaseIndex(idx, lastIdx);
	}

	/**
	 * 生成深存储在当前视图的屏幕点
	 * 
	 * @return 每点之间的像素数, 未载入为 0
	 */
	public double loadScreen(IntBuffer dst) {
		LocInfo l = li;
		if (l == null) {
			// An empty buffer with a gap of 0 tells callers there is nothing to draw.
			dst.limit(0);
			return 0;
		}
		return l.loadScreen(dst);
	}

	@Override
	public String toString() {
		return ci.getName();
	}
}
