package vds.impl.job;

/**
 * 触发设置包(MTR + 模式 + 通道 + 类型码 + 项)的触发类型码。
 */
enum P_TrgMode {
	edge('e'), slope('s'), video('v'), pulse('p');

	public final byte code;

	P_TrgMode(char code) {
		this.code = (byte) code;
	}
}
