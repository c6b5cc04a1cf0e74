/*
 * Holds the display settings (line or dot drawing, grid brightness, persistence mode), reads them
 * from Pref with each value forced into range, and passes changes on to the paint context, the
 * event bus, the main window and the persistence display. Changes to what is drawn either clear
 * persistence through cm's reset runnable and redraw, or fire "PERSISTENCE" on cm.pcs. persist
 * writes only the line-link and grid brightness keys.
 */
package owon.vds.extension.other;

import java.awt.Color;

import owon.vds.base.util.Pref;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import owon.vds.extension.dpo.PersistentDisplay;
import owon.vds.mvp.MainWindowView;
import owon.vds.mvp.UIEvent;

import vds.impl.scope.EventBusUtil;

/**
 * 显示设置: 显示类型(矢量/点)、余辉模式、网格亮度。
 * <p>
 * 设置项: "Display.linelink"(矢量显示, 缺省true)、"Display.gridBrightness"(0~100, 缺省50)、
 * "Display.persistence"(余辉模式序号, 见 {@link PersistentDisplay#MODES}, 由余辉显示自己保存)。
 */
public class DisplayControl {
	public static final String KEY_LINELINK = "Display.linelink";
	public static final String KEY_GRID_BRIGHTNESS = "Display.gridBrightness";
	public static final String KEY_PERSISTENCE = "Display.persistence";
	public static final int DEFAULT_GRID_BRIGHTNESS = 50;

	/** true: 相邻采样点连线(矢量); false: 只画点 */
	public boolean linelink = true;
	private int gridBrightness = DEFAULT_GRID_BRIGHTNESS;
	private int persistence;

	private ExtensionGroup_CM cm;

	public DisplayControl(Pref p, ExtensionGroup_CM cm) {
		this.cm = cm;
		load(p);
	}

	public void load(Pref p) {
		// A missing key counts as true, so only an explicitly stored false turns vector drawing
		// off.
		linelink = p.getProperty(KEY_LINELINK) == null || p.loadBoolean(KEY_LINELINK);
		// A stored value outside 0..100 is clamped, so 150 loads as 100.
		gridBrightness = p.getProperty(KEY_GRID_BRIGHTNESS) == null ? DEFAULT_GRID_BRIGHTNESS
				: restrict(p.loadInt(KEY_GRID_BRIGHTNESS), 0, 100);
		// The index is clamped to a valid position in PersistentDisplay.MODES whatever loadInt
		// returns.
		persistence = restrict(p.loadInt(KEY_PERSISTENCE), 0, PersistentDisplay.MODES.length - 1);
	}

	public void persist(Pref p) {
		p.persistBoolean(KEY_LINELINK, linelink);
		p.persistInt(KEY_GRID_BRIGHTNESS, gridBrightness);
	}

	/** 恢复出厂设置: 载入出厂值并立即应用到画面和余辉显示 */
	public void loadFactorySet(Pref p) {
		load(p);
		applyGridColor();
		// With a null old value, PropertyChangeSupport always delivers the event, even when the
		// mode did not change.
		cm.pcs.firePropertyChange("PERSISTENCE", null, persistence);
		cm.getResetPersistenceRunnable().run();
	}

	/** 网格颜色: 亮度0~100对应的灰色 */
	public Color getGridColor() {
		// Maps 0..100 linearly onto grey 40..255 with integer division: 0 gives 40, 50 gives 40 +
		// 10750/100 = 147, and 100 gives 255.
		int v = 40 + gridBrightness * 215 / 100;
		return new Color(v, v, v);
	}

	public int getGridBrightness() {
		return gridBrightness;
	}

	public void setGridBrightness(int brightness) {
		gridBrightness = restrict(brightness, 0, 100);
		applyGridColor();
	}

	public boolean isLineLink() {
		return linelink;
	}

	/** 切换矢量/点显示, 清除余辉后重画 */
	public void setLineLink(boolean b) {
		linelink = b;
		// Persistence is cleared before the redraw so that trails drawn in the old style do not
		// remain.
		cm.getResetPersistenceRunnable().run();
		updateShow();
	}

	public int getPersistence() {
		return persistence;
	}

	/** 选择余辉模式(序号见 {@link PersistentDisplay#MODES}), 通知余辉显示 */
	public void setPersistence(int idx) {
		int old = persistence;
		persistence = restrict(idx, 0, PersistentDisplay.MODES.length - 1);
		// PropertyChangeSupport drops the event when old and new are equal, so choosing the
		// current mode again notifies nobody.
		cm.pcs.firePropertyChange("PERSISTENCE", old, persistence);
	}

	/** 清除余辉 */
	public void clearPersistence() {
		cm.getResetPersistenceRunnable().run();
		updateShow();
	}

	private void applyGridColor() {
		// With no paint context, only the colour update is skipped; the event and the redraw still
		// happen.
		if (cm.paintContext != null)
			cm.paintContext.setGridColor(getGridColor());
		EventBusUtil.defaultPost(new UIEvent(UIEvent.UIEventType.UPDATE_GRID_COLOR));
		updateShow();
	}

	private void updateShow() {
		MainWindowView mw = Platform.getMainWindow();
		if (mw != null)
			mw.updateShow();
	}

	private static int restrict(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}
}
