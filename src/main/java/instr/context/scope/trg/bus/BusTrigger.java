/*
 * Bus trigger holding one trigger each for CAN and LIN, plus a protocol index that selects between
 * them. The name, level, coupling and level setters all forward to the selected trigger, so each
 * protocol keeps its own level. Changing the type therefore changes which settings callers see.
 * Loading and saving cover the type under prefix + "Bus.type" and then both protocol triggers, not
 * only the selected one.
 */
package instr.context.scope.trg.bus;

import instr.context.scope.decode.BusProtocol;
import instr.context.scope.trg.VoltsensableTrigger;
import instr.context.scope.trg.bean.TrgTypeDefine;
import instr.context.scope.trg.bean.Voltsensor;

import owon.vds.base.util.Pref;

/**
 * 总线触发：type 为 BusProtocol 序号(0 CAN，1 LIN)，电平及名称由当前协议的触发给出。
 */
public class BusTrigger extends VoltsensableTrigger {

	public static final int VoltSenseHalfRange = 125;

	public BusTriggerCAN busTriggerCAN = new BusTriggerCAN();
	public BusTriggerLIN busTriggerLIN = new BusTriggerLIN();

	private int type = BusProtocol.CAN.ordinal();

	public BusTrigger() {
		super(TrgTypeDefine.Bus, VoltSenseHalfRange);
	}

	public int getType() {
		return type;
	}

	/** 越界的协议取 CAN */
	public void setType(int type) {
		this.type = type < 0 || type >= BusProtocol.VALUES.length ? BusProtocol.CAN.ordinal() : type;
	}

	/** 当前协议的触发 */
	public VoltsensableTrigger getCurrent() {
		// Any type other than LIN's ordinal selects CAN.
		return type == BusProtocol.LIN.ordinal() ? busTriggerLIN : busTriggerCAN;
	}

	/** 当前协议名 CAN/LIN，即设备命令节点 */
	@Override
	public String getName() {
		return getCurrent().getName();
	}

	@Override
	public Voltsensor getVoltsensor() {
		return getCurrent().getVoltsensor();
	}

	@Override
	public boolean c_setVoltsense(int v) {
		return getCurrent().c_setVoltsense(v);
	}

	@Override
	public int c_getVoltsense() {
		return getCurrent().c_getVoltsense();
	}

	@Override
	public boolean c_setVoltsenseWithoutSync(int v) {
		return getCurrent().c_setVoltsenseWithoutSync(v);
	}

	@Override
	public String getCoupling() {
		return getCurrent().getCoupling();
	}

	@Override
	public void nextStatus() {
		// Cycles through all BusProtocol values, wrapping to 0 after the last.
		setType((type + 1) % BusProtocol.VALUES.length);
	}

	@Override
	public void loadProperties(String prefix, Pref p) {
		setType(p.loadInt(prefix + "Bus.type"));
		busTriggerCAN.loadProperties(prefix, p);
		busTriggerLIN.loadProperties(prefix, p);
	}

	@Override
	public void persistProperties(String prefix, Pref p) {
		p.persistInt(prefix + "Bus.type", type);
		busTriggerCAN.persistProperties(prefix, p);
		busTriggerLIN.persistProperties(prefix, p);
	}
}
