package instr.context.scope.decode;

/**
 * Per-protocol settings; IDecodeControl exposes one for CAN and one for LIN.
 */
public interface IBusControl
{
	BusThreshold getBusThreshold(int halfRange);
	
	/**
	 * CAN:{CAN_H, CAN_L, RX, TX}; LIN:{LIN_CH1, LIN_CH2}
	 * LIN大多数时间指向channel.
	 * 
	 */
	int getSource();

	/**
	 * CAN_SIGNAL:{CAN_H, CAN_L, CAN_HL, CAN_LH, RX, TX}; LIN_SIGNAL:{LIN_H, LIN_L}
	 * CAN主要信号是CANH减CANL.
	 */
	int getStype();

	/**
	 * range from 0 to 1. Unit 1.
	 */
	float getSamplePoint();
}
