/*
 * Bases equality of patchables on isEquals, which by default requires the exact same runtime
 * class; subclasses add further checks.
 */
package vds.impl.job;

abstract class EqualableSBP implements SBPatchable {
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj instanceof EqualableSBP) {
      return isEquals((EqualableSBP) obj);
    }
    return false;
  }

  protected boolean isEquals(EqualableSBP esbp) {
    return esbp.getClass().equals(this.getClass());
  }

}
