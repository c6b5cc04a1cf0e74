/*
 * Contract for one tuning item: its key prefix, text input and output, building its Swing content,
 * and moving values between storage and spinners.
 */
package owon.vds.app.tune;

import java.awt.Container;
import java.io.BufferedWriter;
import java.io.IOException;

public interface AdjustCMDType {
    String prekey();
    void input(String pre, int v) throws IOException;
    void contentUpdate();
    void spinstore();
    void output(BufferedWriter bw)throws IOException;
    void createContent(Container con);
}
