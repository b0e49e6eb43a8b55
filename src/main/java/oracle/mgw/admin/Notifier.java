/*
 * Runs the agent's admin notification loop: it dequeues notification messages from a database
 * queue and turns each one into a call on the NotifHandler, such as creating links, registering
 * queues, changing subscribers or schedules, or setting the log level. Each message carries a list
 * of typed name/value elements. getAttributes flattens that list into a Hashtable, and the typed
 * getters read single attributes from it. All dequeues and password decryption use one JDBC
 * connection. resetQueueConnection replaces that connection under m_paramsSyncObj, so
 * setConnectionInfo from another thread swaps the parameters and the connection together. Fatal
 * and unexpected errors close the connection and shut down the Agent.
 */
package oracle.mgw.admin;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.mgw.admin.sqlj.MgwNotifElement;
import oracle.mgw.admin.sqlj.MgwNotifElementList;
import oracle.mgw.admin.sqlj.MgwNotifMsg;
import oracle.mgw.admin.test.NotificationTester;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.MGWException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.SchParams;
import oracle.mgw.common.SubParams;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.drivers.aq.AQLinkParamsNFactory;
import oracle.mgw.drivers.mq.MQLinkParamsNFactory;
import oracle.mgw.engine.Agent;
import oracle.mgw.engine.ManagedThr;
import oracle.mgw.engine.NotifHandler;

public
class Notifier extends ManagedThr
{
  /**
   * Agent that is shut down when the loop hits a fatal or unexpected error.
   */
  private Agent        m_agent;
  private DBParams     m_dbparams;
  private String       m_connString;
  /**
   * Connection used for dequeuing, commits, priming and password decryption. It is replaced only
   * inside resetQueueConnection.
   */
  private Connection   m_queueconn;
  private DBQueue      m_dbqueue;
  private NotifHandler m_notifHandler;
  /**
   * Counts loop iterations since the last re-prime. The loop re-primes the connection once this
   * passes 200, so once every 201 iterations. It is separate from the local reconnect counter in
   * myRun.
   */
  private int          m_primeCount = 0;
  private MgwLog       m_logger;
  /**
   * Lock object only. It keeps m_dbparams, m_connString, m_queueconn and m_dbqueue consistent when
   * setConnectionInfo runs on another thread than the loop.
   */
  private byte[]       m_paramsSyncObj = new byte[0];

  /**
   * Set from the mgwtest.config system property in myRun. When true, every config change is also
   * mirrored into m_notifTester before it reaches the handler.
   */
  private boolean            m_notificationTest = false;
  private NotificationTester m_notifTester;

  /**
   * Hashtable cannot hold null values, so an attribute whose value is null is stored as this
   * sentinel. Each getter treats it the same as an absent key.
   */
  private static final Object  NULL_OBJECT = new Object();
  /**
   * Number of loop iterations after which the queue connection is reopened, even if it is healthy.
   */
  private static final int     MAX_COUNT = 2000;

  public static final String   FACILITY = "Notifier";
  private static final int     COMPONENT = MgwLog.NOTIFIER;
  /**
   * Wait bound passed to DBQueue.getMessage on each iteration. This lets the loop re-check getStop
   * even when no notifications arrive.
   */
  public  static final Integer TIMEOUT = new Integer(3);

  public
  Notifier(DBParams db, NotifHandler handler, Agent agent)
  {
    super("Notifier");
    m_dbparams     = db;
    m_notifHandler = handler;
    m_agent        = agent;
    m_logger       = MgwLog.getMgwLogger();
  }

