/*
 * Base for protocol-level operations on a device: autoset, pushing the current settings to it, and
 * deep-memory handling left to subclasses. The shared OperateBlocker guards long operations:
 * autoset blocks it, and resumeAuto unblocks it once the lifecycle helper reports completion.
 */
package owon.vds.model.comm;

import instr.context.scope.delegate.LifecycleHelper;

import owon.vds.engine.Engine_DH;
import owon.vds.model.global.OperateBlocker;
import owon.vds.transmit.IRuntime;
import owon.vds.transmit.comm.SourceManager;

/**
 * 协议层面的函数调用与数据表达的抽象：自动设置、把出厂设置同步到设备、深存储读取的前后处理。
 * 长时间的操作期间用 OperateBlocker 阻止用户的其他操作。
 */
public abstract class AbsInterCommunicator {

	/** 长时间操作(自动设置)的进度展示方，可为 null */
	public interface DialogDirector {
		/** 进度 0~100 */
		void onProgress(int value);

		/** 操作结束 */
		void onDone();
	}

	protected final Engine_DH dh;
	protected final SourceManager sm;
	protected final IRuntime ir;
	protected final OperateBlocker ob = new OperateBlocker();

	public AbsInterCommunicator(Engine_DH dh, SourceManager sm, IRuntime ir) {
		this.dh = dh;
		this.sm = sm;
		this.ir = ir;
	}

	/** 现在能否进行与时间相关的操作(必要时尝试读取深存储) */
	public abstract boolean isTimeOperatableNTryGetDM();

	/** 导出前读取数据，返回是否已得到 */
	public abstract boolean onExport_get();

	/** 中断深存储的读取 */
	public abstract void setDMInterrupt(boolean isInterrupt);

	public abstract void rebootMachine();

	/** 准备保存深存储数据：停止自动刷新，但允许读取深存储 */
	public void prepare2PersistDMData() {
		ir.stopkeep();
	}

	/** 回到运行状态：解除阻止并恢复自动读取 */
	public void resumeAuto() {
		ob.unblock();
		// Automatic reading restarts only while connected; the blocker is released either way.
		if (sm.isConnected()) {
			ir.setKeepGet(true);
		}
	}

	public OperateBlocker getOperateBlocker() {
		return ob;
	}

	/**
	 * 自动设置：设备选择档位后读回全部设置；期间阻止其他操作，进度交给 dd(可为 null)。
	 * 未连接或已有长时间操作时不做。
	 */
	public void autoset(DialogDirector dd) {
		// Returns without blocking when offline or while another long operation holds the blocker,
		// so a second autoset does not start on top of one in progress.
		if (!sm.isConnected() || ob.isBlock()) {
			return;
		}
		ob.block();
		LifecycleHelper helper = dh.getScope().getLifecycleHelper();
		helper.invokeLater_Autoset(value -> {
			if (dd != null) {
				dd.onProgress(value);
			}
		}, () -> {
			resumeAuto();
			if (dd != null) {
				dd.onDone();
			}
		});
	}

	/** 把当前(出厂或载入的)设置全部同步到设备 */
	public void syncFactorySet2Machine() {
		// Passes a lambda so the helper can query the current connection state while it syncs.
		dh.getScope().getLifecycleHelper().doSyncFactorySet2Machine(() -> sm.isConnected());
	}
}
