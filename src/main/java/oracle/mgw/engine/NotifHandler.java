package oracle.mgw.engine;

import oracle.mgw.common.DBParams;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.SchParams;
import oracle.mgw.common.SubParams;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.drivers.aq.AQLinkParamsNFactory;

/**
 * <code>NotifHandler</code> serves as the mediator for the admin notifications. 
 * meaning it deals with all details to process notifications including
 * resource manipulation, database operation, thread notification etc.
 */

public class NotifHandler
{
  /**
   * Facility for all logging and tracing messages for the Agent
   */
  private final static String FACILITY      = "Notif Handler";

  /**
   * Constructor
   *
   * @param agent   Agent for which the NotifHandler works
   */

  public NotifHandler(Agent agent)
  {
    this.agent    = agent;
 
    // These manager references are taken from the agent once, at construction.
    link_mgr = agent.getLinkMgr();
    dest_mgr = agent.getDestMgr();
    job_mgr = agent.getJobMgr();
    sch_mgr = agent.getSchMgr();

    this.logger  = MgwLog.getMgwLogger();
  }

  /**
   * All public methods synchronize on this handler, so notifications are applied one at a time.
   */
  public synchronized void updateAgentConnection
    (String serviceName, String username, String passwd)
  {
    // change the database name and username/password

    DBParams dbp = new DBParams(serviceName, username, passwd, agent.getDBParams().getConnType());

    // set connection information in the managers

    agent.getAdminMgr().setConnectionInfo(dbp);
    agent.getPipeNotifier().setConnectionInfo(dbp);
    agent.getNotifier().setConnectionInfo(dbp);

    // create connections for the AQLink and update

    AQLinkParamsNFactory oldlp = (AQLinkParamsNFactory)link_mgr.getAQLink().getLinkParamsNFactory();

    // Only the database and credentials change; the current connection count is reused.
    AQLinkParamsNFactory newlp = new AQLinkParamsNFactory(dbp, oldlp.getConns());

    link_mgr.getAQLink().alterLinkParams(newlp);
  }

  public synchronized void updateAgentConfig(int nConns)
  {
    // recreate connections for the AQLink and update

    AQLinkParamsNFactory oldlp = (AQLinkParamsNFactory)link_mgr.getAQLink().getLinkParamsNFactory();

    // The database and credentials of the current AQ link are kept; only the connection count
    // changes.
    DBParams dbp = new DBParams(oldlp.getDatabase(), oldlp.getUser(), 
                                oldlp.getPassword(), agent.getDBParams().getConnType());

    AQLinkParamsNFactory newlp = new AQLinkParamsNFactory(dbp, nConns);

    link_mgr.getAQLink().alterLinkParams(newlp);
  }

  public synchronized void createMsgLink(MsgLinkParamsNFactory lp)
  {
    MsgLink lk = lp.createMsgLink();

    link_mgr.addLink(lp.getName(), lp.getGuid(), lk);

    logger.logMsg(FACILITY, MsgCodes.LINK_ADDED, lp.getName());
  }

  /**
   * An unknown guid is ignored and nothing is logged.
   */
  public synchronized void alterMsgLink(MsgLinkParamsNFactory lp)
  {
    MsgLink lk = link_mgr.getLinkByGuid(lp.getGuid());

    if (lk != null)
    { 
      lk.alterLinkParams(lp); 

      logger.logMsg(FACILITY, MsgCodes.LINK_ALTERED, lp.getName());
    }
  }

  public synchronized void removeMsgLink(String guid)
  {
    MsgLink lk = link_mgr.getLinkByGuid(guid);
    if (lk != null)
    {
      // close all sessions and delete the message link

      lk.close();

      // delete the message link

      link_mgr.delLinkByGuid(guid);

      // The name is read through the local reference, which still works after the link is closed
      // and removed.
      logger.logMsg(FACILITY, MsgCodes.LINK_DELETED, lk.getLinkParamsNFactory().getName());
    }
  }

  /**
   * Process an add destination update notification
   *
   * @param   dp      Destination parameters
   * @throws  FatalException
   */
  public synchronized void registerQueue(DestParams dp)
      throws FatalException
  {
    dest_mgr.addForeignDest(link_mgr, dp);

    logger.logMsg(FACILITY, MsgCodes.QUEUE_REGISTERED, dp.getDestID()+"@"+dp.getLinkName());
  }

  /**
   * Process a remove destination update notification
   *
   * @param   guid    Destination GUID
   * @throws  FatalException
   */
  public synchronized void unregisterQueue(String guid)
      throws FatalException
  {
    // The queue name is logged when one is returned, otherwise the guid.
    String qname = dest_mgr.removeForeignDest(guid);
    if (qname != null)
      logger.logMsg(FACILITY, MsgCodes.QUEUE_UNREGISTERED, qname);
    else
      logger.logMsg(FACILITY, MsgCodes.QUEUE_UNREGISTERED, guid);
  }

