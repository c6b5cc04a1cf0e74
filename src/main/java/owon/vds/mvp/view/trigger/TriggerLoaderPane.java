package owon.vds.mvp.view.trigger;

import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.event.TriggerChangeEvent;
import instr.context.scope.trg.AbsTrigger;
import instr.context.scope.trg.ITriggerSet;
import instr.context.scope.trg.delegate.TriggerProvider;

import java.beans.PropertyChangeEvent;
import java.util.ResourceBundle;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.base.util.i18n.Localizable;
import owon.vds.uibase.pane.dock.widget.GroupPane;

/**
 * 触发面板中一种触发类型的参数组。
 * <p>
 * {@link #loadTrigger(int)} 按信源通道显示其触发的参数; {@link #submitTrigger()} 给出要设为当前触发的对象;
 * 参数改变时由本组提交对应的命令, 整体提交用 {@link #bodySend()}。
 */
public abstract class TriggerLoaderPane extends GroupPane implements Localizable, TriggerProvider {
	private final TriggerPane trp;
	private int channel;

	public TriggerLoaderPane(TriggerPane trp) {
		this.trp = trp;
		this.channel = trp.getTriggerControl().getSingleTrgChannel();
	}

	/** 载入信源通道 chl 的触发参数 */
	public abstract void loadTrigger(int chl);

	/** 本组的触发, 用于设为当前触发 */
	@Override
	public abstract AbsTrigger submitTrigger();

	@Override
	public abstract AbsTrigger getTrigger();

	protected abstract void addListeners();

	/** 提交整个触发设置 */
	@Override
	public abstract void bodySend();

	/** 示波器属性变化(触发电平、通道档位等) */
	public abstract void fireProperty(PropertyChangeEvent evt);

	/** 触发设置被别处改变(扫描方式等) */
	protected abstract void onSweepChange(TriggerChangeEvent event);

	@Override
	public abstract void localize(ResourceBundle rb);

	/** 提交释抑时间 */
	@Override
	public void submitHoldOff() {
		getTriggerControl().doSubmitHoldoff();
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int chl) {
		this.channel = chl;
	}

	public TriggerPane getTriggerPane() {
		return trp;
	}

	public ITriggerSet getTriggerSet() {
		return getTriggerControl().getSingleTriggerSet();
	}

	public IScopeTrigger getTriggerControl() {
		return trp.getTriggerControl();
	}

	/** 信源是外触发时为true */
	public boolean isExtChannel() {
		return getTriggerControl().isExtTrg(channel);
	}

	/** 信源通道; 外触发时为null */
	public IScopeChannel getScopeChannel() {
		return isExtChannel() ? null : trp.getChannel(channel);
	}

	/** 可点击的数值文本: 加下划线 */
	protected static String underline(String txt) {
		return "<html><font><u>" + txt + "</u></font></html>";
	}

	public void localizeSelf() {
		localize(I18nProvider.bundle());
	}
}
