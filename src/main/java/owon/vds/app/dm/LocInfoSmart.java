/*
 * Location info that builds DiluteInfoUnitSmart units and, before loading, passes the DMInfoSmart
 * plug-10 flag to them.
 */
package owon.vds.app.dm;

import owon.vds.app.model.DMInfoSmart;
import owon.vds.model.dm.IDiluteInfoUnit;
import owon.vds.model.dm.LocInfo;
import owon.vds.scope.wf.dm.DMInfo;

public class LocInfoSmart extends LocInfo
{
	/**
	 * Both casts require the smart subclasses.
	 */
	@Override
	protected void prepareBeforeInitLoadInfoUnit(DMInfo info)
	{
		((DiluteInfoUnitSmart) diu)
				.setPlug10Rate(((DMInfoSmart) info).isPlug10);
	}

	@Override
	protected IDiluteInfoUnit createDiluteInfoUnit(LocInfo locInfo)
	{
		return new DiluteInfoUnitSmart(locInfo);
	}




}
