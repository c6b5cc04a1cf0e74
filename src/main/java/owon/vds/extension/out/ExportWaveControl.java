/*
 * Saves the chart as a picture, writes and loads settings files, and exports the deep memory of
 * the displayed channels as a text table. exportDMfile checks the connection and the busy flag,
 * asks for a file, builds a DMSaver, marks the transfer as running and hands the saver to
 * ControlApps.fetchDM. The fetch then calls back into DMSaver: onStart, onReceiveHead for each
 * channel, onReceive for each slice, and onEnd, which writes the file and clears the busy flag.
 * Anything that touches Swing goes through ui(), and all three features pick their file through
 * chooseFile, which starts in the remembered folder.
 */
package owon.vds.extension.out;

import instr.context.scope.IScope;
import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeOptions;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import owon.vds.base.util.Pref;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionContract;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import owon.vds.model.aspect.UIContract;
import owon.vds.model.global.ChannelDMFetchCallback;
import owon.vds.model.global.ControlApps;
import owon.vds.mvp.UIEvent;
import owon.vds.mvp.view.StorageDataFectherDialog;
import owon.vds.uibase.GDefine;

import vds.impl.scope.pack.ChannelDetail;
import vds.impl.scope.pack.ProtocolPackage;

/**
 * 数据输出: 图表存为图片, 设置存为文件和从文件载入, 显示通道的深存储数据存为文件.
 * <p>
 * 深存储文件是文本表格({@link #exportFilters}: CSV 以逗号分隔, TXT 以制表符分隔): 先是以 # 开头的说明行(机型、采样率、
 * 各通道的每格电压、零点位置和点数), 然后是表头 Index,CH1(mV),... 和每个采样点一行. 电压 = (采样值/6400 - 零点格数) x 每格毫伏,
 * 采样值是示波器传来的 16 位数(每格 6400).
 * <p>
 * 设置项: "ExportWave.type"(深存储文件格式序号).
 */
public class ExportWaveControl implements ExtensionContract.ExtMVP {
	/** 深存储文件格式, 即存储页上格式选择框的选项 */
	public static final String[] exportFilters = { "CSV (*.csv)", "TXT (*.txt)" };
	/**
	 * These two arrays are indexed in step with exportFilters, so expTypidx picks the filter, the
	 * extension and the separator together.
	 */
	private static final String[] exportExtensions = { "csv", "txt" };
	private static final char[] exportSeparators = { ',', '\t' };

	public static final String KEY_EXPORT_TYPE = "ExportWave.type";
	/** 设置文件的扩展名 */
	public static final String SETTING_EXTENSION = "set";
	/** 16 位采样值每格的数值 */
	public static final int ADC_16BIT_PER_DIV = 100 * 64;

	/**
	 * Kept within exportFilters' range by setExpTypidx.
	 */
	private int expTypidx;
	private UIContract.UIContext vc;
	/**
	 * Volatile because it is set on the event thread and cleared in onEnd on the fetching thread.
	 * While it is true, a second export request is ignored.
	 */
	private volatile boolean fetching;

	public ExportWaveControl() {
	}

	@Override
	public void onLoad(Pref p, Engine_DH engine, boolean factory) {
		// Any stored value outside the format list is reset to CSV by setExpTypidx.
		int idx = factory ? 0 : p.loadInt(KEY_EXPORT_TYPE);
		setExpTypidx(idx);
	}

	@Override
	public void onPersist(Pref p) {
		p.persistInt(KEY_EXPORT_TYPE, expTypidx);
	}

	@Override
	public void onBindUI(UIContract.UIContext vc, Engine_DH engine) {
		this.vc = vc;
	}

	public int getExpTypidx() {
		return expTypidx;
	}

	public void setExpTypidx(int idx) {
		// For example, -1 or 2 both become 0, which is CSV.
		if (idx < 0 || idx >= exportFilters.length)
			idx = 0;
		this.expTypidx = idx;
	}

	/*============ picture ===================*/

	/** 选择文件(PNG/JPG/BMP), 把图表图片存入 */
	public void exportWaveAsPicture(Component parent, BufferedImage img) {
		if (img == null)
			return;
		// PNG is preselected. If the typed name doesn't match the chosen filter, chooseFile
		// appends that filter's extension.
		File f = chooseFile(parent, true, "Action.SavaIMG", new FileNameExtensionFilter("PNG (*.png)", "png"),
				new FileNameExtensionFilter("JPG (*.jpg)", "jpg", "jpeg"), new FileNameExtensionFilter("BMP (*.bmp)", "bmp"));
		if (f == null)
			return;
		try {
			writePicture(img, f);
		} catch (IOException e) {
			e.printStackTrace();
			showError(parent, e);
		}
	}

