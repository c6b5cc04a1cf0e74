/*
 * Sends a file to the device as one framed write, then polls the device with queryCommand until it
 * reports state 1. doJob calls writeFile first and returns quietly if it fails. Otherwise each
 * poll result goes to progressHandler, and doneJob receives the manager once polling ends. Calling
 * setKeep(false) from another thread ends polling, and keepExe is volatile so the loop sees the
 * change.
 */
package vds.impl.job;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.function.Consumer;

import owon.vds.base.util.ICommunicateManager;
import owon.vds.transmit.job.JobUnit;

/**
 * 升级设备
 */
@SuppressWarnings("nls")
public class UpgradeJobUnit implements JobUnit {
    private final Consumer<Integer> progressHandler;
    private volatile boolean keepExe = true;
    String filepath;
    String queryCommand;
    Consumer<ICommunicateManager> doneJob;
    private int exceptionCnt = 0;

    public UpgradeJobUnit(Consumer<Integer> progressHandler, Consumer<ICommunicateManager> doneJob, String filepath,
            String queryCommand) {
        this.progressHandler = progressHandler;
        this.doneJob = doneJob;
        this.filepath = filepath;
        this.queryCommand = queryCommand;
    }

    @Override
    public void doJob(ICommunicateManager sm) {
        try {
            boolean wf = writeFile(sm);
            if (!wf) {
                return;
            }
            while (keepExe) {
                Thread.sleep(50);
                try {
                    String res = sm.query(queryCommand);
                    System.out.print("UpgradeJobUnit:" + res + ", ");
                    int state = Integer.parseInt(res.trim());
                    progressHandler.accept(state);
                    if (state == 1)
                        break;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("Query Exception: " + exceptionCnt);
                    // exceptionCnt is checked before it is incremented and is never reset, so the
                    // fourth failed query in the run ends polling (counts 0, 1 and 2 continue).
                    if (exceptionCnt++ >= 3) {
                        break;
                    }
                }
            }
            System.out.println("UpgradeJobUnit End");
            if (doneJob != null)
                doneJob.accept(sm);
        } catch (Exception e) {
            // An interrupt or other failure outside the poll loop skips doneJob.
            e.printStackTrace();
        }
    }

    public boolean writeFile(ICommunicateManager sm) {
        try (FileInputStream fis = new FileInputStream(filepath)) {
            // The frame is '#', the digit count of len, len itself, then len bytes: byte 4, 99
            // zero bytes, then the file. An available() of 1000 gives len 1100, header #41100 and
            // 1106 bytes in all.
            int len = fis.available() + 100;
            int lenlen = String.valueOf(len).length();
            String cmd = "#" + lenlen + len;
            byte[] tmp = cmd.getBytes();
            int i = tmp.length + len;
            ByteBuffer bb = ByteBuffer.allocate(i);
            byte[] b = new byte[len];
            b[0] = 4;// ctrl+d
            fis.read(b, 100, len - 100);
            bb.put(tmp).put(b);
            sm.write(bb.array(), i);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String getName() {
        return "upgrade";
    }

    @Override
    public boolean merge(JobUnit ju) {
        return false;
    }

    public void setKeep(boolean keep) {
        keepExe = keep;
    }

}