  /**
   * Opens the connection before priming it and before the tester uses it, because each of those
   * steps reads m_queueconn. A failure in this setup lands in the outer handlers and shuts the
   * agent down. After the loop ends, the tester is evaluated, which happens only in test mode, and
   * the connection is closed.
   */
  protected void
  myRun()
  {
    MgwNotifMsg    msg;

    if (System.getProperty("mgwtest.config") != null)
      m_notificationTest = true;

    if (m_notificationTest) 
    { 
      m_notifTester = NotificationTester.getInstance();
    }

    try
    {
      int count = 0;
      resetQueueConnection();

      AdminUtil.primeConnection(m_queueconn, FACILITY, COMPONENT);

      if (m_notificationTest) 
      { 
        m_notifTester.testNotify(m_queueconn); 
      }

      while(!getStop())
      {
        try
        {
          if (m_queueconn.isClosed())
            resetQueueConnection();

          // Returns null when no message arrives within TIMEOUT. The loop then goes on and still
          // advances both counters.
          msg = m_dbqueue.getMessage(TIMEOUT);
          // The dequeue is committed before the message is acted on, so an exception in a handler
          // below cannot roll the message back onto the queue.
          m_queueconn.commit();

          // Post-increment: the test first passes when count was 2001, so a reconnect happens on
          // every 2002nd iteration, counting iterations that got no message.
          if (count++ > MAX_COUNT)
          { 
            resetQueueConnection();
            count = 0; 
          }

          if (++m_primeCount > 200)
          {
            AdminUtil.primeConnection(m_queueconn, FACILITY, COMPONENT);
            m_primeCount = 0;  
          }

          if (msg != null)
          {
            if (m_logger.isTRACE_LITE(COMPONENT))
            {
              m_logger.trace(FACILITY, 
                             "Notifier: received notification message of type: " + 
                             msg.getAction().intValue(), 
                             MgwLog.TRACE_LITE, COMPONENT);
            }

            // Unboxes the Integer action. Each case hands the message to one private handler that
            // parses its attributes. Unknown actions are only logged, and the loop continues.
            switch(msg.getAction())  
            {
              case DBConstants.UPDATE_CONNECTION:
                updateAgentConnection(msg);
                break;

              case DBConstants.UPDATE_CONFIG:
                updateAgentConfig(msg);
                break;

              case DBConstants.CREATE_MQ_LINK:
                createMQLink(msg);
                break;

              case DBConstants.ALTER_MQ_LINK:
                alterMQLink(msg);
                break;

              case DBConstants.REMOVE_LINK:
                removeMsgLink(msg);
                break;

              case DBConstants.ADD_FQUEUE:
                registerQueue(msg);
                break;

              case DBConstants.REMOVE_FQUEUE:
                unregisterQueue(msg);
                break;

              case DBConstants.ADD_SUBSCRIBER:
                addSubscriber(msg);
                break;

              case DBConstants.ALTER_SUBSCRIBER:
                alterSubscriber(msg);
                break;

              case DBConstants.REMOVE_SUBSCRIBER:
                removeSubscriber(msg);
                break;

              case DBConstants.RESET_SUBSCRIBER:
                resetSubscriber(msg);
                break;

              case DBConstants.ADD_SCHEDULE:
                schedule(msg);
                break;

              case DBConstants.ALTER_SCHEDULE:
                alterSchedule(msg);
                break;

              case DBConstants.REMOVE_SCHEDULE:
                unschedule(msg);
                break;

              case DBConstants.ENABLE_SCHEDULE:
                enableSchedule(msg);
                break;

              case DBConstants.DISABLE_SCHEDULE:
                disableSchedule(msg);
                break;

              case DBConstants.SET_LOG_LEVEL:
                setLogLevel(msg);
                break;

              default:
                m_logger.log(FACILITY, "unknown notification message type " + 
                             msg.getAction().intValue());
            }

          }
        }
        catch(MgwAdminException mae)
        {
          m_logger.exception(FACILITY, mae);
        }
        catch(FatalException me)
        {
          shutdownAgent("Caught FatalException", me);
        }
        catch(MGWException me)
        {
          m_logger.exception(FACILITY, me);
        }
        catch(SQLException se)
        {
          // Only the code listed below triggers a reconnect. Any other SQL error is wrapped and
          // thrown out of the loop, and whichever outer handler catches it shuts the agent down.
          int code = se.getErrorCode();

          switch (code)
          {

          /**
           * Connection is closed or is not valid, reset the connection
           */
            
            case 17008:
              if (m_logger.isTRACE_LITE(COMPONENT))
                m_logger.trace(FACILITY, 
                 "Notifier: Connection is closed.  Resetting connection", 
                 MgwLog.TRACE_LITE, COMPONENT);

              resetQueueConnection();
              break;

            default:
              throw new MgwAdminException(MsgCodes.GENERIC, "", se);
          }
        }
      }
    }
    catch(RuntimeException rtEx)
    {
      m_logger.exception(FACILITY, rtEx);
      shutdownAgent("RTX in notification handler", rtEx);
    }
    catch(Error er)
    {
      shutdownAgent("Error in notification handler", er);
    }
    catch(Exception ex)
    {
      shutdownAgent("Error in notification handler", ex);
    }

    if (m_notifTester != null)
      m_notifTester.evaluate();
 
    cleanup();
    m_logger.trace(FACILITY, "Notifier closed", MgwLog.TRACE_LITE, COMPONENT);
  } 

