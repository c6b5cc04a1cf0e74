/*
 * Plays back recording files. open checks the header, scans the file once and keeps the start
 * offset of each complete frame. showFrame then re-reads a single frame's bytes into the
 * WaveFormRecord model and fires REFRESH_RECORD with the frame index on cm.pcs. A Swing Timer
 * drives playback through onTick, which advances one frame, wraps to frame 0 when loop is set, or
 * pauses at the end. The fields describing the open file are replaced only after a full scan
 * succeeds, so a failed open keeps the previous recording loaded, although paused.
 */
package owon.vds.extension.record;

import instr.context.scope.delegate.IBoard;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import owon.vds.base.util.Pref;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionContract;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import owon.vds.model.comm.wf2.data.WaveFormRecord;
import owon.vds.mvp.MainWindowView;
import owon.vds.mvp.view.record.PlayWindow;

/**
 * 回放: 打开 {@link RecordControl} 写的录制文件, 逐帧装入录制模型(WaveFormRecord)并通知回放窗口重画("REFRESH_RECORD");
 * 可播放、暂停、单步和跳到任意帧. 回放都在界面线程中进行.
 * <p>
 * 设置项: "Play.interval"(播放时每帧的毫秒数, 缺省 100), "Play.loop"(播完从头再播).
 */
public class PlayerControl implements ExtensionContract.Extension {
	public static final String KEY_INTERVAL = "Play.interval";
	public static final String KEY_LOOP = "Play.loop";
	public static final int DEFAULT_INTERVAL = 100;
	/** 回放的帧变了, 在 pcs 上发出 */
	public static final String PROPERTY_REFRESH = "REFRESH_RECORD";

	private final ExtensionGroup_CM cm;
	/**
	 * Swing Timer events arrive on the event thread; the delay is the number of milliseconds per
	 * frame.
	 */
	private final Timer timer;
	private boolean loop;
	private File file;
	private String machine;
	/** 各帧在文件中的起点 */
	private final List<Long> frameOffsets = new ArrayList<>();
	/** 最后一个完整帧的终点 */
	private long dataEnd;
	/**
	 * -1 means no frame has been shown, so next() from here shows frame 0.
	 */
	private int frameIdx = -1;

	public PlayerControl(ExtensionGroup_CM cm) {
		this.cm = cm;
		timer = new Timer(DEFAULT_INTERVAL, e -> onTick());
		// Closing the play pane pauses playback; invokeLater runs the pause on the event thread,
		// where the timer also runs.
		cm.pcs.addPropertyChangeListener("PlayPaneClose", e -> SwingUtilities.invokeLater(this::pause));
	}

	@Override
	public void onLoad(Pref p, Engine_DH engine, boolean factory) {
		int iv = p.loadInt(KEY_INTERVAL);
		// A factory reset or a stored interval of 0 or less falls back to 100 ms.
		timer.setDelay(factory || iv <= 0 ? DEFAULT_INTERVAL : iv);
		loop = !factory && p.loadBoolean(KEY_LOOP);
		// 回放窗口由录制模型的机型名得到通道数: 未打开录制文件时是本机的
		if (file == null)
			getRecord().setMachineName(machineName(cm));
	}

	@Override
	public void onPersist(Pref p) {
		p.persistInt(KEY_INTERVAL, timer.getDelay());
		p.persistBoolean(KEY_LOOP, loop);
	}

	private WaveFormRecord getRecord() {
		return cm.getWaveFormModel().getWaveFormRecord();
	}

	/**
	 * 机型名, 第 7 个字符是通道数(如 VDS6104): 已连接示波器的, 否则软件所对应的.
	 */
	public static String machineName(ExtensionGroup_CM cm) {
		// Tries the connected board's name first, then the software product parameter, then
		// "VDS610" plus the channel count; for example, 4 channels gives "VDS6104", whose seventh
		// character passes isMachineName.
		IBoard b = cm.getScope().getSoftwareControl();
		String n = b == null ? null : b.getMachineNameInner();
		if (!isMachineName(n) && Platform.getMachineSupport() != null)
			n = Platform.getMachineSupport().getSoftwareProductParam();
		if (!isMachineName(n))
			n = "VDS610" + cm.getScope().getChannelsNumber();
		return n;
	}

