/*
 * Marks Decorate implementations as views without adding any methods of its own.
 */
package owon.vds.uibase.aspect;

public interface IView extends Decorate {
}