	/** 按扩展名的格式写图片; jpg 和 bmp 没有透明通道, 先转为 RGB */
	public static void writePicture(BufferedImage img, File f) throws IOException {
		// A file name without a dot gives "png" here.
		String ext = extensionOf(f);
		if (ext.equals("jpeg"))
			ext = "jpg";
		// For example, an ARGB image saved as .jpg or .bmp is redrawn onto an opaque TYPE_INT_RGB
		// copy. PNG images are written as they are.
		if (!ext.equals("png") && img.getType() != BufferedImage.TYPE_INT_RGB) {
			BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
			img = rgb;
		}
		// ImageIO.write returns false when no writer is registered for the format. That is turned
		// into an IOException so the caller shows an error.
		if (!ImageIO.write(img, ext, f))
			throw new IOException("no writer for " + ext);
	}

	/*============ setting ===================*/

	/** 选择设置文件并载入(机型不符时 {@link ExtensionGroup_CM#loadSetting(File)} 会拒绝) */
	public void loadSetting(JFrame frame) {
		ExtensionGroup_CM cm = Platform.getControlManager();
		File f = chooseFile(frame, false, "Action.OpenSetting", settingFilter());
		if (f == null)
			return;
		cm.loadSetting(f);
	}

	/** 选择文件, 把当前全部设置(含机型)存入 */
	public void exportSetting(JFrame frame) {
		File f = chooseFile(frame, true, "Action.SaveSetting", settingFilter());
		if (f == null)
			return;
		try {
			exportSetting(Platform.getControlManager(), f);
		} catch (IOException e) {
			e.printStackTrace();
			showError(frame, e);
		}
	}

	/** 把当前全部设置(含机型 productParam)写为 Properties 文件 */
	public static void exportSetting(ExtensionGroup_CM cm, File f) throws IOException {
		Pref p = new Pref();
		// Collects every extension's settings into a fresh Pref. The stream is closed by
		// try-with-resources even when store fails.
		cm.persist(p);
		try (OutputStream os = new FileOutputStream(f)) {
			p.store(os, "VDS setting");
		}
	}

	private static FileNameExtensionFilter settingFilter() {
		return new FileNameExtensionFilter("Setting (*." + SETTING_EXTENSION + ")", SETTING_EXTENSION);
	}

	/*============ deep memory ===================*/

	/**
	 * 选择文件, 从示波器取回显示通道的深存储数据(显示进度, 可取消), 按选择的格式存入.
	 */
	public void exportDMfile(JFrame frame) {
		ExtensionGroup_CM cm = Platform.getControlManager();
		ControlApps ca = Platform.getControlApps();
		// Without a connection, only a fading message is shown and no dialog opens.
		if (ca == null || !ca.sourceManager.isConnected()) {
			UIEvent.fadeBy("M.Utility.ExportWave.Confirm");
			return;
		}
		if (fetching)
			return;
		// Read once, so the filter, the extension and the separator of this export all come from
		// the same format.
		int type = expTypidx;
		File f = chooseFile(frame, true, "Action.ExportWave",
				new FileNameExtensionFilter(exportFilters[type], exportExtensions[type]));
		if (f == null)
			return;
		DMSaver saver = new DMSaver(cm.getScope(), f, exportSeparators[type]);
		StorageDataFectherDialog dlg = new StorageDataFectherDialog(frame, saver::cancel);
		// Must be set before the fetch starts, because fire drops progress events while dlg is
		// null.
		saver.dlg = dlg;
		// Set before fetchDM so a repeated click during the transfer is ignored.
		setFetching(cm, true);
		ca.fetchDM(cm.getScope(), saver);
		dlg.setVisible(true);
	}

	private void setFetching(ExtensionGroup_CM cm, boolean b) {
		fetching = b;
		// The event carries true once the transfer has ended and false while it runs.
		ui(() -> cm.pcs.firePropertyChange("Pau_expBtnUpdate", null, !b));
	}

	/**
	 * 接收深存储数据(在取数据的线程中), 收完后写文件; 进度交给进度对话框.
	 */
	class DMSaver implements ChannelDMFetchCallback {
		private final IScope scope;
		private final File out;
		private final char sep;
		/**
		 * TreeMaps keyed by channel, so the table's columns come out in channel order.
		 */
		private final Map<Integer, short[]> data = new TreeMap<>();
		private final Map<Integer, ChannelDetail> details = new TreeMap<>();
		private double sampleRate;
		/**
		 * Volatile because the dialog cancels on the event thread while the fetching thread checks
		 * it.
		 */
		private volatile boolean cancelled;
		StorageDataFectherDialog dlg;

