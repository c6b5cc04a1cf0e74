/*
 * Builds every page of the docked window once, in the constructor, and keeps them by content ID in
 * creation order, with a separate ordered list of the IDs shown in the main menu. Subclasses
 * supply the trigger, display and utility pages. Those factory methods run from this constructor,
 * before any subclass field initialiser has run, so they cannot rely on subclass fields.
 */
package owon.vds.mvp.page.function;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.page.TriggerPage;
import owon.vds.mvp.page.acquire.AcquirePage;
import owon.vds.mvp.page.channel.ChannelPage;
import owon.vds.mvp.page.decode.DecodePage;
import owon.vds.mvp.page.display.DisplayPage;
import owon.vds.mvp.page.fgen.FGenPage;
import owon.vds.mvp.page.marker.CursorPage;
import owon.vds.mvp.page.math.MathPage;
import owon.vds.mvp.page.measure.MeasurePage;
import owon.vds.mvp.page.save.SavePage;

/**
 * 停靠窗口的全部页面, 按标识(即标题的资源关键字)查找。
 * <p>
 * 主菜单列出: 触发、通道、采样、解码、信号发生器(机型带F时)、测量、数学、光标、存储、显示、辅助功能;
 * 机器网络和Wifi设置页从辅助功能页进入。触发、辅助功能和显示三页由子类按机型创建。
 */
public abstract class PageManager {
	protected final ExtensionGroup_CM cm;
	/**
	 * Insertion order is kept; a second page with the same ID replaces the first in the map but
	 * adds its ID to the menu again.
	 */
	private final Map<String, IContentPage> pages = new LinkedHashMap<>();
	private final List<String> menu = new ArrayList<>();

	public PageManager(ExtensionGroup_CM cm) {
		this.cm = cm;
		// Reachable by ID but not listed in the menu.
		add(new HomePage(cm), false);
		add(createTriggerPage(cm), true);
		add(new ChannelPage(cm), true);
		add(new AcquirePage(cm), true);
		add(new DecodePage(cm), true);
		// Without function generator support the page is neither created nor listed.
		if (cm.isFgenSupport())
			add(new FGenPage(cm), true);
		add(new MeasurePage(cm), true);
		add(new MathPage(cm), true);
		add(new CursorPage(cm), true);
		add(new SavePage(cm), true);
		add(createDisplayPage(cm), true);
		add(createUtilityPage(cm), true);
		add(new MachineNetPage(cm), false);
		add(new WifiSetupPage(cm), false);
	}

	private void add(IContentPage page, boolean inMenu) {
		pages.put(page.getContentID(), page);
		if (inMenu)
			menu.add(page.getContentID());
	}

	protected abstract TriggerPage createTriggerPage(ExtensionGroup_CM cm);

	protected abstract UtilityPage createUtilityPage(ExtensionGroup_CM cm);

	protected abstract DisplayPage createDisplayPage(ExtensionGroup_CM cm);

	/** @return 标识为id的页面, 没有时为null */
	public IContentPage getContentPage(String id) {
		// A null ID gives null without a lookup.
		return id == null ? null : pages.get(id);
	}

	/** 主菜单上列出的页面标识, 按显示顺序 */
	public List<String> getMenuContentIDs() {
		// The list itself is returned, so changes made by a caller change the menu order.
		return menu;
	}

	public Engine_DH getDataHouse() {
		return cm.getDataHouse();
	}

	public ExtensionGroup_CM getControlManager() {
		return cm;
	}
}
