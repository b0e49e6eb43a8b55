package oracle.mgw.engine;

import oracle.mgw.admin.AdminMgr;
import oracle.mgw.admin.Notifier;
import oracle.mgw.admin.PipeNotifier;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.Log;
import oracle.mgw.common.MGWException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.SchParams;
import oracle.mgw.common.SubParams;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.drivers.aq.AQLink;
import oracle.mgw.drivers.aq.AQLinkParamsNFactory;

/**
 * Wires the configured links, destinations, schedules and subscribers to their managers, starts
 * the polling, notifier and worker threads, then blocks the calling thread until stopAgent sets
 * the stop flag.
 */
public class Agent
{
  //Parameters from config
  private int               maxMemory;
  private int               maxThreads;

  //Parameters from command line
  private int               traceLevel;
  private int               heapSize;
  private String            logFile;
  private AdminMgr          admin_mgr;
  private MsgLinkMgr        link_mgr;
  private DestMgr           dest_mgr;
  private JobMgr            job_mgr;
  private SchMgr            sch_mgr;
  private NotifHandler      notifHandler;
  private DBParams          dbparams;
  private Config            config;
  private Scheduler         scheduler;
  private PollingThr        pollingThr = null;
  private Notifier          notifier = null;
  private PipeNotifier      pipeNotifier = null;
  private Worker[]          worker;

  private Object            m_stop_lock = new Object();
  private boolean           m_stop_flag = false;
  
  // logging related
  private static final String FACILITY = "Engine";
  private boolean          ENTER = false;
  private MgwLog           logger = null; 
  
  // exit codes
  private static final int STARTUP_EXIT          = -100;
  private static final int ERROR_EXIT            = -101;
  private static final int VERSION_EXIT          = -102;
  private static final int NORMAL_EXIT           =    0;
  
  public static final int VERSION = 1;
  /**
   * Stays ERROR_EXIT unless shutdownNormal runs. Because it is static, agentMain returns whatever
   * the last shutdown path left here.
   */
  private static int s_exitValue = ERROR_EXIT;

  public Agent(String dbname, String username,
               String passwd, int connType,
               int logLevel, String logFile, int heapSize) {
    this.dbparams = new DBParams(dbname, username, passwd, connType);
    this.traceLevel = logLevel;
    this.logFile = logFile;
    this.heapSize = heapSize; 
  }

  /**
   * Runs the whole agent lifetime on the calling thread. Any MGWException, RuntimeException or
   * Error is logged and followed by shutdown(). Log.destroyLogger is reached only on the normal
   * path.
   */
  public void start()
  {
    try
    {
      MgwLog.createLogger(logFile, traceLevel);
      logger = MgwLog.getMgwLogger();
      admin_mgr = new AdminMgr(dbparams, this);
      config = admin_mgr.getConfig();
      logger.logMsg(FACILITY, MsgCodes.AGENT_INITIATING);
      // The state is reported only after initAgent has finished without throwing.
      initAgent();
      admin_mgr.setAgentStateInfo(4, "");

      // output log info
      logger.logMsg(FACILITY, MsgCodes.AGENT_RUNNING);

      // Wait for the engine to shutdown
      waitForEnd();

      // The exit conditions have occurred, shutdown the engine
      shutdown();
      logger.logMsg(FACILITY, MsgCodes.AGENT_SHUTDOWN);
      Log.destroyLogger();
      
    } catch (MGWException me) {

      if (logger != null) {
        logger.logMsgEx(FACILITY, MsgCodes.AGENT_SHUTDOWN, me);
      }
      shutdown();

    } catch (RuntimeException rtEx) {

      if (logger != null) {
        logger.logMsgEx(FACILITY, MsgCodes.AGENT_SHUTDOWN, rtEx);
      }
      shutdown();
      
    } catch (Error er) {

      if (logger != null) {
        logger.logMsgEx(FACILITY, MsgCodes.AGENT_SHUTDOWN, er);
      }
      shutdown();
      
    }
  }

  /* Shutdown the engine and cleanup the resources.
   */
  private void shutdown()
  {
    // Stop requests go to every thread before any join, so the threads wind down in parallel
    // instead of one after another.
    if (pollingThr != null) pollingThr.stopThread(100);
    if (notifier != null) notifier.stopThread(100);
    if (pipeNotifier != null) pipeNotifier.stopThread(100);
    if (scheduler != null) scheduler.shutdown();
    if (worker != null)
    {
      // Entries can be null if initAgent failed partway through creating workers.
      for (int i = 0; i < maxThreads; i++)
      {
        if(worker[i] != null)
        {
          worker[i].stopThread(100);
        }
      }
    }
    // An InterruptedException skips the remaining joins, but the admin and link managers below are
    // still shut down. The scheduler is shut down above and is never joined.
    try
    {
      // wait for threads
      if (pollingThr != null) pollingThr.join();
      if (worker != null)
      {
        for (int i = 0; i < maxThreads; i++)
        {
          if(worker[i] != null)
          {
            worker[i].join();
          }
        }
      }
      if (notifier != null) notifier.join();
      if (pipeNotifier != null) pipeNotifier.join();
    }
    catch(InterruptedException ee) {}

    if(admin_mgr != null) admin_mgr.shutdown();
    if(link_mgr != null) link_mgr.shutdown();
  }

