/*
 * A channel number paired with the polygon drawn for it.
 */
package owon.vds.model.comm.wf2.data;

import instr.context.scope.data.CPolygon;

public interface DrawThing {
	int channel();
	CPolygon polygon();
}