		DMSaver(IScope scope, File out, char sep) {
			this.scope = scope;
			this.out = out;
			this.sep = sep;
		}

		void cancel() {
			cancelled = true;
		}

		private void fire(String name, Object v) {
			// Copied into a local so the queued lambda uses the dialog as it was at this moment.
			StorageDataFectherDialog d = dlg;
			if (d != null)
				ui(() -> d.propertyChange(new PropertyChangeEvent(this, name, null, v)));
		}

		private void checkCancelled() {
			// Leaves the fetch callback by an exception, which stops further work for this
			// transfer.
			if (cancelled)
				throw new IllegalStateException("deep memory transfer cancelled");
		}

		@Override
		public void onStart(int onWaveFormNumber) {
			fire("ChlNum", onWaveFormNumber);
		}

		@Override
		public void onReceiveHead(int ch, int deepLen, ProtocolPackage pkg) {
			checkCancelled();
			// The buffer size comes from the header. Later slices are copied into it at their
			// startPos.
			data.put(ch, new short[deepLen]);
			for (ChannelDetail cd : pkg.getChannelDetails()) {
				if (cd.channel == ch)
					details.put(ch, cd);
			}
			// The sample rate is taken from the last header that carries a status.
			if (pkg.status_before_stop != null)
				sampleRate = pkg.status_before_stop.getSampleRate();
			fire("DataLen", deepLen);
		}

		@Override
		public void onReceive(int channel, int startPos, ByteBuffer bf) {
			checkCancelled();
			// 空的回复会让取数据的循环停不下来: 放弃这个通道
			if (!bf.hasRemaining())
				throw new IllegalStateException("empty deep memory reply");
			short[] d = data.get(channel);
			// 不能移动 bf 的位置: 取数据的循环按它的剩余字节数前进
			ShortBuffer sb = bf.duplicate().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
			// Trims the copy to the buffer's end. For example, with a length of 1000, a startPos
			// of 900 and 200 samples in the slice, only 100 are copied.
			int n = Math.max(0, Math.min(sb.remaining(), d.length - startPos));
			sb.get(d, startPos, n);
			fire("Progress", n);
		}

		@Override
		public void onChannelReceiveDone() {
			fire("ChlDone", null);
		}

		@Override
		public void onEnd() {
			ExtensionGroup_CM cm = Platform.getControlManager();
			try {
				// The transfer fails when it was cancelled or no channel header arrived. The "no
				// data" message is shown only when the user did not cancel.
				if (cancelled || data.isEmpty()) {
					fire("TransFail", null);
					if (!cancelled)
						UIEvent.fadeBy("Error.NoDM");
					return;
				}
				writeTable();
				fire("TransDone", null);
			} catch (IOException e) {
				e.printStackTrace();
				fire("TransFail", null);
				ui(() -> showError(dlg, e));
			} finally {
				// Runs on every path, including the early return, so the export button is
				// released.
				setFetching(cm, false);
			}
		}

