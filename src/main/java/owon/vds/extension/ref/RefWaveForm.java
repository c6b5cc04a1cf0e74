/*
 * Holds one reference waveform's header values and 16-bit samples. They are filled either from a
 * reference file (loadFromFile) or from a channel's 8-bit screen samples plus the current scope
 * settings (createFromWF). toBlock turns them back into a little-endian block, and save hands that
 * block to ReferenceWaveFile. toBlock writes the header fields in the same order loadFromFile
 * reads them, so the two must change together.
 */
package owon.vds.extension.ref;

import instr.context.scope.IScope;
import instr.context.scope.IScopeChannel;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import owon.vds.engine.fetch.Engine_WFM;
import owon.vds.engine.wf.IRefSource;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.model.reference.ReferenceWaveFile;

/**
 * 旧接口的参考波形: 由一个通道波形(IRefSource, 屏幕上的 8 位采样)做成, 或从参考波形文件载入; 可存为参考波形文件.
 * <p>
 * 与存储页的参考波形({@link owon.vds.model.reference.ReferenceWaveForm})用同一种文件: "VDS6000 Reference.bin" 之后是
 * 小端的数据块, 头部依次为 int 数据字节数, int 时基档位, float 水平位置, int 左空白, int 右空白, int 电压档位, float 探头倍率,
 * float 垂直位置(格), int 绘制方式, float 采样率, int 探头单位(1 为电流), 16 位采样值从数据块第 500 字节开始(8 位值左移 8 位).
 */
public class RefWaveForm {
	/** 数据块中采样值的起点 */
	public static final int DATA_START = 500;
	/** 8 位采样值每格的数值 */
	private static final int PIX_PER_DIV = 25;
	/** 屏幕宽度(像素) */
	private static final int SCREEN_WIDTH = 1000;

	/**
	 * Used only by save; loadFromFile and createFromWF use the cm passed to them instead.
	 */
	protected final ExtensionGroup_CM cm;

	private String label = "";
	private int timebaseIndex;
	private float horizontalPos;
	private int leftBlank, rightBlank;
	private int voltbaseIndex;
	private float probeRate = 1;
	private float verticalPos;
	private int drawMode;
	private float sampleRate;
	private int probeUnit;
	/**
	 * Starts empty, so toBlock before any fill gives a 500-byte block whose data size is 0.
	 */
	private short[] samples = new short[0];

	protected RefWaveForm(ExtensionGroup_CM cm) {
		this.cm = cm;
	}

	/**
	 * 从参考波形文件载入.
	 * 
	 * @return this, 文件不是参考波形文件时为 null
	 */
	protected RefWaveForm loadFromFile(File f, ExtensionGroup_CM cm) {
		ReferenceWaveFile file = new ReferenceWaveFile(cm.getDataHouse());
		// Rejects non-files, files ReferenceWaveFile cannot read, and blocks too short to reach
		// the sample start.
		if (!f.isFile() || !file.read(f) || file.databuf.capacity() < DATA_START)
			return null;
		// The duplicate has its own position and byte order, so the file's buffer keeps its
		// position and order.
		ByteBuffer bb = file.databuf.duplicate().order(ByteOrder.LITTLE_ENDIAN);
		bb.position(0);
		int bytes = bb.getInt();
		timebaseIndex = bb.getInt();
		horizontalPos = bb.getFloat();
		leftBlank = bb.getInt();
		rightBlank = bb.getInt();
		voltbaseIndex = bb.getInt();
		probeRate = bb.getFloat();
		verticalPos = bb.getFloat();
		drawMode = bb.getInt();
		sampleRate = bb.getFloat();
		probeUnit = bb.getInt();
		// Sample count is the smaller of the declared byte count and the bytes after DATA_START,
		// halved and kept at 0 or more. For example, 2000 declared bytes in a 1800-byte block
		// gives min(2000, 1300) / 2 = 650.
		int n = Math.max(0, Math.min(bytes, bb.capacity() - DATA_START) / 2);
		samples = new short[n];
		bb.position(DATA_START);
		// The short view starts at position 500 and keeps little-endian order.
		bb.asShortBuffer().get(samples);
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// Drops the last extension; a name such as ".ref" has its dot at 0 and is kept whole.
		label = dot > 0 ? name.substring(0, dot) : name;
		return this;
	}

	/**
	 * 由通道波形做成: 当前屏幕上的采样、零点、电压档位和探头, 及当前时基.
	 * 
	 * @return this, 波形没有数据时为 null
	 */
	protected RefWaveForm createFromWF(ExtensionGroup_CM cm, IRefSource wf, Engine_WFM wfm) {
		ByteBuffer adc = wf.getADC_Buffer();
		if (adc == null || !adc.hasRemaining())
			return null;
		ByteBuffer b = adc.duplicate();
		samples = new short[b.remaining()];
		for (int i = 0; i < samples.length; i++) {
			// Puts the 8-bit value in the high byte; for example -3 becomes -768.
			samples[i] = (short) (b.get() << 8);
		}
		IScope scope = wfm.getDataHouse().getScope();
		IScopeChannel ch = scope.getScopeChannels().get(wf.getChannelNumber());
		label = wf.getRefLabel();
		timebaseIndex = scope.getScopeAcquisition().getScaleIndex();
		horizontalPos = 0;
		leftBlank = 0;
		// Blanks 0 to 999 span the full 1000-pixel screen.
		rightBlank = SCREEN_WIDTH - 1;
		voltbaseIndex = wf.getVoltbaseIndex();
		probeRate = scope.getScopeOptions().getProbe(wf.getProbeMultiIdx()).value.floatValue();
		// Turns the ADC zero position into divisions at 25 per division; for example 50 gives 2.0.
		verticalPos = wf.getPos0ForADC() / (float) PIX_PER_DIV;
		drawMode = 0;
		sampleRate = cm.getCurrentSampleRateBD_kHz().floatValue();
		probeUnit = ch.isMeasureCurrent() ? 1 : 0;
		return this;
	}

	/** 存为参考波形文件, 写不成时返回 false */
	public boolean save(File f) {
		ReferenceWaveFile file = new ReferenceWaveFile(cm.getDataHouse());
		file.databuf = toBlock();
		return file.write(f);
	}

	/** 数据块(小端) */
	public ByteBuffer toBlock() {
		// The 11 header fields take 44 bytes. The bytes from there up to 500 stay zero.
		ByteBuffer bb = ByteBuffer.allocate(DATA_START + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(samples.length * 2);
		bb.putInt(timebaseIndex);
		bb.putFloat(horizontalPos);
		bb.putInt(leftBlank);
		bb.putInt(rightBlank);
		bb.putInt(voltbaseIndex);
		bb.putFloat(probeRate);
		bb.putFloat(verticalPos);
		bb.putInt(drawMode);
		bb.putFloat(sampleRate);
		bb.putInt(probeUnit);
		bb.position(DATA_START);
		bb.asShortBuffer().put(samples);
		// Rewinds so the caller reads the block from its start.
		bb.position(0);
		return bb;
	}

	public String getLabel() {
		return label;
	}

	public int getTimebaseIndex() {
		return timebaseIndex;
	}

	public int getVoltbaseIndex() {
		return voltbaseIndex;
	}
}
