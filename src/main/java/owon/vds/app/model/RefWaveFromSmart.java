/*
 * A RefWaveForm subclass whose overrides only forward to the superclass. Its constructor and
 * methods are protected, so RefWFCreator in the same package is the way to obtain and use
 * instances.
 */
package owon.vds.app.model;

import java.io.File;

import owon.vds.engine.fetch.Engine_WFM;
import owon.vds.engine.wf.IRefSource;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.ref.RefWaveForm;

public class RefWaveFromSmart  extends RefWaveForm{

	protected RefWaveFromSmart(ExtensionGroup_CM graph) {
		super(graph);
	}

	@Override
	protected RefWaveForm loadFromFile(File f, ExtensionGroup_CM cm) {
		 return super.loadFromFile(f, cm);
	}

	@Override
	protected RefWaveForm createFromWF(ExtensionGroup_CM cm, IRefSource wf,
			Engine_WFM wfm) {
		return super.createFromWF(cm,wf,wfm);
	}

}