		/** 写文本表格 */
		void writeTable() throws IOException {
			IScopeOptions so = scope.getScopeOptions();
			int n = data.size();
			int[] chs = new int[n];
			short[][] samples = new short[n][];
			double[] mvPerDiv = new double[n];
			double[] offDiv = new double[n];
			int rows = 0, i = 0;
			for (Map.Entry<Integer, short[]> e : data.entrySet()) {
				int ch = e.getKey();
				IScopeChannel sc = scope.getScopeChannels().get(ch);
				ChannelDetail cd = details.get(ch);
				// Uses the scale and offset the frame was taken with (from the header) when there
				// are some, and the channel's current settings otherwise.
				int scaleIdx = cd != null ? cd.before_stop_scale_index : sc.getScaleIndex();
				chs[i] = ch;
				samples[i] = e.getValue();
				mvPerDiv[i] = so.getVoltageForProbe(sc.getProbeIndex(), scaleIdx);
				// The current offset is in pixels, so it is divided by PIXELS_PER_DIV to get
				// divisions.
				offDiv[i] = cd != null ? cd.before_stop_offset : sc.getOffset() / (double) GDefine.PIXELS_PER_DIV;
				// The longest channel sets the row count. Shorter channels leave their cells
				// empty.
				rows = Math.max(rows, samples[i].length);
				i++;
			}
			// The file is written as UTF-8 through a 64 KiB buffer.
			try (Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(out), StandardCharsets.UTF_8),
					1 << 16)) {
				String model = Platform.getMachineSupport() == null ? null
						: Platform.getMachineSupport().getDeviceProductParam();
				w.write("#Model" + sep + (model == null ? "" : model) + "\n");
				w.write("#Sample rate(MSa/s)" + sep + number(sampleRate) + "\n");
				StringBuilder names = new StringBuilder("#Channel"), scales = new StringBuilder("#Scale(mV/div)"),
						offsets = new StringBuilder("#Offset(div)"), lens = new StringBuilder("#Samples"),
						head = new StringBuilder("Index");
				for (i = 0; i < n; i++) {
					String name = scope.getScopeChannels().get(chs[i]).getName();
					names.append(sep).append(name);
					scales.append(sep).append(number(mvPerDiv[i]));
					offsets.append(sep).append(number(offDiv[i]));
					lens.append(sep).append(samples[i].length);
					head.append(sep).append(name).append("(mV)");
				}
				w.write(names + "\n" + scales + "\n" + offsets + "\n" + lens + "\n" + head + "\n");
				StringBuilder sb = new StringBuilder(64);
				for (int r = 0; r < rows; r++) {
					sb.setLength(0);
					sb.append(r);
					for (i = 0; i < n; i++) {
						sb.append(sep);
						// For example, with CSV and a second channel shorter than the first, row 5
						// reads "5,12.5," with an empty last cell.
						if (r < samples[i].length)
							sb.append(number(toMillivolt(samples[i][r], offDiv[i], mvPerDiv[i])));
					}
					sb.append('\n');
					w.write(sb.toString());
				}
			}
		}
	}

	/** 16 位采样值换算为毫伏 */
	public static double toMillivolt(int sample, double offsetDiv, double mvPerDiv) {
		// For example, a sample of 6400 with a 0.5-division offset at 100 mV/div gives (1 − 0.5) ×
		// 100 = 50 mV.
		return (sample / (double) ADC_16BIT_PER_DIV - offsetDiv) * mvPerDiv;
	}

	private static String number(double v) {
		// Rounds half-even to six decimals and strips trailing zeros, in plain notation. For
		// example, 0.1234567 becomes "0.123457" and 100.0 becomes "100", not "1E+2".
		return BigDecimal.valueOf(v).setScale(6, java.math.RoundingMode.HALF_EVEN).stripTrailingZeros().toPlainString();
	}

	/*============ common ===================*/

	/**
	 * 文件选择对话框, 起始目录为上次用过的目录(ExtensionGroup_CM.openfilePath), 选定后记下目录. 存文件时补上所选格式的扩展名.
	 * 
	 * @param titleKey
	 *            对话框标题的语言键
	 * @return 选定的文件, 取消时为 null
	 */
	public static File chooseFile(Component parent, boolean save, String titleKey, FileNameExtensionFilter... filters) {
		ExtensionGroup_CM cm = Platform.getControlManager();
		// Without a control manager, JFileChooser starts in its own default folder.
		JFileChooser fc = new JFileChooser(cm == null ? null : cm.docManager.getOpenDir());
		// With "all files" off, one of the given filters is always active, so the extension test
		// below always has one to use.
		fc.setAcceptAllFileFilterUsed(false);
		for (FileNameExtensionFilter f : filters)
			fc.addChoosableFileFilter(f);
		fc.setFileFilter(filters[0]);
		try {
			// A missing language key throws a MissingResourceException, which is caught so the
			// dialog keeps its default title.
			fc.setDialogTitle(owon.vds.base.util.i18n.I18nProvider.bundle().getString(titleKey));
		} catch (RuntimeException e) {
			// 没有这个语言键时用缺省标题
		}
		int r = save ? fc.showSaveDialog(parent) : fc.showOpenDialog(parent);
		if (r != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null)
			return null;
		File f = fc.getSelectedFile();
		if (save && fc.getFileFilter() instanceof FileNameExtensionFilter) {
			FileNameExtensionFilter ff = (FileNameExtensionFilter) fc.getFileFilter();
			// For example, "wave" saved with the CSV filter becomes "wave.csv", and "wave.csv"
			// stays as it is.
			if (!ff.accept(f) || f.isDirectory())
				f = new File(f.getPath() + "." + ff.getExtensions()[0]);
		}
		if (cm != null)
			cm.docManager.setLastFile(f);
		return f;
	}

	private static String extensionOf(File f) {
		String n = f.getName();
		int i = n.lastIndexOf('.');
		// Lower-cased with Locale.ROOT, so "SHOT.PNG" gives "png" in every locale.
		return i < 0 ? "png" : n.substring(i + 1).toLowerCase(Locale.ROOT);
	}

	private static void showError(Component parent, Exception e) {
		JOptionPane.showMessageDialog(parent, e.getLocalizedMessage(), "", JOptionPane.ERROR_MESSAGE);
	}

	private static void ui(Runnable r) {
		// Runs at once on the event thread, and is queued to it from any other thread.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
}
