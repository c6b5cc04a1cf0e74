package owon.vds.model.aspect;

import owon.vds.uibase.aspect.Paintable;

/**
 * What the user interface offers to the extensions (ExtensionContract.ExtMVP.onBindUI).
 */
public interface UIContract {

	/** the chart the extensions paint on: repainted on re_paint(). */
	interface UIContext extends Paintable {
	}
}
