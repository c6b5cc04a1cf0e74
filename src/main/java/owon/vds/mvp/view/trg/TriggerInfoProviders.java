package owon.vds.mvp.view.trg;

import instr.context.scope.trg.AbsTrigger;
import instr.context.scope.trg.ITriggerSet;

/**
 * Gives the info provider (icon and its text) of the current trigger of a trigger set.
 */
public final class TriggerInfoProviders {

	private TriggerInfoProviders() {
	}

	/** @return the provider of the set's current trigger, or null when it has none */
	public static TriggerInfoProvider of(ITriggerSet ts) {
		AbsTrigger t = ts.getTrigger();
		if (t == null)
			return null;
		if (t == ts.getEdge())
			return new EdgeInfoProvider(ts.getEdge());
		if (t == ts.getPulse())
			return new PulseInfoProvider(ts.getPulse());
		if (t == ts.getSlope())
			return new SlopeInfoProvider(ts.getSlope());
		if (t == ts.getVideo())
			return new VideoInfoProvider(ts.getVideo());
		if (t == ts.getBus())
			return new BusInfoProvider(ts.getBus());
		return null;
	}
}
