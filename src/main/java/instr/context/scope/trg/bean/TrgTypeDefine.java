package instr.context.scope.trg.bean;

import java.util.stream.Stream;

/**
 * 触发类型。顺序不可改变：序号作为 SingleTrg.trgMode 保存。
 */
public enum TrgTypeDefine {
	Slope, Edge, Video, Pulse, Bus;

	public static final TrgTypeDefine[] VALUES = values();

	/**
	 * 按设备返回的 :TRIGger:SINGle:MODE 文本(EDGe, SLOPe, VIDeo, PULSe, ...)查找，忽略大小写；
	 * 总线触发以协议名(CAN, LIN)发送，也映射为 Bus。找不到时返回 null。
	 */
	public static final TrgTypeDefine findIgnoreCase(String txt) {
		if (txt == null) {
			return null;
		}
		String t = txt.trim().toUpperCase();
		if (t.equals("CAN") || t.equals("LIN")) {
			return Bus;
		}
		return Stream.of(VALUES).filter(d -> d.name().toUpperCase().equals(t)).findFirst().orElse(null);
	}

	public static TrgTypeDefine fromInt(int i) {
		return VALUES[i];
	}
}