  /**
   * Called from outside the loop thread with new agent credentials. It stores them and reopens the
   * queue connection under the same lock that resetQueueConnection takes. A failure shuts the
   * agent down, but the trace below still runs afterwards.
   */
  public void
  setConnectionInfo(DBParams dbparams)
  {
    try
    {
      synchronized (m_paramsSyncObj)
      {
        m_dbparams = dbparams;
        resetQueueConnection();
      }
    }
    catch(SQLException sqle)
    {
      // m_connString has already been refreshed from the new dbparams unless closing the old
      // connection threw first.
      String reason = m_logger.getMsg(MsgCodes.DBCONN_ERR, 
                                      String.valueOf(sqle.getErrorCode()), 
                                      m_connString); 
      shutdownAgent(reason, sqle);
    }
    catch(MgwAdminException mae)
    {
      shutdownAgent(mae.getReason(), mae);
    }

    if (m_logger.isTRACE_LITE(COMPONENT))
    {
      m_logger.trace(FACILITY,
                     "Notifier: Connection reset: \n" +
                     "Agent - username: " + dbparams.getUserName() + "\n" +
                     "Agent - database: " + dbparams.getDatabase(), 
                     MgwLog.TRACE_LITE, COMPONENT);
    }
  }

  /**
   * The password arrives encrypted as raw bytes and is decrypted through the current queue
   * connection. Only the user name and database are ever traced.
   */
  private void
  updateAgentConnection(MgwNotifMsg msg) throws SQLException, MGWException
  {
    String     database, username, passwd;
    Hashtable  ht;
    byte[]     encpasswd;

    ht = getAttributes(msg);

    database  = getString(ht, "agent_database");
    username  = getString(ht, "agent_user");
    encpasswd = getBytes(ht,  "agent_password");

    passwd    = AdminUtil.decrypt(m_queueconn, encpasswd);

    if (m_logger.isTRACE_HIGH(COMPONENT))
    {
      m_logger.trace(FACILITY, 
                     "Notifier: Resetting connection: \n" +
                     "Agent - username: " + username + "\n" +
                     "Agent - database: " + database, 
                     MgwLog.TRACE_HIGH, COMPONENT);
    }

    m_notifHandler.updateAgentConnection(database, username, passwd);
  }

  private void
  updateAgentConfig(MgwNotifMsg msg) throws SQLException, MGWException
  {
    Hashtable ht;
    int       maxConns;
 
    ht = getAttributes(msg);

    // A missing max_connections reaches the handler as -1, because getInt maps absence to -1.
    maxConns = getInt(ht, "max_connections");
   
    m_notifHandler.updateAgentConfig(maxConns);
  }

  /**
   * Each config-changing handler updates the test mirror first, so the mirror records the change
   * even if the NotifHandler call then throws.
   */
  private void
  createMQLink(MgwNotifMsg msg) throws SQLException, MGWException
  {
    MsgLinkParamsNFactory params = getMQLinkInfo(msg);

    if (m_notificationTest) 
      m_notifTester.addToTestConfig(params);  

    m_notifHandler.createMsgLink(params);
  }

  private void
  alterMQLink(MgwNotifMsg msg) throws SQLException, MGWException
  {
    MsgLinkParamsNFactory params = getMQLinkInfo(msg);

    if (m_notificationTest) 
      m_notifTester.replaceInTestConfig(params);  

    m_notifHandler.alterMsgLink(params);
  }

  private void
  removeMsgLink(MgwNotifMsg msg) throws SQLException, MGWException
  {
    // The GUID bytes are turned into a hex string, and the same hex key is used for the handler
    // and the test mirror. The second argument names the entry class that the tester removes.
    String  guid = MgwUtil.bytesToHex(msg.getGuid());

    if (m_notificationTest) 
      m_notifTester.removeFromTestConfig(guid, "MsgLinkParamsNFactory"); 

    m_notifHandler.removeMsgLink(guid);
  }

