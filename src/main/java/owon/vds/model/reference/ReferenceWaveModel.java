/*
 * Owns one ReferenceWaveForm built from the engine and paints it: the slot labels first, then the
 * waveforms on top of them. Other code reaches the slots and file operations through
 * getReferenceWaveForm.
 */
package owon.vds.model.reference;

import instr.context.scope.IScope;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import owon.vds.engine.Engine_DH;
import owon.vds.uibase.draw.ScreenContext;

public class ReferenceWaveModel {
	public Engine_DH dh;
	
	private IScope scope;
	
	private ReferenceWaveForm rwf;
	
	public ReferenceWaveModel(Engine_DH dh) {
		this.dh = dh;
		scope = dh.getScope();
		rwf = new ReferenceWaveForm(dh);
	}
	
	public void paintView(Graphics2D g2d, ScreenContext pc, Rectangle r) {
		rwf.paintItems(g2d, pc, r);
		rwf.paintView(g2d, pc, r);
	}

	public ReferenceWaveForm getReferenceWaveForm() {
		return rwf;
	}
}
