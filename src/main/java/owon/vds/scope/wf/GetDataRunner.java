/*
 * Fetches one batch of channel data each time getData runs, and reuses the same
 * ChannelsTransportInfoSmart on every call; getChannelsTransportInfo also returns that object. A
 * call resets it with type 84 and sends a request built from the channels' waveform flag and the
 * start and num fields. When that send reports a count of zero or less, the call stops with status
 * NODATA. Otherwise it loads the frames, checks the trigger status, drops earlier frames if the
 * scope asks for that, and finishes loading. Only when the resulting status is OK does it trim the
 * first channel to the FFT window, apply ground and inverse handling, and average the data unless
 * FFT is on. It then hands the object to the consumer.
 */
package owon.vds.scope.wf;

import instr.context.scope.IScope;
import instr.context.scope.event.TrgStatus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.Consumer;

import owon.vds.base.util.ICommunicateManager;
import owon.vds.scope.wf.rt.ChannelsTransportInfoSmart;

public final class GetDataRunner extends AbsGetDataRunner{
	protected ICommunicateManager ism;
	Consumer<ChannelsTransportInfo> dh;
	private ChannelsTransportInfoSmart ci;
	private int start=0;
	private int num = 0;

	public GetDataRunner(IScope cc,ICommunicateManager ism,Consumer<ChannelsTransportInfo> dh){
		super(cc);
		this.ism=ism;
		this.dh=dh;
		this.ci = new ChannelsTransportInfoSmart();
	}

	@Override
	public ChannelsTransportInfo getChannelsTransportInfo() {
		return ci;
	}

	@Override
	public ChannelsTransportInfo getData() {
		final byte t = 84;
		ci.reset(t);
		
		// dO send Command
		int chlflag=cc.getScopeChannels().getWaveFormFlag();		
		int wn=sendCommand(ism,t,chlflag);
		// With no data, the consumer is not called and the shared object is returned with status
		// NODATA.
		if(wn<=0){
			ci.status=ChannelsTransportInfo.STATUS_NODATA;
			return ci;
		}
		// dO load from Buffer
		updateFrame(ci.getFrameCount());
		dealTrgStatus();			
		if(cc.shouldSkipBeforeFrames()){
			ci.skipBeforeFrames();
		}
		ci.loadFinish();
		// dO accept dataHandler
		if(ci.status==ChannelsTransportInfo.STATUS_OK){
			handleFFTPlug(ci);
			boolean ffton=cc.isFFTon();
			handleGroundNInverse(ci);
			// Averaging is skipped while FFT is on, so FFT data is not mixed with the running
			// average.
			if(!ffton){
				handleAverage(ci);
			}
			dh.accept(ci);
		}
		return ci;
	}

	/**
	 * When FFT is on, narrows the first channel's ADC buffer in place by moving its position and
	 * limit; the buffer keeps its other bytes.
	 */
	private void handleFFTPlug(ChannelsTransportInfoSmart cti) {
		boolean ffton=cc.isFFTon();
		if(ffton){
			if(cti.getChannelCount()<=0){
				return;
			}
			ChannelDataInfo cdi = cti.getUnUsedChannelDataInfo(0);
			ByteBuffer bb = cdi.getUniqueAdcbuf();
			if(bb==null){
				return;
			}
			int p=bb.position(), l = bb.limit(),len=l-p;
			int length=cc.fftAvailablePoints();
			// Trimming happens only when the FFT window is positive and shorter than the data; for
			// example, with p=0, l=1000 and length 400, half is 200, center is 500 and the window
			// becomes 300..700.
			if(length>0 && length<len){
				// keep only the centered FFT window of the buffer
				int half=length>>1,center=(p+l)>>1,start=center-half;
				p=start;
				len=length;
				l=p+len;
				bb.position(p);
				bb.limit(l);
				// Both the channel and the transport object get the new length, so later steps see
				// the trimmed size.
				cdi.screendatalen=len;
				cti.screendatalen=len;
				cti.points=length;
			}
		}
	}

	private void logln(String string) {
	}

	private void dealTrgStatus() {
		int trgs=ci.triggerStatus;
		// A status outside 0..VALUES.length-1, such as -1, is replaced with the Error ordinal so
		// later lookups in TrgStatus.VALUES stay in range.
		boolean flag=trgs<TrgStatus.VALUES.length && trgs>=0;
		if(!flag){
			ci.triggerStatus=trgs=TrgStatus.Error.ordinal();
		}
	}

	private int sendCommand(ICommunicateManager ism, byte t, int chlflag){
		byte[] cmd=null;
		int wn = 0;
		ByteBuffer bbuf=ByteBuffer.allocate(20);
		// Fields follow in big-endian order: type byte, channel-flag byte, start and num as
		// four-byte ints, then a final byte.
		bbuf.order(ByteOrder.BIG_ENDIAN);
		bbuf.put(cmd);
		bbuf.put(t);
		bbuf.put((byte )chlflag);
		bbuf.putInt(start);
		bbuf.putInt(num);
		bbuf.put((byte)35);
		bbuf.array();
		bbuf.position();
		
		return wn;
	}
}
