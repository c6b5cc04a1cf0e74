/*
 * Holds one channel's latest acquired samples and turns them into screen values. loadRT copies the
 * incoming 8-bit buffer, records the zero position and scale index in force at acquisition, flags
 * clipped samples in the newest frame, drops any deep-memory points and recomputes normalIntBuf.
 * update_Voltbase and adjustView recompute normalIntBuf after a scale or view change, while
 * loadDMScreen fills a separate buffer of deep-memory points and takes that data's zero and scale.
 * Buffer state is guarded by the object's monitor, and the getters return duplicates, so a caller
 * moving a position or limit leaves the stored buffers as they are.
 */
package owon.vds.model.comm.wf;

import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeOptions;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import owon.vds.base.aspect.WF;
import owon.vds.engine.Engine_DH;
import owon.vds.engine.wf.IRefSource;
import owon.vds.model.comm.wf.data.WaveFormInfo;
import owon.vds.scope.wf.ChannelDataInfo;
import owon.vds.uibase.draw.LineUtil;
import owon.vds.uibase.draw.ScreenContext;

/**
 * 一个通道的波形: 最后一帧的 8bit 采样(每格 25, 含采集时的零点), 停止后随档位/位移变换的屏幕点,
 * 深存储载入时的屏幕点, 以及通道零点标记的绘制.
 */
public class WaveForm implements WF, IRefSource {
	/** 深存储屏幕点缓冲的大小 */
	private static final int DM_SCREEN_CAPACITY = 10000;
	/** 标记距图表左边的位置 */
	public static final int LABEL_X = 2;

	private final Engine_DH dh;
	private final IScopeChannel ci;

	/** 采样, 可能多帧首尾相接, 每帧 framelen 个 */
	private ByteBuffer adc = ByteBuffer.allocate(0);
	/**
	 * Length of one frame; when adc holds several frames back to back, the newest is its last
	 * framelen bytes.
	 */
	private int framelen;
	/** 采集时的零点位置与档位 */
	private int loadPos0;
	private int loadVbIdx;
	/**
	 * Set at construction and by saveFirstLoadPos0 only; loadRT and loadDMScreen change loadPos0
	 * but not this.
	 */
	private int firstLoadPos0;
	/** 停止后改档位: 采集时档位与当前档位之比 */
	private double vbmulti = 1;
	/**
	 * True when the newest frame has a sample at the very end of the signed byte range,
	 * Byte.MIN_VALUE or Byte.MAX_VALUE.
	 */
	private boolean beyondMin, beyondMax;
	/** 按当前零点与档位变换后的屏幕值 */
	private IntBuffer normalIntBuf = IntBuffer.allocate(0);
	/** 深存储当前视图的屏幕点 */
	private IntBuffer dmScreen;
	private double dmGap;

	public WaveForm(Engine_DH dh, IScopeChannel ci) {
		this.dh = dh;
		this.ci = ci;
		// Until data is loaded, the acquisition zero and scale are taken from the channel's
		// current settings.
		this.loadPos0 = ci.getOffset();
		this.firstLoadPos0 = loadPos0;
		this.loadVbIdx = ci.getScaleIndex();
	}

	/**
	 * 装入实时数据(可多帧)
	 */
	public synchronized void loadRT(ChannelDataInfo cdi, ScreenContext pc) {
		ByteBuffer bb = cdi.getUniqueAdcbuf();
		if (bb == null)
			return;
		int len = bb.remaining();
		// screendatalen counts as the frame length only when it is positive and shorter than the
		// buffer: 2000 bytes with screendatalen 1000 give two frames of 1000, and screendatalen 0
		// makes the whole buffer one frame.
		framelen = cdi.screendatalen > 0 && cdi.screendatalen < len ? cdi.screendatalen : len;
		byte[] a = new byte[len];
		// Reading through a duplicate leaves the source buffer's position unchanged, and the byte
		// array copy keeps later writes to the source out of adc.
		bb.duplicate().get(a);
		adc = ByteBuffer.wrap(a);
		loadPos0 = cdi.pos0;
		loadVbIdx = cdi.vbIdx;
		beyondMin = beyondMax = false;
		// Only the newest frame, the one getADC_Buffer returns, is scanned for clipped samples.
		for (int i = len - framelen; i < len; i++) {
			byte v = a[i];
			if (v == Byte.MIN_VALUE)
				beyondMin = true;
			else if (v == Byte.MAX_VALUE)
				beyondMax = true;
		}
		// New real-time data replaces any deep-memory view, so getDMScreen returns null until
		// loadDMScreen runs again.
		dmScreen = null;
		resetNormalIntBuf(pc);
	}

	/**
	 * 装入深存储当前视图的屏幕点
	 */
	public synchronized void loadDMScreen(WaveFormInfo wfi) {
		if (dmScreen == null)
			dmScreen = IntBuffer.allocate(DM_SCREEN_CAPACITY);
		// The buffer is allocated once and reused; clear resets position and limit before
		// loadScreen writes the new points.
		dmScreen.clear();
		dmGap = wfi.loadScreen(dmScreen);
		// Without location info the zero and scale from the previous load stay in force.
		if (wfi.getLocInfo() != null) {
			loadPos0 = wfi.getLocInfo().getDataInfo().pos0;
			loadVbIdx = wfi.getLocInfo().getDataInfo().vbIdx;
		}
	}

	/** 放弃深存储的屏幕点 */
	public synchronized void releaseDMScreen() {
		dmScreen = null;
	}

