/*
 * Keeps per-bus mode, offset and size lists alongside a list of BusFrame objects. decode fills one
 * frame using its bus's mode. extract turns a decoded frame into DecodeData through CANDraw or
 * LINDraw, passing the scope given to setScope.
 */
package vds.impl.scope.decode;

import instr.context.scope.data.DecodeData;
import instr.context.scope.data.IBusPackage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import vds.impl.scope.Scope_CC;

/**
 * 
 * 总线帧的集合，按总线模式（CAN/LIN）解码并提取解码数据。
 *
 */
public class BusPackage implements IBusPackage{
	public int frame_numbers = 0;
	public List<Integer> bus_mode = new ArrayList<>();
	public List<Integer> bus_offset = new ArrayList<>();
	public List<Integer> bus_size = new ArrayList<>();
	public List<BusFrame> busFrames = new ArrayList<>();
	
	private Scope_CC scope;
	
	public void setScope(Scope_CC scope){
		this.scope = scope;
	}

	public Scope_CC getScope(){
		return scope;
	}
	
	/**
	 * Appends frame_numbers new frames without clearing, so frame_numbers must be set first; a
	 * second call appends another set.
	 */
	public void createFrames() {
		for (int i = 0; i < frame_numbers; ++i) {
			this.busFrames.add(new BusFrame());
		}
	}

	public void decode(ByteBuffer bb, int frame, int busNum) {
		// The mode comes from bus_mode at busNum while the frame is picked by frame; decode(bb, 0,
		// 1) fills frame 0 using bus 1's mode.
		int mode = bus_mode.get(busNum);
		busFrames.get(frame).decode(bb, mode, busNum);
	}

	public boolean isEmptyPackage() {
		return this.frame_numbers < 1;
	}
	
	@Override
	public int countOfBuses() {
		return frame_numbers;
	}
	
	@Override
	public DecodeData extract(int bus) {
		// The argument indexes busFrames, and the reported bus number comes from the frame; null
		// is returned for an unknown mode or an empty CAN or LIN package.
		BusFrame bf = busFrames.get(bus);
		DecodeData decodeData = createDecodeData(bf);
		if(decodeData!=null){
			decodeData.setBusNum(bf.getBusNum());
		}
		return decodeData;
	}

	private DecodeData createDecodeData(BusFrame bf) {
		DecodeData decodeData = null;
		int mode = bf.getMode();
		if(mode == 1){
			decodeData = createDecodeDataCAN(bf);
		}else if(mode == 2){
			decodeData = createDecodeDataLIN(bf);
		}
		return decodeData;
		
	}

	private DecodeData createDecodeDataCAN(BusFrame bf) {
		CANPackage canPackage = bf.canPackage;
		if(canPackage.frame_numbers < 1){
			return null;
		}
		
		CANDraw canDraw = new CANDraw(canPackage,scope);
		return canDraw.parse();
	}
	
	private DecodeData createDecodeDataLIN(BusFrame bf) {
		LINPackage linPackage = bf.linPackage;
		if(linPackage.frame_numbers < 1){
			return null;
		}
		
		LINDraw linDraw = new LINDraw(linPackage,scope);
		return linDraw.parse();
	}
}
