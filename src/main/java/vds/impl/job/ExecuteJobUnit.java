/*
 * Sends a command, then polls a progress query every 100 ms and passes each parsed percentage to a
 * handler. Polling stops when the answer reaches 100, when setKeep(false) is called, or after
 * repeated failures. An optional done callback then runs with the same communicate manager. The
 * unit never merges with other jobs, and its name is the execute command.
 */
package vds.impl.job;

import java.util.function.Consumer;

import owon.vds.base.util.ICommunicateManager;
import owon.vds.transmit.job.JobUnit;

public class ExecuteJobUnit implements JobUnit {

  private final Consumer<Integer> progressHandler;
  String executeCommand;
  String queryCommand;
  Consumer<ICommunicateManager> doneJob;
  private boolean keepExe = true;
  private int exceptionCnt = 0;

  public ExecuteJobUnit(Consumer<Integer> progressHandler, Consumer<ICommunicateManager> doneJob,
      String executeCommand, String queryCommand) {
    this.progressHandler = progressHandler;
    this.doneJob = doneJob;
    this.executeCommand = executeCommand;
    this.queryCommand = queryCommand;
  }

  @Override
  public void doJob(ICommunicateManager sm) {
    try {
      System.out.println("!!!!!is here");
      sm.write(executeCommand);
      while (keepExe) {
        Thread.sleep(100);
        try {
          String res = sm.query(queryCommand);
          System.out.print(res + ", ");
          // A non-numeric answer throws here and counts as a failed query.
          int percent = Integer.parseInt(res.trim());
          progressHandler.accept(percent);
          if (percent >= 100) {
            break;
          }
        } catch (Exception e) {
          e.printStackTrace();
          System.out.println("Query Exception: " + exceptionCnt);
          // The post-increment compares the old count and is never reset, so the loop gives up on
          // the fourth failure overall, when the count reads 3.
          if (exceptionCnt++ >= 3) {
            break;
          }
        }
      }
      System.out.println();
      if (doneJob != null) {
        doneJob.accept(sm);
      }
    } catch (Exception e) {
      // An exception from the initial write or an interrupted sleep lands here and skips the done
      // callback.
      e.printStackTrace();
    }
  }

  @Override
  public String getName() {
    return executeCommand;
  }

  @Override
  public boolean merge(JobUnit ju) {
    return false;
  }

  public void setKeep(boolean b) {
    this.keepExe = b;
  }

}
