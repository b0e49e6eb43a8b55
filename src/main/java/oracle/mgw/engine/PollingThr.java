package oracle.mgw.engine;

import java.util.Enumeration;

import oracle.mgw.common.DestData;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgCodes;

/**
 * The <code>PollingThr</code> polls source destinations for the tasks
 * in the polling list periodically.
 */

final class PollingThr extends ManagedThr
{
  protected PollingThr(Agent agent)
  {
    super("Polling");

    this.agent = agent;
    this.jobMgr  = agent.getJobMgr();

    logger = MgwLog.getMgwLogger();
  }

  protected void myRun()
  {
    try 
    {
      if (logger.isTRACE_HIGH(COMPONENT))
        logger.trace(FACILITY, "totalMemory = "+Runtime.getRuntime().totalMemory(), 
          MgwLog.TRACE_HIGH, COMPONENT);

      long lastTime = System.currentTimeMillis();
      while (!getStop()) 
      {
        // Free memory is traced at most once every 60000 ms.
        if (System.currentTimeMillis()-lastTime > 60000)
        {
          if (logger.isTRACE_HIGH(COMPONENT))
            logger.trace(FACILITY, "freeMemory = "+Runtime.getRuntime().freeMemory(), 
              MgwLog.TRACE_HIGH, COMPONENT);
          lastTime = System.currentTimeMillis();
        }

        Thread.yield();

        // The job enumeration is walked only while this scan lock is held. unlockJobsForScan after
        // the loop releases it.
        jobMgr.lockJobsForScan();

        jlist = jobMgr.getPollJobList(); 

        while (jlist.hasMoreElements())
        {
          JobData job = (JobData)jlist.nextElement();

          // for performance and efficiency, first check intrinsic
          // conditions to find out if we need polling

          synchronized (job.jobMutex)
          {
            if (logger.isTRACE_HIGH(COMPONENT))
              logger.trace(FACILITY, "Polling checking job: "+job.pid+" state = "+job.jobState+
                          " status = "+job.jobStatus+" retryCount = "+job.retryCount, 
                          MgwLog.TRACE_HIGH, COMPONENT);

            // A job is skipped unless its state is 1, none of status bits 0x70 are set and
            // retryCount is below 16. continue leaves the synchronized block and releases
            // jobMutex.
            if (job.jobState != JobData.JOB_ACTIVATED)
              continue;

            if ((job.jobStatus & 0x70) != 0)
              continue;

            if (job.retryCount >= 16)
              continue;
          }

          // then check polling related conditions

          // if there is any count value then no need to call poll()

          if (job.getMsgCount() != 0)
            continue; 

          // do one time polling by the polling thread itself

          try
          {
            // srcQ is copied once so the null check and the calls below see the same reference.
            DestData srcq = job.srcQ;

            if (srcq == null) 
              continue;   // source was removed!

            MsgLink link = srcq.getLink();
            int newCount;

            // A topic is counted for this job's subscriber (job.pid); a queue is counted as a
            // whole.
            if (srcq.isTopic())
              newCount = link.getCountForSubscriber(srcq, job.pid);
            else
              newCount = link.getCountForQueue(srcq);

            job.setMsgCount(newCount);

            if (logger.isTRACE_LITE(COMPONENT))
              logger.trace(FACILITY, "Polling thread: "+job.pid+" new msgCount = "+newCount, 
                MgwLog.TRACE_LITE, COMPONENT);
          }
          catch(GatewayException me)
          {
            logger.logMsgEx("Polling", 427, 
                       job.pid, me);

            job.setMsgCount(1);   // we don't know state so set to 1 
                                  // to force engine to lock the msg queue

            if (logger.isTRACE_HIGH(COMPONENT))
              logger.trace(FACILITY, "Polling thread: "+job.pid+" failed to poll its source.", 
                MgwLog.TRACE_HIGH, COMPONENT);
          }
        }

        jobMgr.unlockJobsForScan();

        // sleep until the next poll

        synchronized(this) 
        {
          // The thread waits POLLING_INTERVAL (5000 ms) between scans. forceStop's notify ends the
          // wait early, and so does an interrupt, which is ignored; getStop is checked again
          // either way.
          try { wait(POLLING_INTERVAL); }
          catch(InterruptedException e) { }
        }
      } 
    }
    catch(RuntimeException re)
    {
      // A runtime exception or error shuts the whole agent down. It never reaches ManagedThr.run.
      agent.shutdown(logger.getMsg(MsgCodes.AGENT_SHUTDOWN), re);
    }
    catch(Error ee)
    {
      agent.shutdown(logger.getMsg(MsgCodes.AGENT_SHUTDOWN), ee);
    }
  }

  /**
   * This only ends the wait between scans; a scan in progress runs to its end.
   */
  protected void forceStop()
  {
    synchronized(this)
    { notify(); }
  }

  /**
   * Interval between two pollings
   */

  private static long POLLING_INTERVAL = 5000; // msecs 

  /**
   * Instance variables
   */

  private Agent        agent;
  private JobMgr         jobMgr;     // manager of jobs

  private Enumeration  jlist;  

  private MgwLog   logger;  

  /**
   * Facility for all logging and tracing messages for the polling thread
   */

  private static String FACILITY = "Engine";
  private static int COMPONENT = MgwLog.ENGINE;
}
