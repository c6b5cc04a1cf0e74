/*
 * Declares an empty public class with no state or behaviour.
 */
package owon.vds.mvp.view.tool;

public class ToolPresenter {
}
