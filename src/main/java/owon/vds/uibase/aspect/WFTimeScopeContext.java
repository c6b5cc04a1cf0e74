/*
 * Reports whether zoom is active, along with the zoom and dilute gap values.
 */
package owon.vds.uibase.aspect;

public interface WFTimeScopeContext {

	boolean isZoom();

	double getZoomGap();

	double getDiluteGap();

}
