/*
 * Packs one or more setting packets into a fresh 1024-byte buffer through the subclass's packMJob,
 * then writes the filled part (up to the buffer's position) in one call. An empty buffer skips the
 * write but still runs afterJob; a failed write is logged and skips afterJob.
 */
package owon.vds.transmit.job;

import java.nio.ByteBuffer;

import owon.vds.base.util.ICommunicateManager;
import owon.vds.base.util.log.DBG;

/**
 * 设置包作业：由 packMJob 把一个或多个设置包(如 MCH、MTR，多字节值为大端)写入缓冲，一次写出。
 */
public abstract class JobUnit_M implements JobUnit {

	public static final int BUFFER_SIZE = 1024;

	private final String name;

	public JobUnit_M(String name) {
		this.name = name;
	}

	protected abstract void packMJob(ByteBuffer bbuf);

	/** 写出后，默认不做事 */
	protected void afterJob(ICommunicateManager sm) {
	}

	@Override
	public void doJob(ICommunicateManager sm) {
		ByteBuffer bbuf = ByteBuffer.allocate(BUFFER_SIZE);
		packMJob(bbuf);
		int len = bbuf.position();
		if (len > 0) {
			try {
				sm.write(bbuf.array(), len);
			} catch (Exception e) {
				DBG.errprintln("write failed: " + name + " (" + e + ")");
				return;
			}
		}
		afterJob(sm);
	}

	@Override
	public boolean merge(JobUnit ju) {
		return false;
	}

	@Override
	public String getName() {
		return name;
	}
}
