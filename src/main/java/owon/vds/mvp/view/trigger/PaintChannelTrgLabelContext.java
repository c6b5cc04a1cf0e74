package owon.vds.mvp.view.trigger;

import instr.context.scope.IScopeChannel;

import java.awt.Graphics2D;

import owon.vds.model.comm.wf.ChartScreenSelectModel;
import owon.vds.uibase.bean.LocRectangle;
import owon.vds.uibase.draw.ScreenContext;

/**
 * What a trigger delegate needs to paint the trigger level marks of one channel.
 */
public class PaintChannelTrgLabelContext {
	public Graphics2D g2d;
	public ScreenContext pc;
	public LocRectangle lr;
	public ChartScreenSelectModel cssm;
	/** the channel the trigger level belongs to. */
	public IScopeChannel ci;
	/** draw the level as a line across the chart (while it is adjusted), not only as a mark. */
	public boolean lineLevel;

	public PaintChannelTrgLabelContext(Graphics2D g2d, ScreenContext pc, LocRectangle lr,
			ChartScreenSelectModel cssm) {
		this.g2d = g2d;
		this.pc = pc;
		this.lr = lr;
		this.cssm = cssm;
	}
}
