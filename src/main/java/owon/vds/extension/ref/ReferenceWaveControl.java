/*
 * Connects the model's reference settings to preferences, files and the scope. onLoad restores the
 * selections and Rn flags, and onPersist writes them back. The save and load methods move data
 * between the source, the Rn slots and files. A channel source goes through fetch, which asks
 * ControlApps for the data, collects it in the temporary reference data, and runs the next step
 * from onEnd only if a block was accepted. An Rn source is copied directly. Each change to an Rn
 * ends in updateReference, which notifies listeners and repaints on the Swing thread.
 */
package owon.vds.extension.ref;

import instr.context.scope.IScope;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import owon.vds.base.util.Pref;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionContract;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.out.ExportWaveControl;
import owon.vds.model.aspect.UIContract;
import owon.vds.model.global.ControlApps;
import owon.vds.model.reference.ReferenceWaveData;
import owon.vds.model.reference.ReferenceWaveFetchCallback;
import owon.vds.model.reference.ReferenceWaveForm;
import owon.vds.model.reference.ReferenceWaveModel;
import owon.vds.mvp.UIEvent;

/**
 * 参考波形: 把源(通道或另一个 Rn)存到 R1…Rn 或文件, 从文件调出到 Rn; Rn 的显示、位置和档位在 {@link ReferenceWaveForm} 中.
 * <p>
 * 通道的数据由示波器给出({@link ControlApps#fetchReference}), 先收在临时的参考数据中. 存入的 Rn 同时写到
 * reference/Rn.ref, 启动时按保存的有效标志重新载入.
 * <p>
 * 设置项: "Reference.valid"(各 Rn 是否有数据, 如 "1,0,0,0")、"Reference.display"(各 Rn 是否显示)、"Reference.source"、
 * "Reference.saveToRn"、"Reference.loadToRn"、"Reference.displayRn"(选择框的序号).
 */
public class ReferenceWaveControl implements ExtensionContract.ExtMVP {
	public static final String KEY_VALID = "Reference.valid";
	public static final String KEY_DISPLAY = "Reference.display";
	public static final String KEY_SOURCE = "Reference.source";
	public static final String KEY_SAVE_TO = "Reference.saveToRn";
	public static final String KEY_LOAD_TO = "Reference.loadToRn";
	public static final String KEY_DISPLAY_RN = "Reference.displayRn";
	/** 参考波形文件的扩展名, 与 reference/ 中的 Rn.ref 相同 */
	public static final String EXTENSION = "ref";
	/** Rn 的内部文件所在目录(与 ReferenceWaveForm 相同) */
	public static final String REF_FOLDER = "reference/";

	/** 示波器给出的参考数据至少有 500 字节的头 */
	private static final int MIN_REF_LEN = 500;

	private final ExtensionGroup_CM cm;
	/**
	 * Null until onBindUI; updateReference skips the repaint while it is null.
	 */
	private UIContract.UIContext vc;

	public ReferenceWaveControl(ExtensionGroup_CM cm) {
		this.cm = cm;
	}

	/**
	 * Looked up from the model on every call rather than kept in a field.
	 */
	private ReferenceWaveForm rwf() {
		ReferenceWaveModel rwm = cm.getReferenceWaveModel();
		return rwm.getReferenceWaveForm();
	}