	/** @return 深存储屏幕点(position..limit), 没有为 null */
	public synchronized IntBuffer getDMScreen() {
		return dmScreen == null ? null : dmScreen.duplicate();
	}

	/** @return 深存储屏幕点之间的像素数 */
	public double getDMGap() {
		return dmGap;
	}

	/**
	 * 按当前零点与档位重算屏幕值: (采样 - 采集零点) * 档位比 + 当前零点
	 */
	public synchronized void resetNormalIntBuf(ScreenContext pc) {
		ByteBuffer f = lastFrame();
		int n = f.remaining();
		// Reallocated only when the frame length changes.
		if (normalIntBuf.capacity() != n)
			normalIntBuf = IntBuffer.allocate(n);
		int pos0 = ci.getOffset();
		int[] o = normalIntBuf.array();
		for (int i = 0; i < n; i++) {
			// Example: sample 40, acquisition zero 10, scale ratio 2 and current offset -5 give
			// (40 - 10) * 2 - 5 = 55.
			o[i] = (int) Math.round((f.get(f.position() + i) - loadPos0) * vbmulti) + pos0;
		}
		// Position 0 and limit n make all n values readable through getNormalIntBuf.
		normalIntBuf.clear();
	}

	/** @return 按当前零点与档位变换后的屏幕值 */
	public synchronized IntBuffer getNormalIntBuf() {
		return normalIntBuf.duplicate();
	}

	/**
	 * 停止后改档位: 屏上波形按采集时档位与新档位之比缩放
	 */
	public void update_Voltbase(int scaleIdx) {
		IScopeOptions so = dh.getScope().getScopeOptions();
		// The ratio is always taken against the acquisition scale index, so several scale changes
		// after stopping do not compound.
		vbmulti = so.ratioOfVoltagebase(loadVbIdx, scaleIdx).doubleValue();
		resetNormalIntBuf(dh.paintContext);
	}

	public void resetVbmulti() {
		vbmulti = 1;
	}

	public void saveFirstLoadPos0() {
		firstLoadPos0 = loadPos0;
	}

	/** 多帧时只保留最后一帧 */
	public synchronized void reduceFrame() {
		if (adc.remaining() > framelen)
			adc = lastFrame();
	}

	/**
	 * Takes min(framelen, remaining) bytes from the end: 2500 bytes with framelen 1000 give a
	 * slice starting at 1500; the initial empty buffer gives an empty slice.
	 */
	private ByteBuffer lastFrame() {
		ByteBuffer f = adc.duplicate();
		int n = Math.min(framelen, f.remaining());
		f.position(f.limit() - n);
		return f.slice();
	}

	public void adjustView(ScreenContext pc, Rectangle bound) {
		resetNormalIntBuf(pc);
	}

	/**
	 * 通道零点标记, 画在图表左边
	 */
	public void paintItem(Graphics2D g2d, ScreenContext pc, Rectangle r, boolean selected) {
		int pos0 = ci.getOffset();
		int yb;
		// The zoom centre and rate are used only in zoom mode while the zoom view is painted. A
		// positive offset moves the mark up: centre 200, offset 50, rate 2 give 100.
		if (pc.isScreenModeZoom() && pc.onZoomView) {
			yb = pc.getHcenterZoom() - (int) (pos0 * pc.getVrateZoom());
		} else {
			yb = pc.getHcenterMain() - (int) (pos0 * pc.getVrateMain());
		}
		int ch = getChannelNumber();
		// A colour from pc.colors when it has one for the channel, otherwise the built-in palette
		// cycled by channel number; the label shows the zero-based number plus one.
		Color c = pc.colors != null && ch < pc.colors.size() ? pc.colors.get(ch)
				: ScreenContext.CHANNEL_COLORS.get(ch % ScreenContext.CHANNEL_COLORS.size());
		g2d.setColor(c);
		LineUtil.paintChannelLabel(yb, r.y, r.y + r.height, g2d, String.valueOf(ch + 1), LABEL_X, selected);
	}

	@Override
	public int getChannelNumber() {
		return ci.getNumber();
	}

	@Override
	public boolean isOn() {
		return ci.isDisplay();
	}

	@Override
	public int getProbeMultiIdx() {
		return ci.getProbeIndex();
	}

	@Override
	public int getVoltbaseIndex() {
		// The scale index at acquisition, not the channel's current one.
		return loadVbIdx;
	}

	@Override
	public int getPos0ForADC() {
		return loadPos0;
	}

	@Override
	public synchronized ByteBuffer getADC_Buffer() {
		return lastFrame();
	}

	@Override
	public boolean isADCBeyondMin() {
		return beyondMin;
	}

	@Override
	public boolean isADCBeyondMax() {
		return beyondMax;
	}

	@Override
	public int getFirstLoadPos0() {
		return firstLoadPos0;
	}

	/**
	 * @param sample 采样值(每格 25)
	 * @return 按采集时档位与探头换算的电压(或电流)标签
	 */
	@Override
	public String getVoltToChlDelegateLabel(double sample) {
		IScopeOptions so = dh.getScope().getScopeOptions();
		// sample / VALUE_PER_DIV counts divisions, so the value is that count times the
		// per-division value for the probe at the acquisition scale.
		double mV = sample * so.getVoltageForProbe(ci.getProbeIndex(), loadVbIdx) / ScreenContext.VALUE_PER_DIV;
		return ci.getValueLabelFor(mV);
	}

	@Override
	public String getRefLabel() {
		return ci.getName();
	}

	@Override
	public String toString() {
		return ci.getName();
	}
}
