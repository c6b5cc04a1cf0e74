/*
 * Gives access to the instrument's two parts: the oscilloscope state through getScope and the
 * signal generator state through getFGen.
 */
package instr.context;

import instr.context.fgen.IFGen;
import instr.context.scope.IScope;

/**
 * 有些操作不需要在API请求后立即获得请求的结果,只需要应用请求的结果,所以返回值会是void类型,如api.fgen.apply
 * 有些操作需要立即获得请求的结果,同时更新当前内存里的结果,如api.getWaveform,多个特别请求除外,如api.getScopeDecodeStates 有些操作会立即返回
 * [xxx] 类型的结果并更新内存,如api.getScopeTrigger
 * 有些是特别的异步处理和只需要响应结果,不再更新内存,如api.getScopeDecodeStates,可通过返回值异步获得
 */
public interface InstrumentContext {

	IScope getScope();

	IFGen getFGen();
}
