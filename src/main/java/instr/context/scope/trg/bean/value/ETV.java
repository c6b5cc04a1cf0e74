/*
 * An EnumNValue time whose stage and value are kept legal by a TimeEnumDelegate. set converts the
 * pair to a raw count, clamps it to the delegate's range and splits it back into stage and value.
 * increase and decrease step through the delegate's stages by its current step size.
 */
package instr.context.scope.trg.bean.value;

import instr.context.scope.trg.EnumNValue;

/**
 * 带时间代理的 (枚举, 数值)：写入时换算到合法的档和数值，文本由代理给出。
 */
public class ETV extends EnumNValue {

	private final transient TimeEnumDelegate delegate;

	public ETV(TimeEnumDelegate delegate, int en, int v) {
		this.delegate = delegate;
		set(en, v);
	}

	/** 写入 (档, 数值)：越界的档取边界档，总值限制在代理的范围内并取到该档的分辨率 */
	public void set(int en, int v) {
		if (en < 0) {
			en = 0;
		} else if (en >= delegate.getStageCount()) {
			en = delegate.getStageCount() - 1;
		}
		// Going through raw accepts a value too large for its stage: stage 0 with value 1500
		// becomes raw 1500, which fromInt files as stage 1, value 150.
		long raw = delegate.restrictRaw(delegate.toRaw(en, v));
		delegate.fromInt((int) raw, this);
	}

	public TimeEnumDelegate getDelegate() {
		return delegate;
	}

	/** 发给设备的文本(含空格，如 "1.5 us") */
	public String toDataString() {
		return delegate.value(enumPart()).toDataString(valuePart());
	}

	/** 按代理当前步数增大，返回是否有变化 */
	public boolean increase() {
		return apply(delegate.value(enumPart()).getNext(valuePart(), delegate.getStep()));
	}

	/** 按代理当前步数减小，返回是否有变化 */
	public boolean decrease() {
		return apply(delegate.value(enumPart()).getPrevious(valuePart(), delegate.getStep()));
	}

	private boolean apply(EnumNValue env) {
		if (env.equals(this)) {
			return false;
		}
		setEnumNValue(env.enumPart(), env.valuePart());
		return true;
	}

	@Override
	public String toString() {
		return delegate.value(enumPart()).toString(valuePart());
	}
}