	private static boolean isMachineName(String n) {
		// Only the length and the seventh character are checked, because that digit gives the
		// channel count.
		return n != null && n.length() >= 7 && Character.isDigit(n.charAt(6));
	}

	/**
	 * 打开录制文件并显示第一帧.
	 * 
	 * @throws IOException
	 *             不是录制文件或读不了
	 */
	public void open(File f) throws IOException {
		pause();
		List<Long> offsets = new ArrayList<>();
		String m;
		long end = 0;
		// Offsets are collected in a local list, so an exception leaves the current file, offsets
		// and frame index untouched.
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
			byte[] magic = new byte[RecordControl.MAGIC.length()];
			try {
				raf.readFully(magic);
				if (!RecordControl.MAGIC.equals(new String(magic, StandardCharsets.US_ASCII)))
					throw new IOException("not a record file: " + f);
				if (raf.readInt() != RecordControl.VERSION)
					throw new IOException("unknown record version: " + f);
				// readUTF expects the 2-byte length prefix that DataOutputStream.writeUTF writes.
				m = raf.readUTF();
			} catch (EOFException e) {
				// 比文件头短
				throw new IOException("not a record file: " + f);
			}
			if (!isMachineName(m))
				throw new IOException("bad machine name in " + f);
			long len = raf.length();
			// A partly written trailing frame throws EOFException in skipFrame and is left out,
			// and end stays at the end of the last complete frame.
			while (raf.getFilePointer() < len) {
				long pos = raf.getFilePointer();
				try {
					skipFrame(raf);
				} catch (EOFException e) {
					break;// 最后一帧没有写完
				}
				offsets.add(pos);
				end = raf.getFilePointer();
			}
		}
		file = f;
		machine = m;
		frameOffsets.clear();
		frameOffsets.addAll(offsets);
		dataEnd = end;
		getRecord().setMachineName(m);
		frameIdx = -1;
		if (!frameOffsets.isEmpty())
			showFrame(0);
		else
			fireRefresh();
	}

	/** 打开最近录完的文件, 没有时打开 record/ 中最新的; 没有录制文件时返回 false */
	public boolean openLast() throws IOException {
		File f = cm.rc.getLastFile();
		if (f == null || !f.isFile()) {
			File[] fs = new File(RecordControl.FOLDER).listFiles((d, n) -> n.endsWith("." + RecordControl.EXTENSION));
			f = null;
			if (fs != null) {
				for (File x : fs) {
					if (f == null || x.lastModified() > f.lastModified())
						f = x;
				}
			}
		}
		if (f == null)
			return false;
		open(f);
		return true;
	}

	/** 跳过一帧, 文件未写完时抛出 EOFException */
	private static void skipFrame(RandomAccessFile raf) throws IOException {
		// Skips the fixed frame header: 3 ints, a double and 4 ints, which is 12 + 8 + 16 = 36
		// bytes, the fields readFrame reads before the channel count. At end of file, skipBytes
		// skips fewer bytes and the following readInt throws EOFException.
		raf.skipBytes(4 * 3 + 8 + 4 * 4);
		int chs = raf.readInt();
		for (int i = 0; i < chs; i++) {
			// Skips the 8 int fields of each channel header (32 bytes) before its point count.
			raf.skipBytes(4 * 8);
			int n = raf.readInt();
			// A negative count or one that runs past the file is treated as a truncated frame.
			if (n < 0 || raf.getFilePointer() + n > raf.length())
				throw new EOFException();
			raf.seek(raf.getFilePointer() + n);
		}
	}

	/** 把第 idx 帧装入录制模型并通知重画 */
	public void showFrame(int idx) throws IOException {
		if (idx < 0 || idx >= frameOffsets.size())
			return;
		WaveFormRecord wfr = getRecord();
		long start = frameOffsets.get(idx);
		// The last frame ends at dataEnd rather than at the file length, so trailing partial bytes
		// are never read.
		long end = idx + 1 < frameOffsets.size() ? frameOffsets.get(idx + 1) : dataEnd;
		byte[] b = new byte[(int) (end - start)];
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			raf.seek(start);
			raf.readFully(b);
		}
		readFrame(new DataInputStream(new ByteArrayInputStream(b)), wfr);
		frameIdx = idx;
		// Switches the data house into record playback before the refresh fires.
		cm.getDataHouse().setPlayRecord(true);
		fireRefresh();
	}

	private static void readFrame(DataInputStream in, WaveFormRecord wfr) throws IOException {
		WaveFormRecord.FrameHeader fh = wfr.frameHeader;
		fh.timeScale = in.readInt();
		fh.timeLevel = in.readInt();
		fh.memoryIndex = in.readInt();
		fh.sampleRate = in.readDouble();
		fh.drawMode = in.readInt();
		fh.screenStart = in.readInt();
		fh.screenEnd = in.readInt();
		fh.slow = in.readInt();
		int chs = in.readInt();
		// getChannelData is called once for each channel, between readStart and readEnd.
		wfr.readStart();
		for (int i = 0; i < chs; i++) {
			WaveFormRecord.ChannelData cd = wfr.getChannelData();
			WaveFormRecord.ChannelHeader h = cd.channelHeader;
			h.number = in.readInt();
			h.inverse = in.readInt();
			h.coupling = in.readInt();
			h.offset = in.readInt();
			h.scaleIndex = in.readInt();
			h.probeIndex = in.readInt();
			h.probeType = in.readInt();
			h.amperePerVolt = in.readInt();
			int n = in.readInt();
			// Points beyond the model buffer are skipped so the stream stays aligned; for example,
			// with a 4000-point buffer and n = 5000, 4000 points are read and 1000 skipped.
			h.length = Math.min(n, cd.data.length);
			// Each channel stored in the frame is marked on.
			h.onoff = true;
			in.readFully(cd.data, 0, h.length);
			in.skipBytes(n - h.length);
		}
		wfr.readEnd();
	}

	private void fireRefresh() {
		cm.pcs.firePropertyChange(PROPERTY_REFRESH, null, frameIdx);
	}

	/** 从当前帧播放(在最后一帧时从头) */
	public void play() {
		if (frameOffsets.isEmpty())
			return;
		// Playing from the last frame restarts at frame 0; from -1 with several frames, the first
		// tick shows frame 0.
		if (frameIdx >= frameOffsets.size() - 1)
			step(0);
		timer.start();
		// Fires even though the frame is unchanged, so the window sees the new playing state.
		fireRefresh();
	}

	public void pause() {
		// Fires only when playback actually stops, because opening a file and closing the pane
		// also call pause.
		if (timer.isRunning()) {
			timer.stop();
			fireRefresh();
		}
	}

	public boolean isPlaying() {
		return timer.isRunning();
	}

	public void next() {
		step(frameIdx + 1);
	}

	public void previous() {
		// From frame 0 this asks for -1, which showFrame ignores.
		step(frameIdx - 1);
	}

	/** 显示第 idx 帧 */
	public void step(int idx) {
		try {
			showFrame(idx);
		} catch (IOException e) {
			// A read error stops playback instead of retrying on each tick.
			e.printStackTrace();
			pause();
		}
	}

	private void onTick() {
		if (frameIdx + 1 < frameOffsets.size()) {
			step(frameIdx + 1);
		} else if (loop && !frameOffsets.isEmpty()) {
			step(0);
		} else {
			pause();
		}
	}

	/**
	 * 打开回放窗口: 先停止录制, 还没有打开录制文件时打开最近的.
	 */
	public void showPlayWindow(MainWindowView mw) {
		cm.rc.setRecording(false);
		// Reopens when nothing is open, the file has gone, or a recording has been finished since
		// it was opened.
		if (file == null || !file.isFile() || (cm.rc.getLastFile() != null && !cm.rc.getLastFile().equals(file))) {
			try {
				openLast();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		PlayWindow.showWin(mw, cm);
		fireRefresh();
	}

	public File getFile() {
		return file;
	}

	/** @return 录制文件的机型名 */
	public String getMachineName() {
		return machine;
	}

	public int getFrameIndex() {
		return frameIdx;
	}

	public int getFrameCount() {
		return frameOffsets.size();
	}
}
