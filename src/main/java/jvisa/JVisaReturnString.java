package jvisa;

/**
 * 读取结果的容器：JVisaInstrument.read 把设备的应答文本(去掉结束符)放进 returnString。
 */
public class JVisaReturnString {

	/**
	 * Null until the first read, and each read replaces it.
	 */
	public String returnString;

}
