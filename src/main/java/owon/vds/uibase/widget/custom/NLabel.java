/*
 * Adds nothing to CLabel; only the type marks the label as one that is not localized.
 */
package owon.vds.uibase.widget.custom;

/**
 * 不参与本地化的标签: 显示的是数值或设备给出的原始文本(如MAC地址), 不随语言切换改变。
 */
public class NLabel extends CLabel {

	public NLabel() {
		super();
	}

	public NLabel(String text) {
		super(text);
	}
}
