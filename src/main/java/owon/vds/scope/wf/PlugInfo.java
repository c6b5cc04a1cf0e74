/*
 * Plain holder of deep-memory interpolation values; both rates start at 1, a neutral factor, until
 * a loader fills them in.
 */
package owon.vds.scope.wf;

/**
 * 深存储插值信息: 参与插值的数据长度, 正弦插值倍率, 线性插值倍率,
 * 以及插值后触发点的偏移.
 */
public class PlugInfo {
	public int plugDataLength;
	public int sinePlugRate = 1;
	public double linearPlugRate = 1.0d;
	public int pluggedTrgOffset;

	@Override
	public String toString() {
		return "PlugInfo[len=" + plugDataLength + ", sine=" + sinePlugRate + ", linear=" + linearPlugRate
				+ ", trgOffset=" + pluggedTrgOffset + "]";
	}
}
