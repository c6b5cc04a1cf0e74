/*
 * Maps one channel's deep memory onto the screen through two numbers, the sample at screen centre
 * and samples per pixel, and leaves point generation to a dilute unit below one sample per pixel
 * or a compress unit otherwise. initLoad must run before the other methods: it sets data, stream,
 * scale and both units, calling the subclass hooks in order (create dilute unit, prepare, init
 * dilute unit). Timebase changes scale spp and, when crossing out of dilute mode, hand the view to
 * the compress unit.
 */
package owon.vds.model.dm;

import java.math.BigDecimal;
import java.nio.IntBuffer;

import owon.vds.base.util.io.CByteArrayInputStream;
import owon.vds.scope.wf.dm.DMDataInfo;
import owon.vds.scope.wf.dm.DMInfo;
import owon.vds.uibase.GDefine;

import vds.impl.device.MachineType;

/**
 * 一个通道的深存储在屏幕上的定位: 屏幕中心的采样序号与每像素采样数.
 * 每像素不足一个采样时由稀释单元(插值)生成屏幕点, 否则由压缩单元生成.
 */
public abstract class LocInfo {
	public static final int PIXES = GDefine.AREA_WIDTH;

	protected IDiluteInfoUnit diu;
	private CompressInfoUnit ciu;
	private DMInfo dmInfo;
	private DMDataInfo dataInfo;
	private CByteArrayInputStream stream;
	/** 屏幕中心的采样序号 */
	private double center;
	/** 每像素采样数 */
	private double spp;

	protected abstract void prepareBeforeInitLoadInfoUnit(DMInfo info);

	protected abstract IDiluteInfoUnit createDiluteInfoUnit(LocInfo locInfo);

	/**
	 * 载入一个通道, 视图为采集时的样子
	 * 
	 * @param index 通道序号
	 */
	public void initLoad(DMInfo dmi, DMDataInfo ddi, int index, MachineType model) {
		this.dmInfo = dmi;
		this.dataInfo = ddi;
		this.stream = dmi.createDataStream();
		// For example, 2000 samples on a 1000-pixel screen give spp 2, and centre = initPos +
		// 2*500 puts the first pixel at initPos.
		this.spp = ddi.screendatalen / (double) PIXES;
		this.center = ddi.initPos + spp * (PIXES >> 1);
		diu = createDiluteInfoUnit(this);
		ciu = new CompressInfoUnit(this);
		prepareBeforeInitLoadInfoUnit(dmi);
		diu.initLoad(ddi, index, model);
	}

	public DMInfo getDMInfo() {
		return dmInfo;
	}

	public DMDataInfo getDataInfo() {
		return dataInfo;
	}

	public CByteArrayInputStream getStream() {
		return stream;
	}

	public int getDataLen() {
		return dataInfo == null ? 0 : dataInfo.datalen;
	}

	/** @return 第 i 个采样(每格 25, 含零点); 超出范围取最近的采样 */
	public int getValueAt(int i) {
		int len = getDataLen();
		if (len <= 0)
			return 0;
		// Out-of-range indices are clamped to the nearest end; empty data yields 0.
		i = Math.max(0, Math.min(len - 1, i));
		// This channel's samples start at filePointer in the capture's shared array.
		return dmInfo.getData()[dataInfo.filePointer + i];
	}

	/** 从第 pos 个采样起取 len 个 8bit 采样到 dst[off..], 超出范围取最近的采样 */
	public void retrieve(byte[] dst, int pos, int off, int len) {
		int dl = getDataLen();
		if (dl <= 0)
			return;
		byte[] d = dmInfo.getData();
		int fp = dataInfo.filePointer;
		for (int i = 0; i < len; i++) {
			int p = Math.max(0, Math.min(dl - 1, pos + i));
			dst[off + i] = d[fp + p];
		}
	}

	public double getCenter() {
		return center;
	}

	public void setCenter(double c) {
		center = c;
	}

	/** 每像素采样数 */
	public double getSamplesPerPixel() {
		return spp;
	}

	/** 一屏的采样数 */
	public int getScreenDataLen() {
		return (int) Math.round(spp * PIXES);
	}

	/** 视图水平移动 del 像素 */
	public void addXloc(int del) {
		if (isDilute())
			diu.addXloc(del);
		else
			ciu.addXloc(del);
	}

	/**
	 * 时基由 lastIdx 改为 idx: 屏幕中心不变, 每像素采样数按时基比例变化
	 */
	public void setTimebaseIndex(int idx, int lastIdx) {
		if (dmInfo == null || idx == lastIdx)
			return;
		BigDecimal r = dmInfo.getScopeOptions().ratioOfTimebase(idx, lastIdx);
		boolean dilute = isDilute();
		// For example, a ratio of 2 turns spp 0.5 into 1.0, which leaves dilute mode.
		spp *= r.doubleValue();
		// Staying in or entering dilute mode reinitialises the dilute unit; staying in compress
		// mode needs nothing, as centre and spp alone define that view.
		if (dilute && !isDilute()) {
			diu.tbTranslate2C(r, dmInfo.getTimebase(), ciu, 0);
		} else if (isDilute()) {
			diu.reinit();
		}
	}

	/** 每像素不足一个采样 */
	public boolean isDilute() {
		return spp < 1;
	}

	/**
	 * 生成当前视图的屏幕点
	 * 
	 * @return 每点之间的像素数
	 */
	public double loadScreen(IntBuffer dst) {
		int pos0 = dataInfo.pos0;
		boolean reverse = dataInfo.isInverse();
		return isDilute() ? diu.loadScreen(dst, reverse, pos0) : ciu.loadScreen(dst, reverse, pos0);
	}
}
