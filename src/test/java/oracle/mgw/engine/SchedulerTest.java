package oracle.mgw.engine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import oracle.mgw.common.MgwLog;

import org.junit.jupiter.api.Test;

/** The worker's wait for a ready job, beside the scans and updates of the job table. */
class SchedulerTest
{
  static void await(Thread t, Thread.State state) throws InterruptedException
  {
    for (int i = 0; i < 500 && t.getState() != state; i++)
      Thread.sleep(10);
    assertEquals(state, t.getState());
  }

  @Test
  void idleWorkerWokenWhileAnUpdateWaitsBlocksNoOne() throws Exception
  {
    MgwLog.createLogger(File.createTempFile("sched", ".log").getPath(), 0);
    Agent agent = new Agent("", "mgw", "mgw", 2, 0, null, 0)
    {
      JobMgr jobs = new JobMgr(this);
      public JobMgr getJobMgr() { return jobs; }
    };
    JobMgr jobs = agent.getJobMgr();
    Scheduler scheduler = new Scheduler(agent, 0);

    Thread worker = new Thread(scheduler::findReadyJob);
    worker.setDaemon(true);
    worker.start();
    await(worker, Thread.State.TIMED_WAITING);    // no job: waits, scan lock released

    jobs.lockJobsForScan();                       // a scan, as the polling thread's
    Thread update = new Thread(() -> { jobs.lockJobsForUpdate(); jobs.unlockJobsForUpdate(); });
    update.setDaemon(true);
    update.start();
    await(update, Thread.State.WAITING);          // a job being added waits for the scan
    scheduler.notifyDeqWaiting();
    await(worker, Thread.State.WAITING);          // the woken worker waits behind the update

    // a job activated under the scan lock wakes the workers
    Thread activate = new Thread(scheduler::notifyDeqWaiting);
    activate.setDaemon(true);
    activate.start();
    activate.join(5000);
    assertFalse(activate.isAlive());

    jobs.unlockJobsForScan();
    update.join(5000);
    assertFalse(update.isAlive());
    await(worker, Thread.State.TIMED_WAITING);    // scanned again, and waits
    scheduler.shutdown();
    worker.join(5000);
    assertFalse(worker.isAlive());
  }
}