  private void
  registerQueue(MgwNotifMsg msg) throws SQLException, MGWException
  {
    DestParams params;
    String     guid, linkname, providerQ, qid;
    Boolean    isTopic = null;
    Hashtable  ht;
    Hashtable  options;
    Integer    domain;

    ht      = getAttributes(msg);
    guid    = MgwUtil.bytesToHex(msg.getGuid());

    qid       = getString(ht, "name");
    providerQ = getString(ht, "provider_queue");
    linkname  = getString(ht, "link_name");
    domain    = getInteger(ht, "domain");

    // A missing domain leaves isTopic null, so DestParams receives neither topic nor queue.
    if (domain != null)
      isTopic = new Boolean(domain.intValue() == DBConstants.IS_TOPIC);  // 2 is TOPIC 

    options = getHashtable(ht, "options");

    if (m_logger.isTRACE_HIGH(COMPONENT))
      m_logger.trace(FACILITY, 
                     "ForeignQueue -- name: " + qid + "\n" +
                     "ForeignQueue -- link_name: " + linkname + "\n" +
                     "ForeignQueue -- provider_queue: " + providerQ + "\n" + 
                     "ForeignQueue -- domain: " + domain + "\n" + 
                     "ForeignQueue -- options: " + displayOptions(options),
                     MgwLog.TRACE_HIGH, COMPONENT);
    params = new DestParams(guid, qid, linkname, providerQ, isTopic, options);

    if (m_notificationTest) 
      m_notifTester.addToTestConfig(params);  

    m_notifHandler.registerQueue(params);
  }

  private void
  unregisterQueue(MgwNotifMsg msg) throws SQLException, MGWException
  {
    String  guid = MgwUtil.bytesToHex(msg.getGuid());

    if (m_notificationTest) 
      m_notifTester.removeFromTestConfig(guid, "DestParams"); 

    m_notifHandler.unregisterQueue(guid);
  }

  private void
  addSubscriber(MgwNotifMsg msg) throws SQLException, MGWException
  {
    SubParams params;

    params = getSubscriberInfo(msg);

    if (m_notificationTest) 
      m_notifTester.addToTestConfig(params);  

    m_notifHandler.addSubscriber(params);
  }

  private void
  alterSubscriber(MgwNotifMsg msg) throws SQLException, MGWException
  {
    SubParams params;

    params = getSubscriberInfo(msg);

    if (m_notificationTest) 
      m_notifTester.replaceInTestConfig(params);  

    m_notifHandler.alterSubscriber(params);
  }

  private void
  removeSubscriber(MgwNotifMsg msg) throws SQLException, MGWException
  {
    String    guid;
    Hashtable ht;
    Integer   force;

    guid = MgwUtil.bytesToHex(msg.getGuid());
    ht = getAttributes(msg);
    force = getInteger(ht, "force");

    if (m_notificationTest) 
      m_notifTester.removeFromTestConfig(guid, "SubParams"); 

    // Force applies only when the attribute is exactly 1. A missing value or any other number
    // means no force.
    m_notifHandler.removeSubscriber(guid, 
      (force != null && force.intValue() == 1));
  }

  /**
   * Resetting, enabling and disabling work by GUID alone and are not mirrored into the test
   * configuration.
   */
  private void
  resetSubscriber(MgwNotifMsg msg) throws SQLException, MGWException
  {
    String  guid = MgwUtil.bytesToHex(msg.getGuid());

    m_notifHandler.resetSubscriber(guid);
  }

  private void
  schedule(MgwNotifMsg msg) throws SQLException, MGWException
  {
    SchParams params;

    params = getScheduleInfo(msg);

    if (m_notificationTest) 
      m_notifTester.addToTestConfig(params);  

    m_notifHandler.schedule(params);
  }

  private void
  alterSchedule(MgwNotifMsg msg) throws SQLException, MGWException
  {
    SchParams params;

    params = getScheduleInfo(msg);

    if (m_notificationTest) 
      m_notifTester.replaceInTestConfig(params);  
   
    m_notifHandler.alterSchedule(params);
  }

  private void
  enableSchedule(MgwNotifMsg msg) throws SQLException, MGWException
  {
    String  guid = MgwUtil.bytesToHex(msg.getGuid());

    m_notifHandler.enableSchedule(guid);
  }

  private void
  disableSchedule(MgwNotifMsg msg) throws SQLException, MGWException
  {
    String  guid = MgwUtil.bytesToHex(msg.getGuid());

    m_notifHandler.disableSchedule(guid);
  }

