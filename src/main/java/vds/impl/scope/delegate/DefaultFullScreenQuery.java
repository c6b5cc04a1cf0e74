package vds.impl.scope.delegate;

import vds.impl.device.MachineInfo;
import vds.impl.scope.CoreContract;
import vds.impl.scope.Scope_CC;

/**
 * 从机器参数查询满屏(20 格)的采样点数。
 */
public final class DefaultFullScreenQuery implements CoreContract.FullScreenQuery {
	private Scope_CC cc;

	public DefaultFullScreenQuery(Scope_CC cc) {
		this.cc = cc;
	}

	/**
	 * @param cnf 通道采样配置
	 * @param dm 存储深度索引
	 * @param tb 时基索引
	 */
	@Override
	public int getFullScreen(int cnf, int dm, int tb) {
		MachineInfo mi = cc.getMachineInfo();
		return mi.getFullScreen(cnf, dm, tb);
	}

	/**
	 * @param prec 采样精度(PrecisionMode 序号)
	 */
	@Override
	public int getFullScreen(int cnf, int dm, int tb, int prec) {
		MachineInfo mi = cc.getMachineInfo();
		return mi.getFullScreen(cnf, dm, tb, prec);
	}
}
