/*
 * Base for trigger records that adds channel, mode id and item to EqualableSBP's equality:
 * isEquals holds only when the superclass check passes and all three numbers match.
 */
package vds.impl.job;

abstract class TRGLEVEL_ESBP extends EqualableSBP {
    private int chl;
    private int id;
    private int item;

    public TRGLEVEL_ESBP(int chl, int id, int item) {
        this.chl = chl;
        this.id = id;
        this.item = item;
    }

    @Override
    protected boolean isEquals(EqualableSBP obj) {
        if (!super.isEquals(obj)) {
            return false;
        }
        if (obj instanceof TRGLEVEL_ESBP) {
            TRGLEVEL_ESBP that = (TRGLEVEL_ESBP) obj;
            if (that.chl == chl && that.id == id && that.item == item) {
                return true;
            }
            return false;
        }
        return false;
    }

}
