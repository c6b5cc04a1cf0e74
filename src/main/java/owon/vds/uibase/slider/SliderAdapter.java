/*
 * Implements actionOff, onDispose, on50percent and valueChanged as empty methods, so a subclass
 * overrides only the ones it needs.
 */
package owon.vds.uibase.slider;

/**
 * SliderDelegate 的适配器: 各回调默认不做任何事, 子类只覆盖关心的回调。
 */
public abstract class SliderAdapter implements SliderDelegate {

	public SliderAdapter() {
	}

	@Override
	public void actionOff() {
	}

	@Override
	public void onDispose() {
	}

	@Override
	public void on50percent() {
	}

	@Override
	public void valueChanged(int oldV, int newV) {
	}
}