  /**
   * Shutdown the agent caused by an exception/error 
   * Called when exception/error arises situation occurs
   */
  public void shutdown(String info, Throwable ex)
  {
    if (logger != null) {
      logger.exception(FACILITY, ex);
    }
    stopAgent();
  }

  /**
   * Shutdown the agent caused by an recoverable error 
   * Called when recoverable error situation occurs
   */
  public void shutdown(String info)
  {
    if (logger != null) {
      logger.log(FACILITY, info);
    }
    stopAgent();
  }

  /**
   * Shutdown the agent normally 
   * Sets the normal exit code before stopping
   */
  public void shutdownNormal(String info)
  {
    if (logger != null) {
      logger.log(FACILITY, info);
    }
    // Set before the stop flag, so it is already in place when the main thread wakes and agentMain
    // returns it.
    s_exitValue = NORMAL_EXIT;
    stopAgent();
  }

  /*
   * Wait for a conditions which cause the agent to shutdown
   */
  private void waitForEnd()
  {
    // The flag is rechecked after every wakeup or interrupt, so only stopAgent can end the wait.
    // If stopAgent ran before this point, the method returns at once and no wakeup is lost.
    synchronized (m_stop_lock) 
    {
      // Wait for an exit condition to arise
      while (!m_stop_flag) 
      {
        try 
        {
          m_stop_lock.wait();
        }
        catch (InterruptedException ex) {}
      }
      //  Condition found, now return
      return;
    }
  }

  /**
   * Order matters. Links come before destinations because addForeignDest looks links up by name.
   * Schedules come before subscribers because job state depends on the schedule. Jobs exist before
   * threads start, and the notifier starts last. Any FatalException aborts startup.
   */
  private void initAgent() throws FatalException
  {
    MsgLinkParamsNFactory lp;
    DestParams            dp;
    SchParams             schp;
    SchData               sch;
    SubParams             subp;

    int numElem;
    int state;

    maxMemory = config.agentParams.getMaxMemory();
    maxThreads = config.agentParams.getMaxThreads();
    link_mgr = new MsgLinkMgr();

    // init message link
    numElem = config.links.size();
    for (int i = 0; i < numElem; i++)
    {
      lp = (MsgLinkParamsNFactory) config.links.elementAt(i);
      MsgLink lk = lp.createMsgLink();
      link_mgr.addLink(lp.getName(), lp.getGuid(), lk);
    }

    // The AQ link is built apart from the configured links and is sized by maxThreads.
    AQLinkParamsNFactory aqLinkParams = new AQLinkParamsNFactory(dbparams, maxThreads);
    AQLink aqLink = (AQLink)aqLinkParams.createMsgLink();
    link_mgr.setAQLink(aqLink);

    // Init destination manager
    dest_mgr = new DestMgr(admin_mgr, aqLink);
    numElem = config.dests.size();
    for (int i = 0; i < numElem; i++)
    {
      dp = (DestParams) config.dests.elementAt(i);
      dest_mgr.addForeignDest(link_mgr, dp);
      // output log info
      logger.logMsg(FACILITY, MsgCodes.QUEUE_REGISTERED, dp.getDestID() + "@" + dp.getLinkName());
    }

    // initialize job manager 
    job_mgr = new JobMgr(this);

    // initialize scheduler
    scheduler = new Scheduler(this, maxMemory);

    // initialize schedule manager
    sch_mgr = new SchMgr();
    numElem = config.schedules.size();
    for (int i = 0; i < numElem; i++)
    {
      schp = (SchParams) config.schedules.elementAt(i);
      sch = new SchData(schp);
      sch_mgr.addSch(sch);
      // output log info
      logger.logMsg(FACILITY, MsgCodes.SCHEDULE_ADDED, schp.getScheduleID());
    }

    // add subscribers to job manager
    numElem = config.subscribers.size();
    for (int i = 0; i < numElem; i++)
    {
      subp = (SubParams) config.subscribers.elementAt(i);

      // Job state is 2 for an invalid subscriber, 0 when there is no schedule or it is disabled,
      // and 1 when an enabled schedule exists.
      if (!subp.isValid()) {
        // subscriber is not valid
        state = JobData.JOB_DELETED;
      } else {
        SchData sd = sch_mgr.findScheduleForSub(subp);
        if (sd == null || !sd.m_enabled) {
          state = JobData.JOB_DEACTIVATED;
        } else {
          state = JobData.JOB_ACTIVATED;
        }
      }
      job_mgr.createJob(subp, state);

      // output log info
      logger.logMsg(FACILITY,
                    MsgCodes.SUBSCRIBER_ADDED,
                    subp.getSubscriberID() + "(" + subp.getSrcQueueName() + " --> " + subp.getDestQueueName() + ")");
    }

    // start polling threads
    pollingThr = new PollingThr(this);
    pollingThr.start();
    pipeNotifier = new PipeNotifier(dbparams, this);
    pipeNotifier.start();

    // start worker threads
    worker = new Worker[maxThreads];
    for (int i = 0; i < maxThreads; i++)
    {
      worker[i] = new Worker(i, this);
      worker[i].start();
    }

    // clean up unfinished removal of subscribers
    job_mgr.cleanDeletedPendingSubs();
    notifHandler = new NotifHandler(this);
    notifier = new Notifier(dbparams, notifHandler, this);
    notifier.start();
  }

