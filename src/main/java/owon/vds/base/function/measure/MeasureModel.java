package owon.vds.base.function.measure;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import owon.vds.base.util.Pref;

/**
 * The measurements the user selected, in the order of the value pane's
 * columns: each is a kind measured on a channel (a delay on its source channel).
 */
public class MeasureModel {
	/** at most this many measurements are shown at once. */
	public static final int MAX_SELECTED = 8;

	/** one selected measurement: a column of the value pane. */
	public static final class Elem {
		public final int channel;
		public final MeasureT type;

		public Elem(int channel, MeasureT type) {
			this.channel = channel;
			this.type = type;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Elem && ((Elem) o).channel == channel && ((Elem) o).type == type;
		}

		@Override
		public int hashCode() {
			return Objects.hash(channel, type);
		}

		@Override
		public String toString() {
			return "CH" + (channel + 1) + (type.isDelay() ? "\u2192CH" + (MeasureT.delayTarget(channel) + 1) : "")
					+ " " + type.label;
		}
	}

	private final List<Elem> selected = new CopyOnWriteArrayList<>();

	public List<Elem> getSelected() {
		return new ArrayList<>(selected);
	}

	public int size() {
		return selected.size();
	}

	public boolean isSelected(int channel, MeasureT t) {
		return selected.contains(new Elem(channel, t));
	}

	/**
	 * adds or removes a measurement.
	 * @return false when it cannot be added (already MAX_SELECTED, or a delay not from CH1/CH3)
	 */
	public boolean setSelected(int channel, MeasureT t, boolean on) {
		Elem e = new Elem(channel, t);
		if (!on) {
			selected.remove(e);
			return true;
		}
		if (selected.contains(e)) {
			return true;
		}
		if (selected.size() >= MAX_SELECTED || (t.isDelay() && !MeasureT.isDelaySource(channel))) {
			return false;
		}
		selected.add(e);
		return true;
	}

	/** removes the measurement of the value pane's column selCol. */
	public void removeSelCol(int selCol) {
		if (selCol >= 0 && selCol < selected.size()) {
			selected.remove(selCol);
		}
	}

	/** moves the measurement of column sel to column target, the others shift. */
	public void moveMtElem(int sel, int target) {
		int n = selected.size();
		if (sel < 0 || sel >= n || target < 0 || target >= n || sel == target) {
			return;
		}
		Elem e = selected.remove(sel);
		selected.add(target, e);
	}

	public void clear() {
		selected.clear();
	}

	/** "0:PKPK,1:Frequency" */
	public void load(Pref p, int channels) {
		selected.clear();
		String s = p.getProperty("Measure.selected");
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String it : s.split(",")) {
			String[] kv = it.split(":");
			try {
				int ch = Integer.parseInt(kv[0].trim());
				MeasureT t = MeasureT.valueOf(kv[1].trim());
				if (ch >= 0 && ch < channels && (!t.isDelay() || MeasureT.delayTarget(ch) < channels)) {
					setSelected(ch, t, true);
				}
			} catch (RuntimeException e) {
				//a damaged item is left out.
			}
		}
	}

	public void persist(Pref p) {
		StringBuilder sb = new StringBuilder();
		for (Elem e : selected) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(e.channel).append(':').append(e.type.name());
		}
		p.setProperty("Measure.selected", sb.toString());
	}
}
