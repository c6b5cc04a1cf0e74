/*
 * Processes each transfer's channel buffers in place and tracks the frame rate. Ground and inverse
 * rewrite the 8-bit samples around the channel's zero position. Average mode keeps one container
 * per channel index. Every sample written is clamped to the signed byte range.
 */
package owon.vds.scope.wf;

import instr.context.scope.IScope;
import instr.context.scope.IScopeAcquisition;
import instr.context.scope.IScopeChannel;
import instr.context.scope.IChannel.Coupling;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 实时取数据的公共部分: 帧率统计, 接地/反相处理, 平均.
 */
public abstract class AbsGetDataRunner {
	protected IScope cc;

	private int framesCount;
	private long tbeg;
	private final List<AverageContainer> acs = new ArrayList<>();

	public AbsGetDataRunner(IScope cc) {
		this.cc = cc;
	}

	public abstract ChannelsTransportInfo getChannelsTransportInfo();

	public abstract ChannelsTransportInfo getData();

	/**
	 * 累计帧数, 每过 1 秒发出 UPDATE_FPS(帧/秒)
	 */
	public void updateFrame(int fc) {
		// A zero count starts a new timing window. Once more than 1000 ms have passed, the rate is
		// fired and the count restarts; for example, 30 frames over 1200 ms gives 25.0.
		if (framesCount == 0)
			tbeg = System.currentTimeMillis();
		framesCount += fc;
		long t = System.currentTimeMillis() - tbeg;
		if (t > 1000L) {
			float fps = framesCount * 1000.0f / t;
			cc.getPropertyChangeSupport().firePropertyChange("UPDATE_FPS", -1, fps);
			framesCount = 0;
		}
	}

	/**
	 * 接地的通道显示为零点上的直线; 反相的通道以零点为轴翻转
	 */
	public void handleGroundNInverse(ChannelsTransportInfo cti) {
		Iterator<ChannelDataInfo> it = cti.iterator_ChannelDataInfo();
		while (it.hasNext()) {
			ChannelDataInfo cdi = it.next();
			ByteBuffer bb = cdi.getUniqueAdcbuf();
			if (bb == null || cdi.chl < 0 || cdi.chl >= cc.getChannelsNumber())
				continue;
			IScopeChannel ch = cc.getScopeChannels().get(cdi.chl);
			byte[] a = bb.array();
			// These are indices into the backing array, so the array offset is added to both
			// position and limit.
			int p = bb.arrayOffset() + bb.position(), l = bb.arrayOffset() + bb.limit();
			int pos0 = cdi.pos0;
			if (ch.getCoupling() == Coupling.GND) {
				for (int i = p; i < l; i++)
					a[i] = clamp(pos0);
			} else if (ch.isInverse()) {
				for (int i = p; i < l; i++)
					a[i] = clamp(2 * pos0 - a[i]);
			}
		}
	}

	/**
	 * 平均采样方式下, 各通道与前几帧做平均
	 */
	public void handleAverage(ChannelsTransportInfo cti) {
		IScopeAcquisition sa = cc.getScopeAcquisition();
		if (!sa.isAverageOn()) {
			// Each container is reset while averaging is off, so the next averaged run starts
			// without the earlier frames.
			acs.forEach(AverageContainer::resetCache);
			return;
		}
		int times = Math.max(1, sa.getAverageTimes());
		Iterator<ChannelDataInfo> it = cti.iterator_ChannelDataInfo();
		while (it.hasNext()) {
			ChannelDataInfo cdi = it.next();
			ByteBuffer bb = cdi.getUniqueAdcbuf();
			if (bb == null || cdi.chl < 0)
				continue;
			while (acs.size() <= cdi.chl)
				acs.add(new AverageContainer());
			AverageContainer ac = acs.get(cdi.chl);
			ac.avgtimes = times;
			int len = bb.remaining();
			int[] v = new int[len];
			for (int i = 0; i < len; i++)
				v[i] = bb.get(bb.position() + i);
			IntBuffer avg = ac.updateAverage(IntBuffer.wrap(v));
			for (int i = 0; i < len; i++)
				bb.put(bb.position() + i, clamp(avg.get(i)));
		}
	}

	private static byte clamp(int v) {
		return (byte) Math.max(Byte.MIN_VALUE, Math.min(Byte.MAX_VALUE, v));
	}
}