  private void
  unschedule(MgwNotifMsg msg) throws SQLException, MGWException
  {
    String  guid = MgwUtil.bytesToHex(msg.getGuid());

    if (m_notificationTest) 
      m_notifTester.removeFromTestConfig(guid, "SchParams"); 

    m_notifHandler.unschedule(guid);
  }

  private void
  setLogLevel(MgwNotifMsg msg) throws SQLException, MGWException
  {
    Hashtable ht;
    int       level;
 
    ht = getAttributes(msg);

    // A missing log_level is passed on as -1.
    level = getInt(ht, "log_level");

    m_notifHandler.setLogLevel(level);
  }

  /**
   * Only closes the queue connection. Whether the loop stops depends on getStop.
   */
  protected void
  forceStop()
  {
    cleanup();
  }

  /**
   * Closes the queue connection before asking the Agent to shut down. Each call site in this class
   * passes a non-null throwable, so the two-argument shutdown is the one used.
   */
  private void
  shutdownAgent(String reason, Throwable thr)
  {
    cleanup();

    if (thr == null)
      m_agent.shutdown(reason);
    else
      m_agent.shutdown(reason, thr);
  }

  private void
  cleanup()
  {
    try
    {
      if (m_queueconn != null)
        m_queueconn.close();
    }
    catch(SQLException se)
    {
      m_logger.exception(FACILITY, se);
    }
  }

  /**
   * Builds link parameters from the message attributes. The options table can only exist if the
   * message carried [MPR]-prefixed elements, and its keys are upper-cased. For example, an element
   * named [MPR]options:aq_foreign_msglink with any non-null value yields the key
   * AQ_FOREIGN_MSGLINK. That selects the AQ variant, which ignores queue manager, host, port,
   * channel and interface type. Without that key, the MQ variant is built.
   */
  private MsgLinkParamsNFactory 
  getMQLinkInfo(MgwNotifMsg msg) throws SQLException, MgwAdminException
  {
    String      guid = null;
    String      linkname = null; 
    String      username = null;
    byte[]      password = null;
    String      qmgr = null;
    String      host = null;
    String      inlogq = null;
    String      outlogq = null; 
    String      channel = null;
    Integer     port = null;
    int         conns = -1;
    Integer     interfaceType = null;
    boolean     isAQLink; 
    Hashtable   options;
    Hashtable   ht;
    MsgLinkParamsNFactory  linkParams;

    ht = getAttributes(msg);

    guid = MgwUtil.bytesToHex(msg.getGuid());

    linkname      = getString(ht, "link_name");
    username      = getString(ht, "username");
    password      = getBytes(ht,  "password");
    conns         = getInt(ht,    "max_connections");
    if (conns == -1)  //  -1 means the attribute is missing
        throw new MgwAdminException(MsgCodes.GENERIC_INTERNAL,
                  "MQLink attribute,connections, is null");

    qmgr          = getString(ht, "queue_manager");
    host          = getString(ht, "hostname");
    port          = getInteger(ht, "port");
    inlogq        = getString(ht, "inbound_log_queue");
    outlogq       = getString(ht, "outbound_log_queue");
    channel       = getString(ht, "channel");
    interfaceType = getInteger(ht, "interface_type");
    options       = getHashtable(ht, "options"); 

    if (m_logger.isTRACE_HIGH(COMPONENT))
    {
      m_logger.trace(FACILITY, 
                     "MQLink - guid:                 " + guid + "\n" + 
                     "MQLink - linkname:           " + linkname + "\n" +
                     "MQLink - username:           " + username + "\n" + 
                     "MQLink - queue_mgr:          " + qmgr + "\n" +
                     "MQLink - host:               " + host + "\n" +
                     "MQLink - num_conns:          " + conns + "\n" +
                     "MQLink - port:               " + port + "\n" +
                     "MQLink - channel:            " + channel + "\n" + 
                     "MQLink - interface_type:     " + interfaceType + "\n" + 
                     "MQLink - inbound_log_queue:  " + inlogq + "\n" +
                     "MQLink - outbound_log_queue: " + outlogq + "\n" +
                     "MQLink - options:            " + displayOptions(options),
                      MgwLog.TRACE_HIGH, COMPONENT);
    }

    // The password is decrypted while the parameters object is built, so both variants receive
    // plain text, and the decrypt goes through the queue connection.
    isAQLink = false;

    if (options != null && options.get("AQ_FOREIGN_MSGLINK") != null)
       isAQLink = true;

    if (isAQLink)
    {
      linkParams = new AQLinkParamsNFactory(guid, linkname, username, 
                              AdminUtil.decrypt(m_queueconn, password), conns, 
                              inlogq, outlogq, options);
    }
    else 
    {
      linkParams = new MQLinkParamsNFactory(guid, linkname, username, 
                              AdminUtil.decrypt(m_queueconn, password), conns, 
                              qmgr, host, port, channel, inlogq, outlogq, 
                              interfaceType, options);
    }

    return linkParams;
  }

