package oracle.mgw.drivers.mq;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.MQReceiveExit;
import com.ibm.mq.MQSecurityExit;
import com.ibm.mq.MQSendExit;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.drivers.BaseOPHandle;

/**
 * Class implementing an MQ operations handle which contains an mq
 * QueueManager object and supports the BaseOPHandle interface.
 * Class implementations of MsgProducer & MsgConsumer are cached
 * as values in the m_producers / m_consumers tables of BaseOPHandle
 * and are destroyed when this OPHandle is closed.
 * All outstanding MQ transactions are backed-out whenever
 * the OPHandle is rolled-back.
 */
public class MQOPHandle
extends BaseOPHandle
{
  private MgwLog m_logger = MgwLog.getMgwLogger();
  private MQQueueManager m_qmgr;
  private String m_qmgrName;


  /**
   * Connects to queue manager qmgr at construction. A failed connect becomes GatewayException 800,
   * and no handle exists.
   */
  MQOPHandle(String qmgr, Hashtable connProps)
  throws GatewayException
  {
    try
    {
      if (m_logger.isTRACE_LITE(MgwLog.MQDRIVER))
        m_logger.trace("MQD",
                       "MQOPHandle -- creating: " + this.toString(), MgwLog.TRACE_LITE, MgwLog.MQDRIVER);
      if (m_logger.isTRACE_HIGH(MgwLog.MQDRIVER))
        m_logger.trace("MQD",
                       "MQOPHandle -- QMGR = "+qmgr+
                       ", channel = "+connProps.get("channel")+
                       ", port = "+connProps.get("port")+
                       ", userID = "+connProps.get("userID"), MgwLog.TRACE_HIGH, MgwLog.MQDRIVER);
      m_qmgrName = qmgr;
      // create queue manager using the passed in connection properties
      m_qmgr = new MQQueueManager(qmgr, connProps);
    }
    catch (MQException e)
    {
      throw MgwUtil.GatewayException(e, MsgCodes.CREATE_QMGR_FAILED,
                                     qmgr);
    }
  }


  /**
   * Producers open their queues through this connection, so they share its unit of work.
   */
  MQQueueManager getQueueManager()
  {
    return m_qmgr;
  }


  /**
   * Request to close a consumer object associated with this
   * op handle.
   *
   * @param consumer  consumer to be closed
   * @throws oracle.mgw.common.GatewayException
   *          Failed to close queue
   */
  protected void destroyConsumer(MsgConsumer consumer)
  throws GatewayException
  {
    ((MQMsgConsumer)consumer).destroy();
  }

  /**
   * Request to close a producer object associated with this
   * op handle.
   *
   * @param producer  producer to be closed
   * @throws oracle.mgw.common.GatewayException
   *          Failed to close queue
   */
  protected void destroyProducer(MsgProducer producer)
  throws GatewayException
  {
    ((MQMsgProducer)producer).destroy();
  }


  /**
   * Commit any pending transactions for this queue manager
   * (session).
   *
   * @throws oracle.mgw.common.GatewayException
   *             Any MQ exception during commit.
   */
  public void commit()
  throws GatewayException
  {
    try
    {
      // Commits every syncpoint put and get made through this queue manager, across all of its
      // producers and consumers.
      m_qmgr.commit();
    }
    catch (MQException me)
    {
      throw MgwUtil.GatewayException(me, MsgCodes.COMMIT_ERROR);
    }
  }


  /**
   * Roll-back any pending transactions for this queue manager
   * (session).
   *
   * @throws oracle.mgw.common.GatewayException
   *             Any MQ exception during roll-back.
   */
  public void rollback()
  throws GatewayException
  {
    try
    {
      // Backs out all uncommitted syncpoint work on this connection.
      m_qmgr.backout();
    }
    catch (MQException me)
    {
      throw MgwUtil.GatewayException(me, MsgCodes.ROLLBACK_ERROR);
    }
  }


  /**
   * Close this QueueManager.
   */
  public void close()
  throws GatewayException
  {
    if (m_logger.isTRACE_LITE(MgwLog.MQDRIVER))
      m_logger.trace("MQD",
                     "MQOPHandle closing: "+this.toString(), MgwLog.TRACE_LITE, MgwLog.MQDRIVER);
    try
    {
      // Pending work is backed out before queues are closed and the connection is dropped. A
      // rollback failure is only logged, so closing continues.
      rollback();
    }
    catch (GatewayException ge)
    {
      if (m_logger != null)
        m_logger.exception("MQD", ge);
    }

    // close any outstanding MQMsgProducer objects
    MQMsgProducer prod;
    // Each entry is removed from the table before it is destroyed, so the table empties as the
    // loop runs. A failed destroy is logged and the others are still closed.
    Enumeration e = m_producers.keys();
    while (e.hasMoreElements())
    {
      prod = (MQMsgProducer)m_producers.remove(e.nextElement());
      try { prod.destroy(); }  // close outstanding producer
      catch (GatewayException ge) { if (m_logger != null) m_logger.exception("MQD", ge); }
    }

    // close any outstanding MsgConsumer objects
    MQMsgConsumer cons;
    Enumeration e1 = m_consumers.keys();
    while (e1.hasMoreElements())
    {
      cons = (MQMsgConsumer)m_consumers.remove(e1.nextElement());
      try { cons.destroy(); }  // close outstanding consumer
      catch (GatewayException ge) { if (m_logger != null) m_logger.exception("MQD", ge); }
    }

    // Disconnect is skipped when the connection has already dropped. A disconnect failure is the
    // only error close rethrows.
    if (isConnected())
    {
      try
      {
        m_qmgr.disconnect();
      }
      catch (MQException me)
      {
        throw MgwUtil.GatewayException(me, MsgCodes.DISCONNECT_QMGR_FAILED, m_qmgrName);
      }
    }
    if (m_logger.isTRACE_DEBUG(MgwLog.MQDRIVER))
      m_logger.trace("MQD",
                     "MQOPHandle closed: "+this.toString(), MgwLog.TRACE_DEBUG, MgwLog.MQDRIVER);
  }


  /**
   * Returns whether this queue manager connection is open or closed.
   *
   * @return   true if this operations handle is still connected
   */
  public boolean isConnected()
  {
    return m_qmgr.isConnected();
  }


  //////** static methods used to set up a new queue manager connection **//////

  static void setConnectionEnv(MQLinkParamsNFactory params, Object createHandleSyncObj)
  throws GatewayException
  {
    // MQException.log and MQEnvironment are static. Settings made here apply to every queue
    // manager created afterwards in this JVM, which is why the block below is synchronized.
    MQException.log = null;

    MQSendExit sendExitObj = null;
    MQReceiveExit receiveExitObj = null;
    MQSecurityExit securityExitObj = null;

    // synchronize to allow only one queue manager at a time to be defined
    synchronized(createHandleSyncObj)
    {
      // A host selects a client connection. Without one the bindings transport is used, and
      // channel, port, user and exits are not set.
      if (params.getHost() != null)
      {
        // transport type MQI  (TCPIP client connection)
        MQEnvironment.properties.put("transport", "MQSeries Client");

        /**************************************************************
         ** Host & Channel Name -- required attributes
         **************************************************************/
         MQEnvironment.hostname = params.getHost();
         // A client connection needs a channel. Without one, error 802 is thrown before any
         // further settings change.
         if (params.getChannel() == null)
           throw MgwUtil.GatewayException(null, MsgCodes.CHANNEL_NOT_SET);
         MQEnvironment.channel = params.getChannel();

         /***********************************************************
          ** Port -- optional (default value -- 1414)
          ***********************************************************/
         if (params.getPort() != null)
           MQEnvironment.port = params.getPort().intValue();
         else
           MQEnvironment.port = 1414;

         /***********************************************************
          ** User ID
          ** -- optional (used for security when this is specified)
          ***********************************************************/
          MQEnvironment.userID = params.getUser();

         /***********************************************************
          ** Password
          ** -- optional (used for security when this is specified)
          ***********************************************************/
          MQEnvironment.password = params.getPassword();

         /***********************************************************
          ** CCSID
          ** -- optional
          ***********************************************************/
          if (params.getCcsid() != null)
            MQEnvironment.properties.put("CCSID", params.getCcsid());
          else
            MQEnvironment.properties.put("CCSID", new Integer(819));

        /***********************************************************
         ** Exits -- optional
         ***********************************************************/
         if (params.getSendExit() != null)
           sendExitObj = (MQSendExit)getObjInstance(params.getSendExit());
         // Null is assigned when no exit is named, which clears an exit left by an earlier
         // configuration.
         MQEnvironment.sendExit = sendExitObj;
         // Receive Exit --
         if (params.getReceiveExit() != null)
           receiveExitObj = (MQReceiveExit)getObjInstance(params.getReceiveExit());
         MQEnvironment.receiveExit = receiveExitObj;
         // Security Exit --
         if (params.getSecurityExit() != null)
           securityExitObj = (MQSecurityExit)getObjInstance(params.getSecurityExit());
         MQEnvironment.securityExit = securityExitObj;
       }
       else
       {
         // default transport type is BINDINGS -- MQI (local)
         MQEnvironment.properties.put("transport", "MQSeries Bindings");
       }
      }  // end synchronized block
  }


  /**
   * Needs a class with an accessible no-argument constructor. Loading and creation failures become
   * GatewayException 205. A class of the wrong type fails later at the caller's cast.
   */
  protected static Object getObjInstance(String className)
  throws GatewayException
  {
    Object obj;
    try
    {
      Class CL = Class.forName(className);
      obj = CL.newInstance();
    }
    catch (java.lang.NoClassDefFoundError e)
    {
      throw MgwUtil.GatewayException(e, MsgCodes.CLASS_INST_ERR, className);
    }
    catch (java.lang.ClassNotFoundException e)
    {
      throw MgwUtil.GatewayException(e, MsgCodes.CLASS_INST_ERR, className);
    }
    catch (java.lang.InstantiationException e)
    {
      throw MgwUtil.GatewayException(e, MsgCodes.CLASS_INST_ERR, className);
    }
    catch (java.lang.IllegalAccessException e)
    {
      throw MgwUtil.GatewayException(e, MsgCodes.CLASS_INST_ERR, className);
    }
    return obj;
  }


  /**
   * Builds a per-connection property table passed to the MQQueueManager constructor, instead of
   * changing the static MQEnvironment.
   */
  static Hashtable setConnectionProps(MQLinkParamsNFactory params, Object createHandleSyncObj)
  throws GatewayException
  {
    // Keys are added only when they have a value. User and password are omitted when null, rather
    // than stored as null.
    Hashtable connProps = new Hashtable(12);

    MQException.log = null;

    MQSendExit sendExitObj = null;
    MQReceiveExit receiveExitObj = null;
    MQSecurityExit securityExitObj = null;

    // synchronize to allow only one queue manager at a time to be defined
    synchronized(createHandleSyncObj)
    {
      // A host selects a client connection. Otherwise only the bindings transport is set.
      if (params.getHost() != null)
      {
        // transport type MQI  (TCPIP client connection)
        connProps.put("transport", "MQSeries Client");

        /**************************************************************
         ** Host & Channel Name -- required attributes
         **************************************************************/
         connProps.put("hostname", params.getHost());
         // The channel is required for a client connection. Its absence throws 802, and no table
         // is returned.
         if (params.getChannel() == null)
           throw MgwUtil.GatewayException(null, MsgCodes.CHANNEL_NOT_SET);
         connProps.put("channel", params.getChannel());

         /***********************************************************
          ** Port -- optional (default value -- 1414)
          ***********************************************************/
         if (params.getPort() != null)
           connProps.put("port", params.getPort());
         else
           connProps.put("port", new Integer(1414));

         /***********************************************************
          ** User ID
          ** -- optional (used for security when this is specified)
          ***********************************************************/
         if (params.getUser() != null)
           connProps.put("userID", params.getUser());

         /***********************************************************
          ** Password
          ** -- optional (used for security when this is specified)
          ***********************************************************/
         if (params.getPassword() != null)
           connProps.put("password", params.getPassword());

         /***********************************************************
          ** CCSID
          ** -- optional
          ***********************************************************/
         if (params.getCcsid() != null)
           connProps.put("CCSID", params.getCcsid());
         else
           connProps.put("CCSID", new Integer(819));

         /***********************************************************
          ** Exits -- optional
          ***********************************************************/
         if (params.getSendExit() != null)
         {
           sendExitObj = (MQSendExit)getObjInstance(params.getSendExit());
           connProps.put("sendExit", sendExitObj);
         }
         // Receive Exit --
         if (params.getReceiveExit() != null)
         {
           receiveExitObj = (MQReceiveExit)getObjInstance(params.getReceiveExit());
           connProps.put("receiveExit", receiveExitObj);
         }
         // Security Exit --
         if (params.getSecurityExit() != null)
         {
           securityExitObj = (MQSecurityExit)getObjInstance(params.getSecurityExit());
           connProps.put("securityExit", securityExitObj);
         }
       }
       else
       {
         // default transport type is BINDINGS -- MQI (local)
         connProps.put("transport", "MQSeries Bindings");
       }
      }  // end synchronized block

      return connProps;
  }


  // internal use (for debugging)
  void dumpProducers(int loglevel)
  {
    // Logs only the producer keys, not the producers themselves.
    m_logger.trace("MQD", "Producers: ", loglevel, MgwLog.MQDRIVER);
    Enumeration e = m_producers.keys();
    while (e.hasMoreElements())
    {
      m_logger.trace("MQD", "  "+e.nextElement().toString(), loglevel, MgwLog.MQDRIVER);
    }
  }

  void dumpConsumers(int loglevel)
  {
    m_logger.trace("MQD", "Consumers: ", loglevel, MgwLog.MQDRIVER);
    Enumeration e = m_consumers.keys();
    while (e.hasMoreElements())
    {
      m_logger.trace("MQD", "  "+e.nextElement().toString(), loglevel, MgwLog.MQDRIVER);
    }
  }
}
