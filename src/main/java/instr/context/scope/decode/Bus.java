/*
 * Holds the settings of one decode bus: its number, display flag, protocol ordinal, vertical
 * position, and one BusType each for CAN and LIN. setNumber derives the name, label and default
 * position from the number. Until setNumber runs, getName, getLabel and toString return null.
 * setProtocol replaces any out-of-range protocol with CAN's ordinal.
 */
package instr.context.scope.decode;

/**
 * 解码总线：编号决定名称(BUS1, BUS2, ...，即设置项前缀和设备命令节点)和标签(B1, B2, ...)；
 * can、lin 各自保存该协议的信号源、信号类型、波特率和采样点。
 */
public abstract class Bus implements IBus {

	/** 各总线默认的垂直位置(像素，25 像素/格) */
	private static final int[] position_array = { -50, -100, -75, -25 };

	/** 某一协议的设置 */
	public static class BusType implements IBusType {
		/** 信号类型：CAN 为 CANType 序号，LIN 为 LINType 序号 */
		public int signal;
		/** 波特率类型：CANBaudRate/LINBaudRate 序号 */
		public int brtype;
		/** 信号源通道 */
		public int source;
		/** 自定义波特率 */
		public float baudrate;
		/** 采样点(百分比) */
		public float samplePoint;

		@Override
		public int getSource() {
			return source;
		}

		@Override
		public void setSource(int source) {
			this.source = source;
		}

		@Override
		public int getSignal() {
			return signal;
		}

		@Override
		public void setSignal(int signal) {
			this.signal = signal;
		}

		@Override
		public int getBRtype() {
			return brtype;
		}

		@Override
		public void setBRtype(int BRtype) {
			this.brtype = BRtype;
		}

		@Override
		public float getBaudRate() {
			return baudrate;
		}

		@Override
		public void setBaudRate(float baudRate) {
			this.baudrate = baudRate;
		}

		@Override
		public float getSamplePoint() {
			return samplePoint;
		}

		@Override
		public void setSamplePoint(float samplePoint) {
			this.samplePoint = samplePoint;
		}
	}

	/**
	 * Marked transient, so serializers that honour the modifier skip them; only setNumber sets
	 * them.
	 */
	private transient String name;
	private transient String label;
	private int number;

	protected boolean display;
	/** BusProtocol 序号 */
	protected int protocol;
	/** 垂直位置; 其存取(getPosition/setPosition)由子类 DecodeBus 实现 */
	protected int position;
	protected BusType can = new BusType();
	protected BusType lin = new BusType();

	protected void setNumber(int number) {
		this.number = number;
		this.name = "BUS" + (number + 1);
		this.label = "B" + (number + 1);
		// The default position wraps over the four entries: number 5 gives name BUS6, label B6 and
		// position_array[5 % 4] = -100.
		this.position = position_array[number % position_array.length];
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public int getNumber() {
		return number;
	}

	@Override
	public boolean isDisplay() {
		return display;
	}

	@Override
	public void setDisplay(boolean display) {
		this.display = display;
	}

	@Override
	public int getProtocol() {
		return protocol;
	}

	/** 越界的协议取 CAN */
	@Override
	public void setProtocol(int protocol) {
		// For example, -1 or VALUES.length both become CAN's ordinal; in-range values are kept as
		// given.
		this.protocol = protocol < 0 || protocol >= BusProtocol.VALUES.length ? BusProtocol.CAN.ordinal() : protocol;
	}

	@Override
	public String toString() {
		return label;
	}
}
