package instr.context.scope;

/**
 * Builds the text labels shown on screen for the current scope state.
 */
public interface IScopeRepresenter {

	/** Returns the label of the deep memory */
	public String getDeepLabel();

	/**
	 * Returns the label of <b>HorizontalTriggerPosition</b>
	 */
	public String getHorizontalTriggerLabel();

	public String getZoomHorizontalTriggerLabel();

	/**
	 * Returns the label of <b>current timebase</b>
	 */
	public String getTimebaseLabel();

	/** Returns the label of <b>sample rate</b> */
	String getCurrentSampleRate_Text();

	/**
	 * 生成指定通道的指定竖向标签
	 * 
	 * @param channel_idx
	 *            通道索引
	 * @param offsetDiv
	 *            用格子表示的值偏移 offset
	 */
	public String getValueLabelFor(int channel_idx, double offsetDiv);

	/**
	 * Same as the index overload, but takes the channel object directly.
	 */
	public String getValueLabelFor(IScopeChannel channel, double offsetDiv);

	/** 竖向的 div 数转换为像素 */
	public int getPixelForVerticalDiv(double vdiv);

}
