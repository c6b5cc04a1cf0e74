/*
 * Interpolates deep-memory samples for display. A sine plug multiplies the points by 10 or 5 when
 * the screen holds few enough samples, then a linear plug stretches the result toward
 * LocInfo.PIXES by an integer or 5:2 ratio. initPlugInfo copies positions and rates from
 * DMDataInfo and must run before processPlugForInit. That method loads from initPos, clips the
 * buffer to the visible span and gives the dilute unit its centre point. processPlug serves later
 * loads and widens the read around the request. The stored sine and linear rates feed
 * getDrawModeFromLength and the gap.
 */
package owon.vds.app.dm;

import java.math.BigDecimal;
import java.nio.IntBuffer;

import owon.vds.app.machine.SmartMachine;
import owon.vds.base.interpolate.Plug10;
import owon.vds.base.interpolate.Plug5;
import owon.vds.base.interpolate.VDSource;
import owon.vds.base.util.PrimaryTypeUtil;
import owon.vds.base.util.io.BufferHandleUtil;
import owon.vds.base.util.io.CByteArrayInputStream;
import owon.vds.model.dm.IPluger;
import owon.vds.model.dm.LocInfo;
import owon.vds.scope.wf.PlugInfo;
import owon.vds.scope.wf.dm.DMDataInfo;
import owon.vds.uibase.bean.MultiplyorAndDivisor;
import owon.vds.uibase.draw.DrawMode;
import owon.vds.uibase.draw.WFDrawRTUtil;

import vds.impl.device.MachineType;

public class Pluger implements IPluger
{

	/**
	 * Sine plugging applies only when screendatalen + 100 <= 400, that is, up to 300 samples.
	 */
	public static final int DefaultPlugPointsThredsold = 400;
	public static final int DefaultExtendRange = 50;
	/**
	 * Static scratch buffer shared by every instance; sine plugging reads raw bytes into it.
	 */
	private static byte[] bufarr = new byte[1000];
	public int initPos;
	public int plugDataLength;
	int plug10sineOff = 0;
	int SineOffset;
	private boolean isPlug10 = true;
	private boolean linear = true;
	private DiluteInfoUnitSmart diu;
	private double gap;
	private boolean plug = false;
	private int screendatalen;
	private int sinePlugRate;
	private double linearPlugRate;
	private int pluggedTrgOffset;
	private int extendRange;


	public Pluger(DiluteInfoUnitSmart diu)
	{
		
		this.diu = diu;
		this.plug = false;
	}

	


	public boolean isPlug10()
	{
		return isPlug10;
	}

	private MultiplyorAndDivisor linearPlug(int screendatalen,
			IntBuffer handlebuf, int sinePlugRate)
	{
		MultiplyorAndDivisor md = new MultiplyorAndDivisor();

		int pix = LocInfo.PIXES;

		int afterSineScreenLen = screendatalen * sinePlugRate;



		// Pixels per point after sine plugging; later divided by the linear ratio.
		this.gap = pix / (double) afterSineScreenLen;// line gap

		if (!linear)
			return md.set(1, 1);

		// Linear plugging only fills the screen when the sine output is shorter than it. An equal
		// or longer output returns 1:1.
		if (afterSineScreenLen <= pix)
		{
			if (afterSineScreenLen != pix)
			{//插值至满屏幕

				int[] array = handlebuf.array();

				int pos = handlebuf.position();
				int limit = handlebuf.limit();
				int length = limit - pos;

				int[] tmp_array = new int[length];

				// The source is copied out because the plug writes its output into the same array
				// starting at index 0.
				System.arraycopy(array, pos, tmp_array, 0, length);


				// Ratio of pixels to points at 10 decimals. If PrimaryTypeUtil accepts it, its int
				// part becomes the multiplier. Otherwise twice the ratio is tested and a fixed 5:2
				// plug is used, or 1:1 if that also fails.
				BigDecimal pr = BigDecimal.valueOf(pix).divide(
						BigDecimal.valueOf(afterSineScreenLen), 10,
						BigDecimal.ROUND_HALF_EVEN);
				if (PrimaryTypeUtil.canHoldAsLong(pr))
				{
					int vpr = pr.intValue();
					md.set(vpr, 1);

					VDSource.genSimulateLinearPlug(array, 0, tmp_array, 0,
							length, vpr);

					pos = 0;
					limit = length * vpr;

					this.gap /= vpr;

				}else
				{
					logln(pr);
					BigDecimal tmp = pr.multiply(BigDecimal.valueOf(2l));
					if (PrimaryTypeUtil.canHoldAsLong(tmp))
					{
						md.set(5, 2);

						VDSource.genSimulateLinearPlug_2_3(array, 0,
								tmp_array, 0, length, 0);

						pos = 0;
						// Five output points for every two input points, e.g. 40 points become
						// 100.
						limit = length * 5 / 2;
						this.gap = md.divideByDouble(this.gap);
					}else
					{
						logln("error");
						return md.set(1, 1);
					}

				}


				// The buffer now spans the plugged data starting at 0.
				handlebuf.position(pos);
				handlebuf.limit(limit);

				return md;
			}

		}
		return md.set(1, 1);
	}

