/*
 * An ETV typed for hold-off time, built with a HoldoffDelegate.
 */
package instr.context.scope.trg.bean.value;

/**
 * 触发释抑时间：100ns ~ 10s，最小单位 100ns。
 */
public class ETV_Holdoff extends ETV {

	public ETV_Holdoff(HoldoffDelegate delegate, int en, int v) {
		super(delegate, en, v);
	}
}