	@Override
	public void onLoad(Pref p, Engine_DH engine, boolean factory) {
		ReferenceWaveForm rwf = rwf();
		List<ReferenceWaveData> list = rwf.getReferenceWaveDataList();
		int n = list.size();
		int sources = rwf.getReferenceSourceList().size();
		// restrict turns any out-of-range saved index into 0; for example source 7 with 6 sources
		// becomes 0.
		rwf.setSource(factory ? 0 : restrict(p.loadInt(KEY_SOURCE), sources));
		rwf.setSaveToRn(factory ? 0 : restrict(p.loadInt(KEY_SAVE_TO), n));
		rwf.setLoadToRn(factory ? 0 : restrict(p.loadInt(KEY_LOAD_TO), n));
		rwf.setDisplayRn(factory ? 0 : restrict(p.loadInt(KEY_DISPLAY_RN), n));
		// With factory the property is null, so flags returns all zeros and no Rn is loaded.
		int[] valid = flags(factory ? null : p.getProperty(KEY_VALID), n);
		int[] display = flags(factory ? null : p.getProperty(KEY_DISPLAY), n);
		LinkedList<Integer> validList = new LinkedList<>();
		for (int i = 0; i < n; i++) {
			validList.add(valid[i]);
			// Display is cleared first, so no Rn is shown before its data has been loaded.
			list.get(i).setDisplay(false);
		}
		// 出厂设置不删除已存的参考波形, 只是不显示
		rwf.loadInnerToRn(validList);
		for (int i = 0; i < n; i++) {
			// Display is set only for an Rn that is valid after loadInnerToRn, whatever its saved
			// display flag says.
			ReferenceWaveData rwd = list.get(i);
			rwd.setDisplay(rwd.isValid() && display[i] == 1);
		}
	}

	@Override
	public void onPersist(Pref p) {
		ReferenceWaveForm rwf = rwf();
		StringBuilder valid = new StringBuilder(), display = new StringBuilder();
		for (ReferenceWaveData rwd : rwf.getReferenceWaveDataList()) {
			// A comma goes before every entry but the first, giving "1,0,0,0" for four Rn, which
			// is the form flags reads back.
			if (valid.length() > 0) {
				valid.append(',');
				display.append(',');
			}
			valid.append(rwd.isValid() ? 1 : 0);
			display.append(rwd.isDisplay() ? 1 : 0);
		}
		p.setProperty(KEY_VALID, valid.toString());
		p.setProperty(KEY_DISPLAY, display.toString());
		p.persistInt(KEY_SOURCE, rwf.getSource());
		p.persistInt(KEY_SAVE_TO, rwf.getSaveToRn());
		p.persistInt(KEY_LOAD_TO, rwf.getLoadToRn());
		p.persistInt(KEY_DISPLAY_RN, rwf.getDisplayRn());
	}

	@Override
	public void onBindUI(UIContract.UIContext vc, Engine_DH engine) {
		this.vc = vc;
	}

	/** 源是打开的通道, 或是有数据的 Rn */
	public boolean isReferenceSourceOn() {
		ReferenceWaveForm rwf = rwf();
		IScope scope = cm.getScope();
		int src = rwf.getSource();
		if (rwf.isChannelSource())
			return scope.getScopeChannels().get(src).isDisplay();
		// Sources after the channels are Rn slots; for example with 4 channels, source 5 gives
		// index 1 (R2). Out-of-range indexes count as off.
		int rn = src - scope.getScopeChannels().getChannels().size();
		List<ReferenceWaveData> list = rwf.getReferenceWaveDataList();
		return rn >= 0 && rn < list.size() && list.get(rn).isValid();
	}

	/** 把源存到所选的 Rn(通道的数据向示波器取) */
	public void saveToRn(ControlApps ca) {
		ReferenceWaveForm rwf = rwf();
		if (rwf.isChannelSource()) {
			// This runs on the thread that delivers the fetch callbacks; updateReference moves the
			// UI work to the Swing thread.
			fetch(ca, () -> {
				if (rwf.saveDataToRn())
					updateReference();
			});
		} else {
			if (rwf.saveRnToRn()) {
				// Runs only after a successful copy.
				rwf.saveRnToInner();
				updateReference();
			}
		}
	}

	/** 选择文件, 把源存入 */
	public void saveToFile(JFrame frame, ControlApps ca) {
		File f = ExportWaveControl.chooseFile(frame, true, "M.Reference.SaveToFile", filter());
		// A null result means no file was chosen.
		if (f == null)
			return;
		saveToFile(f, ca);
	}

