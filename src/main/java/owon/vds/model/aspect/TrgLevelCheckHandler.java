package owon.vds.model.aspect;

import instr.context.scope.trg.bean.TrgCheckType;

/**
 * Checks whether a trigger level (chart units, 25 per division around the centre) lies around the point the user
 * pressed, and takes the type of level it found.
 */
public interface TrgLevelCheckHandler {

	/**
	 * @param level the trigger level
	 * @param type the type taken when the level is around the point
	 * @param notType the type taken otherwise
	 * @return whether the level is around the point
	 */
	boolean checkAroundTrgAndHandle(int level, TrgCheckType type, TrgCheckType notType);

	/**
	 * @return whether the level is around the point; only then the type is taken
	 */
	boolean checkAroundTrgAndHandleOnTrue(int level, TrgCheckType type);
}
