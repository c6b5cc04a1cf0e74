/*
 * Callback interface with one no-argument method, updateAction, for triggering an update.
 */
package owon.vds.uibase.update;

public interface IUpdateAction {
    void updateAction();
}