	private boolean isSinePlugable(int screendatalen)
	{
		return screendatalen + 100 <= DefaultPlugPointsThredsold;
	}

	@Override
	public double getGap()
	{

		return this.gap;
	}

	@Override
	public void processPlug(final int iPos, int len, int datalen,
			int screendatalen, int filePointer, boolean shouldReverse,
			int loadPos0,
			IntBuffer handlebuf, CByteArrayInputStream byteStream)
	{
		int sine_plug_r;

		if (this.isSinePlugable(screendatalen))
		{

			sine_plug_r = this.getINTERPOLATENUM();
			sinePlug(iPos, len, handlebuf, datalen, DefaultExtendRange);
		}else
		{
			sine_plug_r = 1;
			// already 1:1, just load the data
			diu.retrieveBuf(iPos, 0, len, handlebuf, filePointer, byteStream);

		}

		// Reverse restriction is applied to the sine output before the linear stage reads its
		// position and limit.
		BufferHandleUtil.restrictForReverse(handlebuf, shouldReverse, loadPos0);

		MultiplyorAndDivisor p = linearPlug(screendatalen, handlebuf,
				sine_plug_r);

		this.sinePlugRate = sine_plug_r;
		this.linearPlugRate = p.getDoubleValue();// gap 乘上它才可以

	}

	@Override
	public int processPlugForInit( int datalen,
			int screendatalen,int filePointer, boolean shouldReverse,
		int loadPos0,
		IntBuffer handlebuf, CByteArrayInputStream byteStream,int halfpixs)
	{
		// initPos and plugDataLength come from initPlugInfo, which has to run first.
		final int iPos = this.initPos;
		final int len = this.plugDataLength;
		int sine_plug_r;

		if (this.isSinePlugable(screendatalen))
		{

			sine_plug_r = this.getINTERPOLATENUM();
			// Reads start SineOffset samples early. In 10x mode the same shift is stored below as
			// plug10sineOff.
			sinePlugForInit(iPos - SineOffset, len, handlebuf);
		}else
		{
			sine_plug_r = 1;
			// already 1:1, just load the data
			diu.retrieveBuf(iPos, 0, len, handlebuf, filePointer, byteStream);

		}

		BufferHandleUtil.restrictForReverse(handlebuf, shouldReverse, loadPos0);

		MultiplyorAndDivisor p = linearPlug(screendatalen, handlebuf,
				sine_plug_r);

		int trgOffset = this.pluggedTrgOffset;
		
		
		
		// Visible length in plugged points is the screen samples times the sine rate, scaled by
		// the linear ratio. The buffer is then clipped to that length starting at the trigger
		// offset.
		int length2ShowOnScreen =p.multiplyByInt(screendatalen
				* sine_plug_r);
		
		handlebuf.position(trgOffset);
		handlebuf.limit(trgOffset + length2ShowOnScreen);
		
		
		// split the trigger offset back into the indices before linear and sine plugging
		int cpidx_bf_linear = p
				.divideDirectByInt(pluggedTrgOffset);
		// Example with sine rate 10: if undoing the linear step gives index 37, location is
		// initPos + 3. The remaining 7 sine points, scaled by p, plus the linear remainder make
		// scrLeftOff, which pushes pixoff further left of -halfpixs.
		int cpoff_bf_linear = p.modeByIntOffset(pluggedTrgOffset);
		int cpidx_bf_sine= cpidx_bf_linear
				/sine_plug_r;
		int cpoff_bf_sine = cpidx_bf_linear
				%sine_plug_r;
		

		int scrLeftOff = p.multiplyByInt(cpoff_bf_sine)  + cpoff_bf_linear  ;

		int location =initPos + cpidx_bf_sine;
		int pixoff = -(halfpixs + scrLeftOff);
		
		this.diu.setCenterPoint(location, pixoff);
		
		if(this.isPlug10())
		{
			// Only in 10x mode, with some plugging in effect, does the later sinePlug shift its
			// reads back by SineOffset.
			if(sinePlugRate>1||linearPlugRate>1.0)
			this.plug10sineOff = SineOffset;
			
		}
		
		
		return length2ShowOnScreen;
	}

