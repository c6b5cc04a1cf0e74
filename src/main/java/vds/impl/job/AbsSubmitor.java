/*
 * Queues device jobs on a shared JobUnitDealer. These jobs are plain commands, queries whose
 * answers go to a consumer, and long jobs that poll a progress query. Every enqueue goes through
 * addJobUnit, which clears the optimize recommendation, so recommendOptimize stays set only until
 * the next job is queued. exeProgressAndQuerysCancel acts on the job stored by the latest
 * exeProgressAndQuerys call.
 */
package vds.impl.job;

import java.util.function.Consumer;
import java.util.function.Function;

import owon.vds.base.util.ICommunicateManager;
import owon.vds.transmit.job.JobUnit;
import owon.vds.transmit.job.JobUnitDealer;
import owon.vds.transmit.job.JobUnitQuery;
import owon.vds.transmit.job.JobUnit_C;

import vds.impl.command.Submitable;

abstract class AbsSubmitor implements Submitable {

  protected JobUnitDealer jqd;
  private boolean recommendOptimize;
  private boolean progressAndQuerysCancel;

  private ExecuteJobUnit progressAndQuerysJob;

  private UpgradeJobUnit upgradeAndQuerysJob;

  public AbsSubmitor(JobUnitDealer jqd) {
    this.jqd = jqd;
  }

  public void addJobUnit(JobUnit p) {
    jqd.addJobUnit(p);
    resetMark();
  }

  public void clearJobs() {
    jqd.clearJobs();
  }

  /**
   * Only true has an effect: it clears the stored ExecuteJobUnit's keep flag, so its polling loop
   * ends at the next check and its done callback then runs.
   */
  public void exeProgressAndQuerysCancel(boolean cancel) {
    if (cancel) {
      progressAndQuerysJob.setKeep(false);
    }
  }

  public void exeProgressAndQuerys(String progressCommand, String progressQuery,
      Consumer<Integer> progressHandler,
      Consumer<Function<String, String>> doneJob) {
    // After polling ends, the done callback waits 200 ms and gives doneJob a function that sends
    // queries over the same communicate manager, pausing 10 ms before each one; a failed query
    // returns the exception message in place of an answer.
    progressAndQuerysJob = new ExecuteJobUnit(progressHandler, new Consumer<ICommunicateManager>() {

      @Override
      public void accept(ICommunicateManager sm) {
        if (doneJob != null) {
          try {
            Thread.sleep(200);
          } catch (Exception e) {
            e.printStackTrace();
          }
          doneJob.accept(new Function<String, String>() {
            @Override
            public String apply(String t) {
              try {
                Thread.sleep(10);
                return sm.query(t);
              } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
              }
            }
          });
        }
      }
    }, progressCommand, progressQuery);
    addJobUnit(progressAndQuerysJob);
  }

  public void upgradeAndQuerys(String filepath, String progressQuery,
      Consumer<Integer> progressHandler) {
    upgradeAndQuerysJob = new UpgradeJobUnit(progressHandler, new Consumer<ICommunicateManager>() {
      @Override
      public void accept(ICommunicateManager sm) {
      }
    }, filepath, progressQuery);
    addJobUnit(upgradeAndQuerysJob);
  }

  /**
   * The answer reaches the consumer only when the dealer runs the job, not during this call; if
   * the query throws, the consumer is never called.
   */
  public void query(String cmd, Consumer<String> consumer) {
    addJobUnit(new JobUnitQuery(cmd) {
      @Override
      public void doJob(ICommunicateManager sm) {
        try {
          String answer = sm.query(cmd);
          System.out.println("~ " + cmd + " >> " + answer);
          consumer.accept(answer);
        } catch (Exception e) {
          System.out.println("query error");
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Null is ignored. An empty string queues a job that sends nothing and only sleeps 500 ms, which
   * acts as a pause between queued commands. Any other text becomes a JobUnit_C with a done gap of
   * 0.
   */
  private void command(String cmd) {
    if (cmd == null)
      return;
    if (cmd.length() == 0) {
      addJobUnit(new JobUnit_C(cmd, 0) {
        @Override
        public void doJob(ICommunicateManager sm) {
          try {//空命令不发送，只等待一段时间
            Thread.sleep(500);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      });
      return;
    }
    int done_gap_mS = 0;
    addJobUnit(new JobUnit_C(cmd, done_gap_mS));
  }

  @Override
  public void command(String format, Object... args) {
    command(String.format(format, args));
  }

  @Override
  public void apply() {
    applyThen(null);
  }

  public void recommendOptimize() {
    recommendOptimize = true;
  }

  public boolean isRecommendOptimize() {
    return recommendOptimize;
  }

  protected void resetMark() {
    recommendOptimize = false;
  }

}
