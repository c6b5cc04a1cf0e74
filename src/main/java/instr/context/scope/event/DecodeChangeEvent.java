/*
 * Event naming a decode bus and which of its decode settings changed, from the whole bus down to
 * display, source, baud and level.
 */
package instr.context.scope.event;

import instr.context.scope.decode.IDecodeBus;

public class DecodeChangeEvent {

	public enum DecodeChangeType{DECODE_ALL, DECODE_DISPLAY, DECODE_MODE, DECODE_SOURCE, DECODE_BAUD, DECODE_SPOINT, DECODE_LEVEL, DECODE_STYPE}

	public DecodeChangeType type;
	public IDecodeBus decodeBus;

	public DecodeChangeEvent(IDecodeBus decodeBus, DecodeChangeType type){
		this.decodeBus=decodeBus;
		this.type=type;
	}

}
