/*
 * Gives the time per point for a point count, and the scope options.
 */
package instr.context.scope.delegate;

import instr.context.scope.IScopeOptions;

public interface TimePerPointProvider {
	double getTimePerPoint(int points);
	IScopeOptions getScopeOptions();
}
