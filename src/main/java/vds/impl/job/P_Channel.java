package vds.impl.job;

/**
 * 通道设置包(MCH + 通道 + 模式码 + 值)的模式：零点位置(值为 int)，电压档(值为 byte)。
 */
enum P_Channel {
	POS0('z'), VB('v');

	public final byte code;

	P_Channel(char code) {
		this.code = (byte) code;
	}
}
