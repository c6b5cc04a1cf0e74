/*
 * Holds one frame's decoded payload, filling the CAN or the LIN package according to mode.
 */
package vds.impl.scope.decode;

import java.nio.ByteBuffer;

public class BusFrame {
	public CANPackage canPackage = new CANPackage();
	public LINPackage linPackage = new LINPackage();
	private int mode;
	private int busNum;

	int getMode() {
		return mode;
	}
	
	int getBusNum() {
		return busNum;
	}
	
	/**
	 * Other mode values record mode and busNum but decode nothing.
	 */
	public void decode(ByteBuffer bb,int mode,int busNum){
		this.mode = mode;
		this.busNum = busNum;
		if(mode == 1){	//mode == 1 : CAN
			canPackage.decode(bb);
		}else if(mode == 2){	//mode == 2 : LIN
			linPackage.decode(bb);
		}
	}
}