	/** 把源存入文件(通道的数据向示波器取), 写不成时提示 */
	public void saveToFile(File f, ControlApps ca) {
		ReferenceWaveForm rwf = rwf();
		if (rwf.isChannelSource()) {
			fetch(ca, () -> {
				if (!rwf.saveDataToFile(f))
					UIEvent.fadeBy("M.Reference.SaveFileFail");
			});
		} else if (!rwf.saveRnToFile(f)) {
			UIEvent.fadeBy("M.Reference.SaveFileFail");
		}
	}

	/**
	 * 选择参考波形文件, 调出到所选的 Rn.
	 * 
	 * @return 文件不是参考波形文件时为 false(取消选择不算失败)
	 */
	public boolean loadFileToRn(JFrame frame) {
		File f = ExportWaveControl.chooseFile(frame, false, "M.Reference.RecallFileTo", filter());
		if (f == null)
			return true;
		return loadFileToRn(f);
	}

	/** 把参考波形文件调出到所选的 Rn, 并存为它的内部文件 */
	public boolean loadFileToRn(File f) {
		ReferenceWaveForm rwf = rwf();
		// Files shorter than 521 bytes are rejected before the model parses them.
		if (!f.isFile() || f.length() < 21 + MIN_REF_LEN || !rwf.loadFileToRn(f))
			return false;
		// The data went to the Rn chosen by getLoadToRn.
		ReferenceWaveData rwd = rwf.getReferenceWaveDataList().get(rwf.getLoadToRn());
		rwd.copyToFile(rwf.getReferenceWaveFile());
		// Writes reference/<name>.ref, a path relative to the working directory, so onLoad can
		// reload this Rn after a restart.
		rwf.getReferenceWaveFile().write(new File(REF_FOLDER + rwd.getName() + "." + EXTENSION));
		updateReference();
		return true;
	}

	/**
	 * 向示波器取源通道的参考数据, 放入临时参考数据, 然后执行 then(在取数据的线程中).
	 */
	private void fetch(ControlApps ca, Runnable then) {
		ReferenceWaveForm rwf = rwf();
		int ch = rwf.getSource();
		ReferenceWaveData tmp = rwf.getReferenceWaveData();
		ca.fetchReference(cm.getScope(), ch, new ReferenceWaveFetchCallback() {
			// Becomes true once a block passes the size check.
			private boolean received;

			@Override
			public void onStart(int onWaveFormNumber) {
			}

			@Override
			public void onReceive(int channel, int startPos, ByteBuffer buf) {
				// Blocks of 500 bytes or less hold no samples beyond the header and are ignored.
				if (buf.remaining() <= MIN_REF_LEN)
					return;
				byte[] b = new byte[buf.remaining()];
				// Copies through a duplicate, so the buffer given by the scope keeps its position.
				buf.duplicate().get(b);
				tmp.receive(b);
				received = true;
			}

			@Override
			public void onEnd() {
				// If no block was accepted, the no-data message is shown and then is never run.
				if (received)
					then.run();
				else
					UIEvent.fadeBy("M.Reference.NoData");
			}
		});
	}

	/** 参考波形变了: 存储页和图表更新(在界面线程) */
	private void updateReference() {
		SwingUtilities.invokeLater(() -> {
			// PropertyChangeSupport still fires when both values are null, so listeners always
			// hear this event.
			cm.pcs.firePropertyChange("UPDATE_REFERENCE", null, null);
			if (vc != null)
				vc.re_paint();
		});
	}

	private static FileNameExtensionFilter filter() {
		return new FileNameExtensionFilter("Reference (*." + EXTENSION + ")", EXTENSION);
	}

	private static int restrict(int v, int size) {
		// Negative values and values of size or more map to 0.
		return v < 0 || v >= size ? 0 : v;
	}

	/** "1,0,1,0" 形式的标志, 缺少的为 0 */
	private static int[] flags(String s, int n) {
		int[] r = new int[n];
		if (s == null)
			return r;
		String[] a = s.split(",");
		// Stops at n or at the number of parts. Only an exact "1" after trimming counts. For
		// example "1, 1,x" with n 4 gives 1,1,0,0.
		for (int i = 0; i < n && i < a.length; i++) {
			r[i] = a[i].trim().equals("1") ? 1 : 0;
		}
		return r;
	}
}
