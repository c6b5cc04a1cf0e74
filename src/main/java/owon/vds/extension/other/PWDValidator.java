/*
 * Checks keys one at a time against a fixed digit sequence, with the ByteBuffer position tracking
 * progress; completing the sequence toggles the open flag.
 */
package owon.vds.extension.other;

import java.nio.ByteBuffer;

public class PWDValidator {

    private ByteBuffer bb;
    private boolean open;

    public PWDValidator() {
        String pwd ="13524";
        bb = ByteBuffer.wrap(pwd.getBytes());
        open = false;
        bb.rewind();
    }

    /**
     * @param cd : 按键键值，映射成0-9数字，用于密码验证
     * @return 密码是否通过
     */
    public boolean input(int cd) {
        // Numpad key codes 96 to 105 become ASCII digits 48 to 57, e.g. 97 becomes 49, '1'.
        cd = cd-96+48;
        int b = bb.get();
        if (b != cd) {
            // A wrong key restarts matching from the first digit.
            bb.rewind();
            return false;
        }
        if (!bb.hasRemaining()) {
            // Each full match flips open, so entering the sequence twice closes it again.
            open = !open;
            bb.rewind();
            return true;
        }
        return false;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