  /**
   * Turns the attributes into SubParams. A missing prop_type reads as -1 and so counts as not
   * inbound. The CREATE_USER config state is rejected outright. The subscriber counts as valid
   * only when the state equals CREATE_AGENT, and any other value, including a missing one, gives
   * false.
   */
  private SubParams
  getSubscriberInfo(MgwNotifMsg msg) throws SQLException, MgwAdminException
  {
    Hashtable  ht;
    String     guid, subId, src, dest, sel, transformation, exQ;
    boolean    isValid, propType;
    int        type, subState;

    ht = getAttributes(msg);

    guid = MgwUtil.bytesToHex(msg.getGuid());

    subId  = getString(ht, "subscriber_id");
    src    = getString(ht, "queue_name");
    dest   = getString(ht, "destination");
    sel    = getString(ht, "rule");
    transformation = getString(ht, "transformation");
    type   = getInt(ht,    "prop_type");
    propType = (type == DBConstants.INBOUND_PROPAGATION);  // 2 is inbound
    exQ    = getString(ht, "exception_queue");

    subState = getInt(ht,    "config_state");

    if (subState == DBConstants.CREATE_USER.intValue())
      throw new MgwAdminException(MsgCodes.GENERIC_INTERNAL,
                            "Subscriber in illegal state CREATE_USER");

    isValid = (subState == DBConstants.CREATE_AGENT.intValue());

    return (new SubParams(guid, subId, src, dest, sel, transformation, 
                          propType, exQ, isValid));
  }

  /**
   * A missing prop_type or state reads as -1, so the schedule comes out as not inbound and not
   * enabled unless those attributes match their constants.
   */
  private SchParams
  getScheduleInfo(MgwNotifMsg msg) throws SQLException, MgwAdminException
  {
    Hashtable  ht;
    String     guid,  schId, src, dest;
    boolean    isInbound, isEnabled;
    int        type, state;

    ht = getAttributes(msg);

    guid = MgwUtil.bytesToHex(msg.getGuid());

    schId      = getString(ht, "schedule_id");
    src        = getString(ht, "source");
    dest       = getString(ht, "destination");
    type       = getInt(ht,    "prop_type");
    isInbound  = (type == DBConstants.INBOUND_PROPAGATION);   // 2 is inbound
    state      = getInt(ht,    "state");
    isEnabled  = (state == DBConstants.SCHED_ENABLED);  // 1 is enabled

    return (new SchParams(guid, schId, src, dest, isInbound, isEnabled));
  }

