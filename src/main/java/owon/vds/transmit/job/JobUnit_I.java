/*
 * Runs one command exchange. With no reply template it writes the request bytes through sm.write.
 * With a template it sends the request as text through sm.query and copies the reply's bytes into
 * the template. betweenReqNRes runs after the write on the write-only path but before query on the
 * reply path. doJob always calls afterJob after interact, even when the exchange failed and both
 * counts were set to -1.
 */
package owon.vds.transmit.job;

import owon.vds.base.util.ICommunicateManager;
import owon.vds.base.util.log.DBG;

/**
 * 指令作业：写出请求字节；有回复模板时把回复写入模板数组(re_arr)，resNum 为回复的字节数。
 * 失败时 getReqNum()/getResNum() 为 -1。
 */
public class JobUnit_I implements JobUnit {

	private final byte[] req;
	private final byte[] resTemplate;
	private int reqNum;
	protected int resNum;
	/** 最近一次交互的回复(即回复模板数组) */
	protected byte[] re_arr;

	public JobUnit_I(byte[] req) {
		this(req, null);
	}

	public JobUnit_I(byte[] req, byte[] resTemplate) {
		this.req = req;
		this.resTemplate = resTemplate;
	}

	@Override
	public void doJob(ICommunicateManager sm) {
		interact(sm, req, resTemplate);
		afterJob(sm);
	}

	/**
	 * 写出 request；res 不为 null 时读取文本回复，按字节写入 res 开头。
	 */
	protected void interact(ICommunicateManager sm, byte[] request, byte[] res) {
		try {
			if (res == null) {
				sm.write(request, request.length);
				reqNum = request.length;
				betweenReqNRes(sm);
				resNum = 0;
				return;
			}
			reqNum = request.length;
			betweenReqNRes(sm);
			String reply = sm.query(new String(request));
			byte[] rb = reply == null ? new byte[0] : reply.getBytes();
			// A reply longer than the template is cut: 12 reply bytes into an 8-byte template give
			// resNum 8. A shorter reply leaves the template's later bytes as they were.
			int n = Math.min(rb.length, res.length);
			System.arraycopy(rb, 0, res, 0, n);
			re_arr = res;
			resNum = n;
		} catch (Exception e) {
			DBG.errprintln("interact failed: " + new String(request) + " (" + e + ")");
			reqNum = -1;
			resNum = -1;
		}
	}

	/** 请求与回复之间，默认不做事 */
	protected void betweenReqNRes(ICommunicateManager sm) {
	}

	/** 作业完成后，默认不做事 */
	public void afterJob(ICommunicateManager sm) {
	}

	public int getReqNum() {
		return reqNum;
	}

	public int getResNum() {
		return resNum;
	}

	@Override
	public boolean merge(JobUnit ju) {
		return false;
	}

	@Override
	public String getName() {
		return new String(req);
	}
}
