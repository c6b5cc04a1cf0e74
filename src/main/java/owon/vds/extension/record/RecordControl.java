/*
 * Writes recording files for PlayerControl. setRecording(true) creates a new file and writes the
 * header. The event-bus Receiver then hands each WaveformPackageEvent to receive while recording
 * is on, and receive writes the frames the record model has just parsed. Recording stops after
 * maxFrames frames or on a write error. setRecording, receive and the getters share this object's
 * monitor; the volatile flag lets Receiver test it without locking.
 */
package owon.vds.extension.record;

import instr.context.scope.IScope;
import instr.context.scope.IScopeAcquisition;
import instr.context.scope.data.WaveformData;
import instr.context.scope.event.WaveformPackageEvent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.greenrobot.eventbus.Subscribe;

import owon.vds.base.util.Pref;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionContract;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.model.comm.wf2.data.WaveFormRecord;

import vds.impl.scope.EventBusUtil;

/**
 * 录制: 打开时, 每个采集到的波形包的每一帧(主视图各通道的 8 位屏幕值及其档位)写入录制文件, 由 {@link PlayerControl} 回放.
 * <p>
 * 录制文件 record/yyyyMMdd_HHmmss.rec(大端): {@link #MAGIC}, int 版本, UTF 机型名; 然后每帧: int 时基档位, int 水平触发位置,
 * int 存储深度序号, double 采样率(MSa/s), int 绘制方式, int 屏幕起点, int 屏幕终点, int 慢扫描(1/0), int 通道数, 每个通道: int 通道号,
 * int 反相, int 耦合, int 零点, int 电压档位, int 探头序号, int 探头类型, int 安培每伏, int 点数, 点数个 byte.
 * <p>
 * 设置项: "Record.maxFrames"(录满即停, 缺省 1000).
 */
public class RecordControl implements ExtensionContract.Extension {
	/**
	 * Written as US-ASCII bytes with no length prefix; PlayerControl reads back exactly
	 * MAGIC.length() bytes.
	 */
	public static final String MAGIC = "VDS6000 Record.bin";
	public static final int VERSION = 1;
	public static final String FOLDER = "record/";
	public static final String EXTENSION = "rec";
	public static final String KEY_MAX_FRAMES = "Record.maxFrames";
	public static final int DEFAULT_MAX_FRAMES = 1000;
	/** 每通道最多的点数(回放的缓冲大小); 点数更多的帧均匀抽取到这么多点, 仍铺满原来的屏幕范围 */
	public static final int DATA_MAX = 4000;
	/** 录制开关变化时在 pcs 上发出, 新值为 Boolean */
	public static final String PROPERTY_RECORD = "RecordChange";

	private final ExtensionGroup_CM cm;
	private volatile boolean recording;
	private int maxFrames = DEFAULT_MAX_FRAMES;
	private DataOutputStream out;
	private File file, lastFile;
	private int frames;
	/** 已写入的录制数据, 同一包不写两次 */
	private List<WaveformData> written;

	/** 事件总线用反射调用, 接收者须是公开的类 */
	public static class Receiver {
		private final RecordControl rc;

		Receiver(RecordControl rc) {
			this.rc = rc;
		}

		/** 在各波形模型(含录制模型)解析之后 */
		@Subscribe(priority = -1)
		public void onEvent(WaveformPackageEvent e) {
			if (rc.recording)
				rc.receive(e);
		}
	}

	public RecordControl(ExtensionGroup_CM cm) {
		this.cm = cm;
		// The receiver stays registered for the object's lifetime; packages are ignored while
		// recording is off.
		EventBusUtil.register(new Receiver(this));
	}

	@Override
	public void onLoad(Pref p, Engine_DH engine, boolean factory) {
		int m = p.loadInt(KEY_MAX_FRAMES);
		maxFrames = factory || m <= 0 ? DEFAULT_MAX_FRAMES : m;
	}

	@Override
	public void onPersist(Pref p) {
		p.persistInt(KEY_MAX_FRAMES, maxFrames);
	}

	public boolean isRecording() {
		return recording;
	}

