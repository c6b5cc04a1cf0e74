package owon.vds.uibase.slider;

/**
 * 滑块窗口的回调。
 */
public interface SliderDelegate {
	/** 一次调节动作结束(松开鼠标或按键) */
	void actionOff();

	/** 滑块窗口关闭 */
	void onDispose();

	/** 点击了"50%"按钮 */
	void on50percent();

	/** 滑块值改变: 值从上(0)向下(2*halfRange)计 */
	void valueChanged(int oldV, int newV);
}
