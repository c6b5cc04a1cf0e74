/*
 * Fills a screen buffer from sample data reached through LocInfo when a screen has fewer samples
 * than pixels. loadScreen picks the window of samples around LocInfo's center. It then either
 * hands that window to the Pluger for interpolation or copies it sample by sample through
 * retrieveBuf, and returns the pixel spacing. The center is shared state held in LocInfo:
 * setCenterPoint and addXloc move it, and loadScreen reads it. The Pluger is given this unit when
 * it is built.
 */
package owon.vds.app.dm;

import java.math.BigDecimal;
import java.nio.IntBuffer;

import owon.vds.app.machine.SmartMachine;
import owon.vds.base.util.io.BufferHandleUtil;
import owon.vds.base.util.io.CByteArrayInputStream;
import owon.vds.model.dm.CompressInfoUnit;
import owon.vds.model.dm.IDiluteInfoUnit;
import owon.vds.model.dm.LocInfo;
import owon.vds.scope.wf.dm.DMDataInfo;

import vds.impl.device.MachineType;

/**
 * 稀释显示单元: 一屏的采样少于像素数时, 由 Pluger 插值(sin(x)/x 与线性)生成屏幕点.
 */
public class DiluteInfoUnitSmart implements IDiluteInfoUnit {
	/** 插值缓冲的大小: 最多 400 个采样 x10 */
	private static final int SCRATCH = 10000;

	private final LocInfo li;
	private final Pluger pluger;

	public DiluteInfoUnitSmart(LocInfo li) {
		this.li = li;
		this.pluger = new Pluger(this);
	}

	public void setPlug10Rate(boolean b) {
		pluger.setPlug10Rate(b);
	}

	@Override
	public void initLoad(DMDataInfo info, int index, MachineType model) {
		// Interpolation is on only when the screen's samples are fewer than LocInfo.PIXES;
		// positioning also needs a SmartMachine model and a non-negative initPlugInfo result.
		boolean plug = info.screendatalen < LocInfo.PIXES;
		pluger.setPlug(plug);
		if (plug && model instanceof SmartMachine && pluger.initPlugInfo(info, model) >= 0) {
			// 按载入时的插值信息定位屏幕中心
			IntBuffer ib = IntBuffer.allocate(SCRATCH);
			pluger.processPlugForInit(info.datalen, info.screendatalen, info.filePointer, info.isInverse(),
					info.pos0, ib, li.getStream(), LocInfo.PIXES >> 1);
		}
	}

	@Override
	public double loadScreen(IntBuffer dst, boolean reverse, int pos0) {
		DMDataInfo info = li.getDataInfo();
		int datalen = li.getDataLen();
		double spp = li.getSamplesPerPixel();
		// The window is ceil(spp * PIXES) samples, at least 1 and at most datalen; for spp 0.5 it
		// holds half as many samples as there are pixels.
		int len = Math.max(1, Math.min(datalen, (int) Math.ceil(spp * LocInfo.PIXES)));
		// Starts half a screen before the center, then is clamped so the window starts at 0 or
		// later and ends at or before datalen.
		int iPos = (int) Math.floor(li.getCenter() - spp * (LocInfo.PIXES >> 1));
		iPos = Math.max(0, Math.min(datalen - len, iPos));
		if (pluger.isPlug()) {
			pluger.processPlug(iPos, len, datalen, len, info.filePointer, reverse, pos0, dst, li.getStream());
			return pluger.getGap();
		}
		retrieveBuf(iPos, 0, len, dst, info.filePointer, li.getStream());
		BufferHandleUtil.restrictForReverse(dst, reverse, pos0);
		// Pixels per sample, the reciprocal of spp.
		return 1 / spp;
	}

	/**
	 * 从第 pos 个采样起取 len 个采样到 dst[off..], dst 的 position..limit 为这些点
	 */
	public void retrieveBuf(int pos, int off, int len, IntBuffer dst, int filePointer, CByteArrayInputStream src) {
		int[] a = dst.array();
		int dl = li.getDataLen();
		for (int i = 0; i < len; i++) {
			// Positions outside the data repeat the first or last sample rather than reading past
			// the data.
			int p = Math.max(0, Math.min(dl - 1, pos + i));
			src.position(filePointer + p);
			a[off + i] = src.nextByte();
		}
		// The limit is set before the position because IntBuffer.position throws when the new
		// position is past the current limit.
		dst.limit(off + len);
		dst.position(off);
	}

	/** 从第 pos 个采样起取 len 个 8bit 采样到 dst[off..] */
	public void retrieveBuf(byte[] dst, int pos, int off, int len) {
		li.retrieve(dst, pos, off, len);
	}

	/**
	 * 第 location 个采样位于屏幕像素 -pixOffset 处
	 */
	public void setCenterPoint(int location, int pixOffset) {
		// Puts the center pixOffset pixels' worth of samples before location: location 1000,
		// offset 50 and spp 2 give center 900.
		li.setCenter(location - pixOffset * li.getSamplesPerPixel());
	}

	@Override
	public void tbTranslate2C(BigDecimal tb0Chg, BigDecimal startTB, CompressInfoUnit compress, int mainChOffset) {
		// 压缩单元与本单元共用屏幕中心, 只需计入主视图的偏移
		if (mainChOffset != 0)
			compress.addXloc(mainChOffset);
	}

	@Override
	public void fakeIn(int index, int value) {
		DMDataInfo info = li.getDataInfo();
		// Indexes outside 0..datalen-1 are ignored; the byte lands at filePointer + index in the
		// data array.
		if (index >= 0 && index < li.getDataLen())
			li.getDMInfo().getData()[info.filePointer + index] = (byte) value;
	}

	@Override
	public void setPlug(boolean plug) {
		pluger.setPlug(plug);
	}

	@Override
	public void reinit() {
		pluger.setPlug(li.getScreenDataLen() < LocInfo.PIXES);
	}

	@Override
	public void addXloc(int del) {
		// A positive del moves the center back by del pixels' worth of samples.
		li.setCenter(li.getCenter() - del * li.getSamplesPerPixel());
	}
}
