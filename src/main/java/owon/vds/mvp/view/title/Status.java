/*
 * Two states, Run and Stop, visible only inside this package.
 */
package owon.vds.mvp.view.title;

enum Status {Run, Stop}
