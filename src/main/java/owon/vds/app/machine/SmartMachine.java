/*
 * Base for every model profile: it binds a Machine constant to its MachineInfo and derives the
 * saved ID, name and series from that constant. It also supplies defaults that the model
 * subclasses override.
 */
package owon.vds.app.machine;

import owon.vds.uibase.draw.DrawMode;
import owon.vds.uibase.draw.PeakDetect;

import vds.impl.device.AbsMacType;
import vds.impl.device.MachineInfo;

public abstract class SmartMachine extends AbsMacType {
	Machine m;

	public SmartMachine(Machine m, MachineInfo mi) {
		super(mi);
		this.m = m;
	}

	@Override
	public int saveID() {
		// Because the saved ID is the enum ordinal, reordering Machine constants changes saved
		// IDs, and they would no longer match the keys in PrincipleSmart.
		return m.ordinal();
	}

	@Override
	public String name() {
		return m.name();
	}

	@Override
	public String series() {
		// The series comes only from the last character of the name, so VDS6024 gives "VDS_S4".
		// Every current Machine name ends in 2 or 4.
		String machineName = m.name();
		if (machineName.endsWith("2")) {
			return "VDS_S2";
		} else if (machineName.endsWith("4")) {
			return "VDS_S4";
		} else {
			return "?";
		}
	}

	@Override
	public final boolean passSlowOnNoneSlowTimebase() {
		return false;
	}

	@Override
	public boolean isSupportNetwork() {
		return true;
	}

	@Override
	public final boolean isPhosphorOn() {
		return true;
	}

	/**
	 * In DrawMode1p, pk_1kpix_250 picks the 4-pixel variant over the 2-pixel one. In DrawMode4in1,
	 * dm picks begin-min-max-end over min-max-min-max. Any mode not listed yields
	 * PK_DETECT_TYPE_NO.
	 */
	public final PeakDetect getPKType(boolean dm, DrawMode drawMode, boolean pk_1kpix_250)
	{
		PeakDetect pk_detect_type = PeakDetect.PK_DETECT_TYPE_NO;
		if (drawMode == DrawMode.DrawMode1p) { // minmax
			if (pk_1kpix_250) {
				pk_detect_type = PeakDetect.PK_DETECT_TYPE_1K_MINMAXMINMAX_4PIX;
			} else {
				pk_detect_type = PeakDetect.PK_DETECT_TYPE_1K_MINMAX_2PIX;
			}
		} else if (drawMode == DrawMode.DrawMode2p) {// minmax
			pk_detect_type = PeakDetect.PK_DETECT_TYPE_2K_MINMAX_1PIX;
		} else if (drawMode == DrawMode.DrawMode4_5) {
			pk_detect_type = PeakDetect.PK_DETECT_TYPE_1250_4_5p;
		} else if (drawMode == DrawMode.DrawMode2_5p) {
			pk_detect_type = PeakDetect.PK_DETECT_TYPE_2500_2_5p;
		} else if (drawMode == DrawMode.DrawMode4in1) {
			if (!dm) {// minmax
				pk_detect_type = PeakDetect.PK_DETECT_TYPE_4K_MINMAXMINMAX_1PIX;
			} else {// bminmaxe
				pk_detect_type = PeakDetect.PK_DETECT_TYPE_4K_BEGMINMAXEND_1PIX;
			}
		}
		return pk_detect_type;
	}

	/**
	 * These 0 and -1 defaults stay for models that don't override them; VDS2064, for example,
	 * overrides only the 10-rate offset, so its 5-rate offset is 0.
	 */
	public int getSineOffset_5Rate() {
		return 0;
	}

	public int getSineOffset_10Rate() {
		return 0;
	}

	public int getDM1kHackTimebaseIndex() {
		return -1;
	}

	public int getForbidLanDMIdxThreshold() {
		return -1;
	}

	/**
	 * Empty here; subclasses store the flag that picks their frequency dividers.
	 */
	public void unifyColckChip(boolean b) {
	}
}