  /**
   * Returns null when the message has no element list, and every getter then returns null, or -1
   * from getInt. Elements are converted by their declared value type. Integer-typed numbers are
   * truncated toward zero, so 3.7 becomes the BigInteger 3. Names starting with [MPR] are split at
   * the first colon, for example [MPR]options:foo goes into ht["options"]["FOO"]. Such names must
   * contain a colon. A later plain element with the same name replaces the earlier entry.
   */
  private Hashtable
  getAttributes(MgwNotifMsg msg) throws MgwAdminException, SQLException
  {
    Hashtable          ht;
    MgwNotifElement    ela[];
    MgwNotifElementList  ell;

    ht = null;

    ell = msg.getData();

    if (ell == null)
      return ht;

    ela = ell.getArray();

    if (ela == null)
       throw new MgwAdminException(
              MsgCodes.GENERIC_INTERNAL, "MgwNotifElement[] is null");

    ht = new Hashtable(ela.length);

    for (int i = 0; i < ela.length; ++i)
    {
      String  attrName =  ela[i].getName();
      Integer attrType =  ela[i].getValType();
      Object  attrVal = null;

      if (attrName == null)
        throw new MgwAdminException(
                  MsgCodes.GENERIC_INTERNAL,
                  "Notifier.getAttributes:  attribute name is null"); 

      if (attrType == null)
        throw new MgwAdminException(
                  MsgCodes.GENERIC_INTERNAL,
                  "Notifier.getAttributes:  attribute type is null"); 
  
      switch(attrType.intValue())
      {
        case DBConstants.VAL_TYPE_STRING:    // string
          attrVal = ela[i].getStrVal();
          break;

        case DBConstants.VAL_TYPE_INTEGER:    // integer
          attrVal = ela[i].getNumVal();
          if (attrVal != null)
            attrVal = ((BigDecimal) attrVal).toBigInteger();
          break;

        case DBConstants.VAL_TYPE_NUMBER:    // number
          attrVal = ela[i].getNumVal();
          break;

        case DBConstants.VAL_TYPE_DATE:    // date
          attrVal = ela[i].getDateVal();
          break;

        case DBConstants.VAL_TYPE_RAW:    // raw
          byte byteArray[] = ela[i].getRawVal();
          if (byteArray != null)
            attrVal = byteArray;
          break;

        default:
          throw new MgwAdminException(
                MsgCodes.GENERIC_INTERNAL, 
                "Notifier.getAttributes:  attribute type is unsupported"); 
      }

      // Null values are swapped for the sentinel before the [MPR] check, so a null grouped value
      // is not grouped. It is stored under its full prefixed name instead.
      if (attrVal == null)
        attrVal = NULL_OBJECT;

      if (attrName.startsWith("[MPR]") && (attrVal != NULL_OBJECT))
      {
         String  substr = attrName.substring("[MPR]".length());

         int colidx = substr.indexOf(":");
         String varName = substr.substring(0, colidx);
         String propName = substr.substring(colidx + 1);
         Hashtable htvar;
         Object  obj = ht.get(varName);
         if (obj == null) {
           htvar = new Hashtable();
           htvar.put(propName.toUpperCase(), attrVal);
           ht.put(varName, htvar);
         } else if (obj instanceof Hashtable) {
           htvar = (Hashtable) obj;
           htvar.put(propName.toUpperCase(), attrVal);
         } else {
           // The variable name is already held by a plain, non-table attribute, so grouping into
           // it is rejected.
           throw new MgwAdminException(
                  MsgCodes.GENERIC_INTERNAL, 
                  "Notifier.getAttributes:  attribute name conflict"); 
         }
      }
      else
      {
        ht.put(attrName, attrVal);
      }
    }

    return ht;
  }

  /**
   * Each typed getter returns null for a missing table, a missing key or the null sentinel. It
   * throws MgwAdminException when the stored value has a different type than the one expected.
   */
  private byte[]
  getBytes(Hashtable ht, String name) throws MgwAdminException
  {
    byte[]  ret = null;
    Object  obj;

    if (ht == null)
      return ret;

    obj = ht.get(name);

    if (obj == null || obj == NULL_OBJECT)
    {
      ret = null;
    }
    else if (obj instanceof byte[])
    {
      ret = (byte[]) obj;
    }
    else 
    {
      throw new MgwAdminException(
            MsgCodes.GENERIC_INTERNAL, 
            "Attribute, " + name + ", not of expected type, byte[]");
    }

    return ret;
  }

  private String
  getString(Hashtable ht, String name) throws MgwAdminException
  {
    String  ret = null;
    Object  obj;

    if (ht == null)
      return ret;

    obj = ht.get(name);

    if (obj == null || obj == NULL_OBJECT)
    {
      ret = null;
    }
    else if (obj instanceof String)
    {
      ret = (String) obj;
    }
    else
    {
      throw new MgwAdminException(
            MsgCodes.GENERIC_INTERNAL, 
            "Attribute, " + name + ", not of expected type, String");
    }

    return ret;
  }

  private Integer
  getInteger(Hashtable ht, String name) throws MgwAdminException
  {
    Integer  ret = null;
    Object   obj;

    if (ht == null)
      return ret;

    obj = ht.get(name);

    if (obj == null || obj == NULL_OBJECT)
    {
      ret = null;
    }
    else if (obj instanceof BigInteger)
    {
      // BigInteger.intValue keeps only the low 32 bits, so a value outside int range wraps. For
      // example, 4294967301 (2^32 + 5) becomes 5.
      ret = new Integer(((BigInteger) obj).intValue());
    }
    else
    {
      throw new MgwAdminException(
            MsgCodes.GENERIC_INTERNAL, 
            "Attribute ," + name + 
             ", not of expected type, java.math.BigInteger, but is type " + 
              obj.getClass());
    }

    return ret;
  }