	private void sinePlugForInit(int pos, int len, IntBuffer handlebuf)
	{

		int[] handlearr = handlebuf.array();
		doSinePlug(pos, len, bufarr, handlearr);



		int plugrate = this.getINTERPOLATENUM();

		handlebuf.position(0);
		// The output occupies len times the rate, starting at index 0.
		handlebuf.limit(len * plugrate);

	}

	private void sinePlug(int pos, int len, IntBuffer handlebuf, int datalen,
			int extendRange)
	{
		int orglen = len;

		int pPos = pos;
		int pLen = len;
		int ex = 0;
		if (extendRange > 0)
		{
			// Widens the read by up to extendRange samples on each side, limited by the room
			// before pos and after pos+len. Example: pos 30, len 100, datalen 500 and range 50
			// give ex 30, so the read runs from 0 for 160 samples and the visible window starts at
			// 30 times the rate.
			ex = Math.min(Math.min(pPos, extendRange), datalen - (pPos + pLen));

			if (ex < 0)
				ex = 0;
			pPos -= ex;
			pLen += ex << 1;
		}


		pPos -= plug10sineOff;
		int[] array = handlebuf.array();
		doSinePlug(pPos, pLen, bufarr, array);


		int plugrate = this.getINTERPOLATENUM();

		int iPos = plugrate * ex;

		int iLimit = iPos + orglen * plugrate;

		handlebuf.position(iPos);
		handlebuf.limit(iLimit);

	}

	private void doSinePlug(int pPos, int pLen, byte[] bufarr, int[] handlearr)
	{
		diu.retrieveBuf(bufarr, pPos, 0, pLen);

		if (this.isPlug10())
		{
			// Plug10 or Plug5 expands bufarr into handlearr at the matching rate.
			Plug10.sine_interpolate(handlearr, bufarr, pLen, 0, 0);
		} else
		{
			Plug5.sine_interpolate(handlearr, bufarr, pLen);
		}
	}

	private boolean isLinear()
	{
		return this.linear;
	}

	@Override
	public boolean canPaintSinePlug(int screendatalen)
	{
		return this.isPlug() && (this.isSinePlugable(screendatalen) || isLinear());
	}

	@Override
	public boolean isPlug()
	{
		return this.plug;
	}

	@Override
	public void setPlug(boolean plug)
	{
		this.plug = plug;
	}
	
	
	private void logln(Object s)
	{
		System.out.println(s);
	}


	@Override
	public int initPlugInfo(DMDataInfo dataInfo, MachineType machine0)
	{
		SmartMachine machine = (SmartMachine)machine0;
		// Returns -1 without touching any state when plugging is off.
		if (!this.plug)
		{
			logln("screendatalen >= 1k err in Pluger.java");
			return -1;
		}
		
		
		boolean simulateManually = false;
		
		this.screendatalen = dataInfo.screendatalen;
		this.initPos = dataInfo.initPos;
		
		PlugInfo pi = dataInfo.pi;
		this.plugDataLength = pi.plugDataLength;
		this.sinePlugRate = pi.sinePlugRate;
		this.linearPlugRate = pi.linearPlugRate;
		this.pluggedTrgOffset = pi.pluggedTrgOffset;
		
			
			this.SineOffset = isPlug10()?machine.getSineOffset_10Rate():machine.getSineOffset_5Rate();
			
			
			// In 5x mode the trigger offset is pulled back by (sinePlugRate - SineOffset) scaled
			// by the linear rate, and clamped at 0.
			if (sinePlugRate> 1&&!isPlug10())
			{
				pluggedTrgOffset -= (int) ((sinePlugRate - SineOffset)
							* linearPlugRate);
				
				if(pluggedTrgOffset<0)
				{
					pluggedTrgOffset = 0;
				}
				
			}
			
			
			// Subtraction binds tighter than the shift: plugDataLength 400 and screendatalen 300
			// give 50.
			this.extendRange = this.plugDataLength - this.screendatalen >> 1;
			return this.initPos;
	}



	private boolean shouldPlug(int fullscreendatalen, int pixs)
	{
		return fullscreendatalen < pixs;
	}

	@Override
	public DrawMode getDrawModeFromLength(int screenADCLen)
	{
		// Scales the raw screen length by both stored rates, e.g. 40 samples at 10x and 2.5 give
		// 1000.
		int screenDataLen = (int) (
				screenADCLen *sinePlugRate * linearPlugRate);
		return WFDrawRTUtil.getDrawModeFromLength(screenDataLen);
	}

	private int getINTERPOLATENUM()
	{
		return isPlug10() ? 10 : 5;
	}



	public void setPlug10Rate(boolean b)
	{
		this.isPlug10 = b;
	}




}