  /**
   * Stop the agent
   */
  private void stopAgent()
  {
    // Safe to call from any thread and more than once; notifyAll wakes waitForEnd.
    synchronized(m_stop_lock) 
    {
      m_stop_flag = true;
      m_stop_lock.notifyAll();
    }
  }

  /**
   * Get message link manager
   * @return message link manager
   */
  public MsgLinkMgr getLinkMgr()
  {
    return link_mgr;
  }

  /**
   * Get job manager
   * @return job manager in this agent
   */
  public JobMgr getJobMgr()
  {
    return job_mgr;
  }

  /**
   * Get admin manager
   * @return admin manager in this agent
   */
  public AdminMgr getAdminMgr()
  {
    return admin_mgr;
  }

  /**
   * Get scheduler
   * @return scheduler in this agent
   */
  public Scheduler getScheduler()
  {
    return scheduler;
  }

  /* Get the DestinationMgr of this Agent */
  public DestMgr getDestMgr() {
      return dest_mgr;
  }

  /**
   * Get schedule manager
   * @return schedule manager in this agent
   */
  public SchMgr getSchMgr()
  {
    return sch_mgr;
  }
  
  /**
   * Get logger
   * @return MgwLogger in this agent
   */
  public MgwLog getLogger(){
    return logger;
  }

  /**
   * Get database parameters
   * @return database parameters for this agent
   */
  protected DBParams getDBParams()
  {
    return dbparams;
  }

  /**
   * Get notification manager
   * @return notification manager in this agent
   */
  protected Notifier getNotifier()
  {
    return notifier;
  }

  /**
   * Get pipe notification manager
   * @return pipe notification manager in this agent
   */
  protected PipeNotifier getPipeNotifier()
  {
    return pipeNotifier;
  }

  /**
   * Unknown arguments and null entries are skipped. A flag given last with no value keeps its
   * default. -database, -username, -password and -connType ignore case; -logLevel, -version and
   * -logFile match exactly.
   */
  public static int agentMain(String[] args, int heapSize) {
    try
    {
      String logFile = null;
      String database = null;
      String username = null;
      String password = null;
      String connType = null;
      int logLevel = 0;

      for (int i = 0; i < args.length; i++)
      {
        if (args[i] == null) continue;
        if (args[i].equalsIgnoreCase("-database")) 
        {
          i++;
          if (i < args.length) database = args[i];
        }
        else if (args[i].equalsIgnoreCase("-username"))
        {
          i++;
          if (i < args.length) username = args[i];
        }
        else if (args[i].equalsIgnoreCase("-password"))
        {
          i++;
          if (i < args.length) password = args[i];
        }
        else if (args[i].equalsIgnoreCase("-connType"))
        {
          i++;
          if (i < args.length) connType = args[i];
        }
        else if (args[i].equals("-logLevel"))
        {
          i++;
          String temp = (i < args.length) ? args[i] : null;
          try
          {
            // An unparsable level leaves logLevel at 0.
            if (temp != null) logLevel = (new Integer(temp)).intValue();
          }
          catch(NumberFormatException e) {}
        }
        else if (args[i].equals("-version"))
        {
          i++;
          String temp = (i < args.length) ? args[i] : null;
          int version = 0;
          try
          {
            if (temp != null) version = (new Integer(temp)).intValue();
          }
          catch(NumberFormatException e) { return VERSION_EXIT; }
          // Returns before any Agent is built. For example, "-version 1" and "-version 0" pass,
          // while "-version 2" or "-version x" return VERSION_EXIT.
          if ((version != VERSION) && (version != 0)) return VERSION_EXIT; //requested bad version
        }
        else if (args[i].equals("-logFile"))
        {
          i++;
          if (i < args.length) logFile = args[i];
        }
      }
      // Only the exact string "THIN" gives 2; any other value, or no value at all, gives 1.
      int connCode = DBParams.CONN_TYPE_OCI;
      if ((connType != null) && connType.equals("THIN"))
        connCode = DBParams.CONN_TYPE_THIN;
      Agent agent = new Agent(database, username, password, connCode,
                              logLevel, logFile, heapSize);
      agent.start();
      
    } catch (RuntimeException rtEx) {

      // start() catches its own failures, so these mostly come from argument parsing or the Agent
      // constructor.
      return STARTUP_EXIT;
      
    } catch (Error er) {

      return STARTUP_EXIT;
      
    }    
    return s_exitValue;
  }
  
  
  public static void main(String[] args)
  {

    // Agent only stores the heap size.
    int retVal = agentMain(args, 64);
    System.exit(retVal);
  }

  public int getMaxThreads() {
    return maxThreads;
  }
}
