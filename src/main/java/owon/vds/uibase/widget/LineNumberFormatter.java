/*
 * Formats an integer spinner field. Edits are filtered to digits with an optional leading minus.
 * Committed text is parsed as a long, cast to the type of the model's current value and checked
 * against the model's bounds. The filter keeps out only wrong characters; range and overflow are
 * checked only when the text is committed.
 */
package owon.vds.uibase.widget;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * 整数微调框的格式器: 只允许输入数字(下限为负时允许前导"-"),
 * 数值须在模型的上下限之内; 返回值的类型与模型当前值一致(Integer/Long...)。
 */
public class LineNumberFormatter extends JFormattedTextField.AbstractFormatter {
	private final SpinnerNumberModel model;
	private final DocumentFilter filter = new DigitFilter();

	public LineNumberFormatter(SpinnerNumberModel model) {
		this.model = model;
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		// Empty text or a lone minus fails parseLong, so a cleared field never commits.
		String s = text == null ? "" : text.trim();
		long v;
		try {
			v = Long.parseLong(s);
		} catch (NumberFormatException e) {
			throw new ParseException("not an integer: " + s, 0);
		}
		Object value = toModelType(v);
		@SuppressWarnings("unchecked")
		Comparable<Object> min = (Comparable<Object>) model.getMinimum();
		@SuppressWarnings("unchecked")
		Comparable<Object> max = (Comparable<Object>) model.getMaximum();
		// Each bound is compared with v cast to that bound's own type, so bounds 1..525 refuse
		// "600". The last test catches narrowing: with an Integer value, 3000000000 wraps in the
		// cast, its long value differs from v, and the text is refused.
		if ((min != null && min.compareTo(toType(v, min)) > 0) || (max != null && max.compareTo(toType(v, max)) < 0)
				|| ((Number) value).longValue() != v)
			throw new ParseException("out of range: " + s, 0);
		return value;
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		if (value == null)
			return "";
		if (!(value instanceof Number))
			throw new ParseException("not a number: " + value, 0);
		return String.valueOf(((Number) value).longValue());
	}

	@Override
	protected DocumentFilter getDocumentFilter() {
		return filter;
	}

	private Object toModelType(long v) {
		Number cur = model.getNumber();
		return toType(v, cur);
	}

	private static Object toType(long v, Object like) {
		if (like instanceof Long)
			return Long.valueOf(v);
		if (like instanceof Short)
			return Short.valueOf((short) v);
		if (like instanceof Byte)
			return Byte.valueOf((byte) v);
		if (like instanceof Double)
			return Double.valueOf(v);
		if (like instanceof Float)
			return Float.valueOf(v);
		return Integer.valueOf((int) v);
	}

	private boolean allowsNegative() {
		Comparable<?> min = model.getMinimum();
		// With no minimum, negatives are allowed; a minimum of -5 permits a leading minus and a
		// minimum of 0 does not.
		return min == null || ((Number) min).doubleValue() < 0;
	}

	/** 过滤掉非数字的输入 */
	private class DigitFilter extends DocumentFilter {
		@Override
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
				throws BadLocationException {
			replace(fb, offset, 0, string, attr);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
				throws BadLocationException {
			String old = fb.getDocument().getText(0, fb.getDocument().getLength());
			// The check runs on the whole text the edit would produce, so pasting "1-2" is refused
			// outright; a null text is a pure deletion.
			String all = old.substring(0, offset) + (text == null ? "" : text) + old.substring(offset + length);
			if (isAcceptable(all))
				fb.replace(offset, length, text, attrs);
		}

		private boolean isAcceptable(String s) {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '-' && i == 0 && allowsNegative())
					continue;
				if (c < '0' || c > '9')
					return false;
			}
			return true;
		}
	}
}
