/*
 * Contract for judging whether moving an index by a given delta yields an AimStatus.
 */
package owon.vds.model.control;

public interface AimStatusChecker {

    AimStatus validateDeltaIndex(int deltaIndex);

}