  /**
   * Process an add subscriber update notification
   *
   * @param   subp    Subscriber parameters
   * @throws  FatalException
   */
  public synchronized void addSubscriber(SubParams subp)
      throws FatalException
  {
    int state;

    // State 1 is started and 0 is stopped, chosen by whether an enabled schedule exists. An
    // invalid subscriber is always 2 (pending), whatever the schedule.
    if (subp.isValid())
    {
       SchData sch = sch_mgr.findScheduleForSub(subp);

       // started when an enabled schedule exists, else stopped
       if (sch != null && sch.m_enabled)
         state = JobData.JOB_ACTIVATED;
       else
         state = JobData.JOB_DEACTIVATED;
    }
    else
      state = JobData.JOB_DELETED;   // pending

    job_mgr.createJob(subp, state);

    logger.logMsg(FACILITY, MsgCodes.SUBSCRIBER_ADDED, 
      subp.getSubscriberID()+"("+subp.getSrcQueueName()+" --> "+subp.getDestQueueName()+")");
  }

  /**
   * Process an update subscriber update notification
   *
   * @param   subp    Subscriber parameters
   * @throws  FatalException
   */
  public synchronized void alterSubscriber(SubParams subp)
      throws FatalException, GatewayException
  {
    job_mgr.updateJob(subp);

    logger.logMsg(FACILITY, MsgCodes.SUBSCRIBER_ALTERED, subp.getSubscriberID());
  }

  /**
   * Process a remove subscriber update notification
   *
   * @param   guid    Subscriber GUID
   * @throws  FatalException
   */
  public synchronized void removeSubscriber(String guid, boolean forced)
      throws FatalException
  {
    // Unlike most handlers here, this one writes no log message.
    job_mgr.removeJob(guid, forced);

    // no logging!
  }

  /**
   * Schedule
   */

  public synchronized void schedule(SchParams schp)
      throws FatalException, GatewayException
  {
    // insert into memory

    SchData sch = new SchData(schp);

    // A duplicate guid or schedule ID throws FatalException here. Jobs are then neither activated
    // nor deactivated.
    sch_mgr.addSch(sch);

    logger.logMsg(FACILITY, MsgCodes.SCHEDULE_ADDED, schp.getScheduleID());
    
    // activate or deactivate if necessary (in that order)

    if (sch.m_enabled)
      job_mgr.activateJobs(sch);
    else
      job_mgr.deactivateJobs(sch);
  }

  /**
   * Unschedule
   */

  public synchronized void unschedule(String guid)
      throws FatalException, GatewayException
  {
    // remove from memory and deactivate if we need to

    SchData sch = sch_mgr.delSchByGuid(guid);

    // delSchByGuid throws when the guid is unknown, so sch is never null here. Jobs are
    // deactivated only if the schedule was enabled.
    logger.logMsg(FACILITY, MsgCodes.SCHEDULE_DELETED, sch.m_schID);

    if (sch.m_enabled)
      job_mgr.deactivateJobs(sch);
  }

  /**
   * Alter Schedule
   */

  public synchronized void alterSchedule(SchParams schp)
  {
    return;
  }

  /**
   * Enable Schedule
   */

  public synchronized void enableSchedule(String guid)
      throws FatalException, GatewayException
  {
    // An unknown guid throws here. The message is logged even when the schedule is already
    // enabled, but jobs are activated only on a real change.
    SchData sch = sch_mgr.getSchByGuid(guid);

    logger.logMsg(FACILITY, MsgCodes.SCHEDULE_ENABLED, sch.m_schID);

    if (!sch.m_enabled)
    {
      sch.m_enabled = true;   // change is in memory only

      job_mgr.activateJobs(sch);
    }
  }

  /**
   * Disable Schedule
   */

  public synchronized void disableSchedule(String guid)
      throws FatalException, GatewayException
  {
    // An unknown guid throws here. The message is logged even when the schedule is already
    // disabled, but jobs are deactivated only on a real change.
    SchData sch = sch_mgr.getSchByGuid(guid);

    logger.logMsg(FACILITY, MsgCodes.SCHEDULE_DISABLED, sch.m_schID);

    if (sch.m_enabled)
    {
      sch.m_enabled = false;   // change is in memory only

      job_mgr.deactivateJobs(sch);
    }
  }

  /**
   * Set Log Level
   */

  public synchronized void setLogLevel(int level)
  {
    logger.setLogCompLevels(level); 

    logger.logMsg(FACILITY, MsgCodes.LOG_LEVEL_SET, String.valueOf(level));
  }

  /**
   * Reset a subscriber.
   *
   * @param   guid    Job GUID
   * @throws  FatalException
   */
  public synchronized void resetSubscriber(String guid)
      throws FatalException
  {
    job_mgr.resetJob(guid);

    // no logging!
  }

  // instance variables

  private Agent agent;
  private MsgLinkMgr link_mgr;
  private DestMgr dest_mgr;
  private JobMgr job_mgr;
  private SchMgr sch_mgr;
  private MgwLog logger;
}