	/** 开始或停止录制; 开始时建新的录制文件 */
	public void setRecording(boolean on) {
		// The state change happens under the lock, but the event is posted later on the event
		// thread. A failed start returns without posting, and recording stays false.
		synchronized (this) {
			if (on == recording)
				return;
			if (on) {
				try {
					start();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			} else {
				stop();
			}
		}
		SwingUtilities.invokeLater(() -> cm.pcs.firePropertyChange(PROPERTY_RECORD, null, on));
	}

	private void start() throws IOException {
		File dir = new File(FOLDER);
		dir.mkdirs();
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File f = new File(dir, name + "." + EXTENSION);
		// A second recording started in the same second gets name_1.rec, name_2.rec and so on.
		for (int i = 1; f.exists(); i++)
			f = new File(dir, name + "_" + i + "." + EXTENSION);
		String machine = PlayerControl.machineName(cm);
		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f), 1 << 16));
		dos.write(MAGIC.getBytes(StandardCharsets.US_ASCII));
		dos.writeInt(VERSION);
		dos.writeUTF(machine);
		// The record model takes the machine name written in this file's header.
		cm.getWaveFormModel().getWaveFormRecord().setMachineName(machine);
		out = dos;
		file = f;
		frames = 0;
		// Taking the model's current list here keeps a package parsed before recording started
		// from being written.
		written = cm.getWaveFormModel().getWaveFormRecord().getWaveformDataList();
		recording = true;
	}

	private void stop() {
		// The flag is cleared under the same lock that receive uses, so no frame is written to a
		// closed stream.
		recording = false;
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		out = null;
		// PlayerControl.openLast and showPlayWindow open this file next.
		lastFile = file;
		file = null;
	}

	/** 写入录制模型刚解析的这一包的各帧 */
	private void receive(WaveformPackageEvent e) {
		boolean full = false;
		synchronized (this) {
			WaveFormRecord wfr = cm.getWaveFormModel().getWaveFormRecord();
			List<WaveformData> wd = wfr.getWaveformDataList();
			// The flag is checked again under the lock because Receiver read it without locking.
			if (!recording || wd == null || wd == written || !wfr.hasData())
				return;
			written = wd;
			int chs = e.wfpack.countOfChannels();
			try {
				// The list is cut into consecutive groups of chs entries, one frame each, and an
				// incomplete tail is ignored; for example, 9 entries with 4 channels give 2
				// frames.
				for (int i = 0; i + chs <= wd.size() && chs > 0; i += chs) {
					writeFrame(wfr, e, wd.subList(i, i + chs));
					frames++;
				}
				out.flush();
			} catch (IOException ex) {
				ex.printStackTrace();
				full = true;
			}
			// The count is checked once per package, so a package with several frames can run past
			// maxFrames.
			full |= frames >= maxFrames;
		}
		// Stopping happens after the lock is released; setRecording takes the lock again itself.
		if (full)
			setRecording(false);
	}

	private void writeFrame(WaveFormRecord wfr, WaveformPackageEvent e, List<WaveformData> frame) throws IOException {
		IScope scope = cm.getScope();
		IScopeAcquisition acq = scope.getScopeAcquisition();
		// The screen start and end come from the first channel's x positions.
		int[] xs = frame.get(0).xpoints;
		out.writeInt(acq.getScaleIndex());
		out.writeInt(acq.getOffset());
		out.writeInt(acq.getMemoryIndex());
		out.writeDouble(e.sample_rate_MHz);
		out.writeInt(wfr.getDrawMode());
		out.writeInt(xs.length > 0 ? xs[0] : 0);
		out.writeInt(xs.length > 0 ? xs[xs.length - 1] : 0);
		out.writeInt(scope.isRunMode_slowMove() ? 1 : 0);
		out.writeInt(frame.size());
		for (WaveformData d : frame) {
			int ch = d.channel;
			int[] y = d.getDataWithOffsetIn8bitForDraw();
			int n = Math.min(y.length, DATA_MAX);
			out.writeInt(ch);
			out.writeInt(wfr.getInverse(ch));
			out.writeInt(wfr.getCoupling(ch));
			out.writeInt(wfr.getOffset(ch));
			out.writeInt(wfr.getScaleIndex(ch));
			out.writeInt(wfr.getProbeIndex(ch));
			out.writeInt(wfr.getProbeType(ch));
			out.writeInt(wfr.getAmperePerVolt(ch));
			out.writeInt(n);
			byte[] b = new byte[n];
			// Picks index i * length / n, computed in long to avoid overflow, then clamps each
			// value to -128..127 before the cast; for example, 10000 points become 4000 by taking
			// indices 0, 2, 5 and so on.
			for (int i = 0; i < n; i++)
				b[i] = (byte) Math.max(Byte.MIN_VALUE, Math.min(Byte.MAX_VALUE, y[(int) ((long) i * y.length / n)]));
			out.write(b);
		}
	}

	/** @return 最近一次录完的文件, 没有时为 null */
	public synchronized File getLastFile() {
		return lastFile;
	}

	/** @return 本次录制已写入的帧数 */
	public synchronized int getFrameCount() {
		return frames;
	}
}