  /**
   * Absence is reported as -1, so a real value of -1 cannot be told apart from a missing
   * attribute.
   */
  private int
  getInt(Hashtable ht, String name) throws MgwAdminException
  {
    Integer  intObj;

    intObj = getInteger(ht,  name);

    if (intObj == null)
      return -1;

    return intObj.intValue();
  }

  /**
   * Reads values stored by the NUMBER element type, which keep their BigDecimal form without
   * truncation.
   */
  private BigDecimal
  getNumber(Hashtable ht, String name) throws MgwAdminException
  {
    BigDecimal  ret = null;
    Object      obj;

    if (ht == null)
      return ret;

    obj = ht.get(name);

    if (obj == null || obj == NULL_OBJECT)
    {
      ret = null;
    }
    else if (obj instanceof BigDecimal)
    {
      ret = (BigDecimal) obj;
    }
    else
    {
      throw new MgwAdminException(
            MsgCodes.GENERIC_INTERNAL, 
            "Attribute ," + name + 
             ", not of expected type, java.math.BigDecimal");
    }

    return ret;
  }

  /**
   * Reads values stored by the DATE element type.
   */
  private Timestamp
  getDate(Hashtable ht, String name) throws MgwAdminException
  {
    Timestamp  ret = null;
    Object     obj;

    if (ht == null)
      return ret;

    obj = ht.get(name);

    if (obj == null || obj == NULL_OBJECT)
    {
      ret = null;
    }
    else if (obj instanceof Timestamp)
    {
      ret = (Timestamp) obj;
    }
    else
    {
      throw new MgwAdminException(
            MsgCodes.GENERIC_INTERNAL, 
            "Attribute ," + name + 
             ", not of expected type, java.sql.Timestamp");
    }

    return ret;
  }

  /**
   * Only [MPR] grouping in getAttributes stores Hashtable values, so this returns the grouped
   * sub-properties for a variable name.
   */
  private Hashtable
  getHashtable(Hashtable ht, String name) throws MgwAdminException
  {
    Hashtable  htvar;
    Object     obj;

    if (ht == null)
      return null;

    obj = ht.get(name);

    if (obj == null || obj == NULL_OBJECT)
    {
      htvar = null;
    }
    else if (obj instanceof Hashtable)
    {
      htvar = (Hashtable) obj;
    }
    else
    {
      String err = 
            "Attribute ," + name +
            ", not of expected type, java.util.Hashtable";
      throw new MgwAdminException(MsgCodes.GENERIC_INTERNAL, err);
    }

    return htvar;
  }

  /**
   * Produces text like "A = 1, B = 2" for tracing, in Hashtable enumeration order. It returns null
   * for a null table and also for an empty one. Keys are cast to String, which matches the
   * upper-cased names that getAttributes stores.
   */
  private String
  displayOptions(Hashtable ht)
  {
    String  str, name;
    Enumeration  names;

    str = null;

    if (ht == null)
      return str;

    names = ht.keys();

    while (names.hasMoreElements())
    {
      name = (String) names.nextElement();
      if (str == null) 
      {
        str = name + " = " + ht.get(name);
      }
      else
      {
          str += ", " + name + " = " + ht.get(name);
      }
    }

    return str;
  }

  /**
   * Holds m_paramsSyncObj so that a concurrent setConnectionInfo cannot mix old parameters with a
   * new connection. If opening the new connection throws, m_queueconn still refers to the closed
   * old one. The loop's isClosed check then tries again on the next pass.
   */
  private void
  resetQueueConnection() throws SQLException, MgwAdminException
  {
    synchronized (m_paramsSyncObj)
    {
      if (m_queueconn != null)
        m_queueconn.close();

      m_connString = AdminUtil.getConnectionString(m_dbparams);

      m_queueconn = AdminUtil.getJdbcConnection(m_dbparams);
      // The queue object is rebuilt on each reconnect, because it is bound to the connection it
      // was created with.
      m_dbqueue = new DBQueue(m_queueconn, "SYS.Mgw_Notify_Queue");
    }
  }
}
