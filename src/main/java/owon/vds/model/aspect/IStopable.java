/*
 * Contract for the side that can pause and resume data reading around long operations, exposing
 * the blocker and runtime those operations use.
 */
package owon.vds.model.aspect;

import owon.vds.model.global.OperateBlocker;
import owon.vds.transmit.IRuntime;

/**
 * 可暂停/恢复数据读取的一方(长时间操作如自校正期间停止采集，结束后恢复)
 */
public interface IStopable {

	/** 长时间操作期间阻止用户操作 */
	OperateBlocker getOperateBlocker();

	/** 释放连接(正在采集时断开) */
	void releaseConnect();

	/** 恢复自动读取 */
	void resumeKeep();

	/** 开始(继续)读取数据 */
	void keepload();

	/** 现在能否进行与时间相关的操作 */
	boolean isTimeOperatable();

	IRuntime getIRuntime();
}
