/*
 * Video trigger holding three settings: a standard index into MODULES, a sync index into SYNCS,
 * and a line number kept between 1 and the line count of the current standard. Device text is
 * parsed through TriggerRules.indexOf, and unknown text leaves the setting unchanged. Indexes out
 * of range fall back to 0. Settings are stored under prefix + "VIDeo".
 */
package instr.context.scope.trg;

import instr.context.scope.trg.bean.TrgTypeDefine;

import owon.vds.base.util.Pref;

/**
 * 视频触发：制式(module)，同步方式(sync)，行号(sync 为指定行时使用)。
 */
public class VideoTrigger extends AbsTrigger {

	/** 制式：0 NTSC，1 PAL，2 SECAM */
	public static final String[] MODULES = { "NTSC", "PAL", "SECam" };
	/** 各制式的行数 */
	public static final int[] LINES = { 525, 625, 625 };
	/** 同步：0 所有行，1 所有场，2 奇数场，3 偶数场，4 指定行 */
	public static final String[] SYNCS = { "LINE", "FIELd", "ODD", "EVEN", "LNUM" };
	public static final int SYNC_LINE_NUMBER = 4;

	private int module = 0;
	private int sync = 0;
	private int lineNumber = 1;

	public VideoTrigger() {
		super(TrgTypeDefine.Video);
	}

	@Override
	public String getName() {
		return "VIDeo";
	}

	public int getModule() {
		return module;
	}

	/** 越界的制式取 0；行号按新制式的行数限制 */
	public void setModule(int module) {
		this.module = module < 0 || module >= MODULES.length ? 0 : module;
		setLineNumber(lineNumber);
	}

	/** 设备的制式文本 */
	public String getMod() {
		return MODULES[module];
	}

	/** 解析设备返回的制式文本(忽略大小写)，其他文本不改变设置 */
	public void setMod(String text) {
		int i = TriggerRules.indexOf(MODULES, text);
		if (i >= 0) {
			setModule(i);
		}
	}

	public int getSync() {
		return sync;
	}

	/** 越界的同步方式取 0 */
	public void setSync(int sync) {
		this.sync = sync < 0 || sync >= SYNCS.length ? 0 : sync;
	}

	/** 解析设备返回的同步文本(忽略大小写)，其他文本不改变设置 */
	public void setSync(String text) {
		int i = TriggerRules.indexOf(SYNCS, text);
		if (i >= 0) {
			setSync(i);
		}
	}

	/** 设备的同步文本 */
	public String getSyncText() {
		return SYNCS[sync];
	}

	public int getLineNumber() {
		return lineNumber;
	}

	/** 行号限制在 1..当前制式的行数 */
	public void setLineNumber(int lineNumber) {
		int max = LINES[module];
		if (lineNumber < 1) {
			lineNumber = 1;
		} else if (lineNumber > max) {
			lineNumber = max;
		}
		this.lineNumber = lineNumber;
	}

	@Override
	public void nextStatus() {
		// Cycles through the five sync modes, wrapping from LNUM (4) back to LINE (0).
		setSync((sync + 1) % SYNCS.length);
	}

	@Override
	public void loadProperties(String prefix, Pref p) {
		String txt = getName();
		// The standard must be loaded before the line number, because setLineNumber clamps against
		// LINES[module]; a saved 600 loaded while the standard is still NTSC would be cut to 525.
		setModule(p.loadInt(prefix + txt + ".module"));
		setSync(p.loadInt(prefix + txt + ".sync"));
		setLineNumber(p.loadInt(prefix + txt + ".lineNumber"));
	}

	@Override
	public void persistProperties(String prefix, Pref p) {
		String txt = getName();
		p.persistInt(prefix + txt + ".module", module);
		p.persistInt(prefix + txt + ".sync", sync);
		p.persistInt(prefix + txt + ".lineNumber", lineNumber);
	}
}
