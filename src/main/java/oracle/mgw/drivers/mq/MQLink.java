package oracle.mgw.drivers.mq;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.util.Arrays;

import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.drivers.BaseOPHandle;
import oracle.mgw.drivers.OPHandlePool;

/**
 * Messaging link to one MQSeries queue manager. Each MQOPHandle is one queue manager connection
 * and one unit of work. Worker handles come from a pool, log records are written through a
 * dedicated log handle, and queue depths are read through a dedicated admin handle. MQ queues are
 * point-to-point only, so the link has no topics and no subscribers.
 */
public class MQLink implements MsgLink {
  protected MQLink(MQLinkParamsNFactory params) {
    m_logger = MgwLog.getMgwLogger();
    m_linkParams = params;
    // This empty array serves only as the monitor that serializes admin operations.
    m_adminLock = new byte[0];
    m_ophPool = new OPHandlePool(params.getConns(), m_logger,
                                 FACILITY,
                                 COMPONENT);
    // The handle factory is built on first use, so a bad channel or exit setting (802, 205)
    // reaches the caller that needs a connection.
    m_ophFactory = null;
    m_logOPHandle = null;
    m_adminOPHandle = null;

    m_valid = true;
  }

  public MessageID makeMessageID(byte[] mid) throws GatewayException {
    return new MQMessageID(mid);
  }

  public boolean supportsLogging() {
    return true;
  }

  public MsgLinkParamsNFactory getLinkParamsNFactory() {
    return m_linkParams;
  }

  public String getLinkType() {
    return MQ_LINK;
  }

  /**
   * Like a foreign AQ link, the MQ link logs its source (inbound jobs) on the inbound log queue and
   * its destination (outbound jobs) on the outbound log queue.
   */
  public DestData getLinkSrcLogQ() throws GatewayException {
    return getLinkLogQ(m_linkParams.getInboundLogQ());
  }

  public DestData getLinkDestLogQ() throws GatewayException {
    return getLinkLogQ(m_linkParams.getOutboundLogQ());
  }

  /**
   * Bad or wrong-typed parameters are logged, not thrown, and the current parameters are kept. A
   * change of connection settings or log queues flags every handle, so each is replaced by one from
   * the new settings when next taken; this also drops consumers and producers opened on old log
   * queues.
   */
  public void alterLinkParams(MsgLinkParamsNFactory params) {
    MQLinkParamsNFactory newParams = null;
    try {
      checkValidLink();
      newParams = castMQ(params, MQLinkParamsNFactory.class);
      if (null == newParams) {
        throw MgwUtil.GatewayException(null, MsgCodes.IS_NULL,
                                       "MsgLinkParamsNFactory");
      }
    } catch (GatewayException gwE) {
      m_logger.exception(FACILITY, gwE);
    }
    if (null == newParams) {
      return;
    }
    // Lock order is this, then m_ophPool, as in AQLink.
    synchronized (this) {
      int altered = 0;
      MQLinkParamsNFactory oldParams = m_linkParams;
      m_linkParams = newParams;
      m_linkParams.logMsgLink(true);

      synchronized (m_ophPool) {
        if (!Arrays.equals(connectionValues(oldParams), connectionValues(newParams))) {
          altered |= ALTER_CONNECTION;
        }
        if (!MgwUtil.isEqual(oldParams.getInboundLogQ(), newParams.getInboundLogQ(), true) ||
            !MgwUtil.isEqual(oldParams.getOutboundLogQ(), newParams.getOutboundLogQ(), true)) {
          altered |= ALTER_LOGQ;
        }
        if (0 != altered) {
          m_ophFactory = null;
          if (null != m_logOPHandle) {
            m_logOPHandle.setUpdateFlag();
          }
          if (null != m_adminOPHandle) {
            m_adminOPHandle.setUpdateFlag();
          }
          BaseOPHandle[] ophs = m_ophPool.getAllHandles();
          for (int i = 0; i < ophs.length; i++) {
            if (null != ophs[i]) {
              ophs[i].setUpdateFlag();
            }
          }
        }
        // The pool only grows, as in AQLink.
        int growAmount = newParams.getConns() - oldParams.getConns();
        if (growAmount > 0) {
          altered |= ALTER_MSGCONNS;
          m_ophPool.growPool(growAmount);
        }
      }
      if (m_logger.isTRACE_DEBUG(COMPONENT)) {
        m_logger.trace(FACILITY,
                       MgwUtil.format("altered MQ link parameters (0x{0})",
                       Integer.toHexString(altered)), MgwLog.TRACE_DEBUG,
                       COMPONENT);
      }
    }
  }

  /** The settings a queue manager connection is made from (see MQOPHandle.setConnectionProps). */
  private static Object[] connectionValues(MQLinkParamsNFactory p) {
    return new Object[] {p.getQMgr(), p.getHost(), p.getPort(), p.getChannel(),
                         p.getUser(), p.getPassword(), p.getCcsid(),
                         p.getSendExit(), p.getReceiveExit(), p.getSecurityExit()};
  }

  /**
   * Errors closing the handles are logged, not thrown. m_valid is cleared last, after which
   * checkValidLink makes most calls fail with error 218.
   */
  public void close() {
    if (null != m_ophPool) {
      m_ophPool.destroyHandles();
    }
    if (null != m_logOPHandle) {
      try {
        m_logOPHandle.close();
      } catch (GatewayException gwE) {
        m_logger.exception(FACILITY, gwE);
      }
      m_logOPHandle = null;
    }
    if (null != m_adminOPHandle) {
      try {
        m_adminOPHandle.close();
      } catch (GatewayException gwE) {
        m_logger.exception(FACILITY, gwE);
      }
      m_adminOPHandle = null;
    }
    m_ophFactory = null;

    m_valid = false;
    if (m_logger.isTRACE_LITE(COMPONENT)) {
      m_logger.trace(FACILITY,
                     "MQ link closed: "+ m_linkParams.getName(),
                     MgwLog.TRACE_LITE, COMPONENT);
    }
  }

  /**
   * MQ queues have no subscribers; registerDestination never makes a topic, so the engine does not
   * call this.
   */
  public int getCountForSubscriber(DestData topic, String subname)
                                 throws GatewayException {
    checkValidLink();
    throw MgwUtil.GatewayException(null, MsgCodes.TOPICS_NOT_SUPPORTED, DRIVER_NAME);
  }

  /**
   * Reads the queue depth through a browse consumer kept open on the admin handle until the queue
   * is unregistered.
   */
  public int getCountForQueue(DestData queue) throws GatewayException {
    checkValidLink();
    MQDestData mqDest = castMQ(queue, MQDestData.class);
    int count = 0;

    synchronized (m_adminLock) {
      MQOPHandle oph = startAdminOperation();
      MQMsgConsumer cons = (MQMsgConsumer)getConsumer(COUNT_CONSUMER + mqDest.getQueueName(),
                                                      oph, mqDest, null, null, true);
      count = cons.getMsgCount();
    }
    if (m_logger.isTRACE_DEBUG(COMPONENT)) {
      String trcm = MgwUtil.format("getCountForQueue: count={0}, queue={1}",
                                   String.valueOf(count), mqDest.getQueueName());
      m_logger.trace(FACILITY, trcm, MgwLog.TRACE_DEBUG, COMPONENT);
    }
    return count;
  }

  /**
   * The queue manager is not asked: a missing queue shows as error 221 when a consumer or producer
   * opens it. A destination registered as a topic is refused with error 211.
   */
  public DestData registerDestination(DestParams dParams)
                                    throws GatewayException {
    checkValidLink();
    if ((null == dParams) || (null == dParams.getNativeName())) {
      throw MgwUtil.GatewayException(null, MsgCodes.IS_NULL,
                                     "DestParams");
    }
    if (Boolean.TRUE.equals(dParams.isTopic())) {
      throw MgwUtil.GatewayException(null, MsgCodes.TOPICS_NOT_SUPPORTED, DRIVER_NAME);
    }
    return new MQDestData(dParams, this);
  }

  public void unregisterDestination(DestData dest) {
    try {
      checkValidLink();
      MQDestData mqDest = castMQ(dest, MQDestData.class);
      synchronized (m_adminLock) {
        if (null != m_adminOPHandle) {
          m_adminOPHandle.closeConsumer(COUNT_CONSUMER + mqDest.getQueueName());
        }
      }
      if (m_logger.isTRACE_DEBUG(COMPONENT)) {
        m_logger.trace(FACILITY,
                       "closed count consumer; queue: "+ mqDest.getQueueName(),
                       MgwLog.TRACE_DEBUG, COMPONENT);
      }
    } catch (Exception e) {
      m_logger.exception(FACILITY, e);
    }
  }

  public OPHandle startOperation(boolean isTx) throws GatewayException {
    checkValidLink();

    // Non-transactional operations are rejected up front.
    if (!isTx) {
      throw MgwUtil.GatewayException(null, MsgCodes.GENERIC_INTERNAL,
                                "MQ driver only supports transactional operations");
    }
    MQOPHandle oph = null;

    synchronized (m_ophPool) {
      MQOPHandleFactory ophFactory = getFactory();
      // get handle from pool
      oph = (MQOPHandle)m_ophPool.getHandle(ophFactory);
      // A handle flagged by alterLinkParams, or by a consumer, producer, commit or rollback that
      // met reason 2009 (connection broken), is swapped for a fresh one. A null from the pool is
      // returned as is.
      if ((null != oph) && !oph.updated()) {
        oph = (MQOPHandle)m_ophPool.updateHandle(ophFactory, oph);
        if (m_logger.isTRACE_DEBUG(COMPONENT)) {
          m_logger.trace(FACILITY,
                         "startOperation: updated ophandle",
                         MgwLog.TRACE_DEBUG, COMPONENT);
        }
      }
    }
    return oph;
  }

  public OPHandle startLogOperation() throws GatewayException {
    checkValidLink();
    MQOPHandle oph = null;

    synchronized (m_ophPool) {
      oph = m_logOPHandle;

      // A flagged or disconnected log handle is closed and recreated.
      if ((null != oph) && (!oph.updated() || !oph.isConnected())) {
        oph.close();
        oph = null;
        m_logOPHandle = null;
      }
      if (null == oph) {
        oph = (MQOPHandle)getFactory().createOPHandle();
        m_logOPHandle = oph;
        if (m_logger.isTRACE_DEBUG(COMPONENT)) {
          m_logger.trace(FACILITY,
                         "startLogOperation: created new ophandle",
                         MgwLog.TRACE_DEBUG, COMPONENT);
        }
      }
    }
    return oph;
  }

  public void commit(OPHandle oph) throws GatewayException, FatalException {
    if (null == oph) {
      throw MgwUtil.GatewayException(null, MsgCodes.IS_NULL,
                                "OPHandle");
    }
    MQOPHandle mqOPH = castMQ(oph, MQOPHandle.class);
    try {
      mqOPH.commit();
    } catch (GatewayException gwE) {
      flagIfBroken(mqOPH, gwE);
      throw gwE;
    }
    // As in AQLink, only pooled handles are returned, and only after a commit that did not throw;
    // after a failed commit the caller rolls back, which returns the handle.
    synchronized (m_ophPool) {
      if (mqOPH != m_logOPHandle) {
        m_ophPool.returnHandle(mqOPH); // return handle to pool
      }
    }
  }

  public void rollback(OPHandle oph) throws GatewayException, FatalException {
    if (null == oph) {
      throw MgwUtil.GatewayException(null, MsgCodes.IS_NULL,
                                "OPHandle");
    }
    MQOPHandle mqOPH = castMQ(oph, MQOPHandle.class);
    try {
      mqOPH.rollback();
    } catch (GatewayException gwE) {
      flagIfBroken(mqOPH, gwE);
      try {
        mqOPH.close();  // closing the queue manager connection
      } catch (GatewayException gwE2) {
        m_logger.exception(FACILITY, gwE2);
      }
      throw gwE;
    } finally {
      // The handle goes back to the pool whether rollback succeeded or not; the log handle is
      // never pooled.
      synchronized (m_ophPool) {
        if (mqOPH != m_logOPHandle) {
          m_ophPool.returnHandle(mqOPH); // return handle to pool
        }
      }
    }
  }

  /**
   * The sixth argument is the browse flag, as the engine passes it (see AQLink). A cached browse
   * consumer starts again at the head of the queue.
   */
  public MsgConsumer getConsumer(String consID, OPHandle oph,
                          DestData dest, String subname, String transfunc,
                          boolean isBrowser) throws GatewayException {
    checkValidLink();
    MQOPHandle mqOph = castMQ(oph, MQOPHandle.class);
    MQMsgConsumer mqConsumer = (MQMsgConsumer)mqOph.getConsumer(consID);

    if (null == mqConsumer) {
      MQDestData mqDest = castMQ(dest, MQDestData.class);
      mqConsumer = new MQMsgConsumer(mqDest.getQueueName(), mqOph, isBrowser,
                                     mqDest.isTx(), mqDest.getDestParams().getOptions());
      mqOph.addConsumer(consID, mqConsumer);
    } else if (isBrowser) {
      mqConsumer.resetBrowser();
    }
    return mqConsumer;
  }

  /**
   * Only pooled handles and the log handle are searched. The admin handle carries only count
   * consumers.
   */
  public void closeAllConsumers(String consID) throws GatewayException {
    checkValidLink();

    synchronized (m_ophPool) {
      BaseOPHandle[] ophs = m_ophPool.getAllHandles();
      for (int i = 0; i < ophs.length; i++) {
        if (null != ophs[i]) {
          ophs[i].closeConsumer(consID);
        }
      }
      if (null != m_logOPHandle) {
        m_logOPHandle.closeConsumer(consID);
      }
    }
  }

  public MsgProducer getProducer(String prodID, OPHandle oph,
                          DestData dest, String transfunc)
      throws GatewayException {
    checkValidLink();
    MQOPHandle mqOph = castMQ(oph, MQOPHandle.class);
    MQMsgProducer mqProducer = (MQMsgProducer)mqOph.getProducer(prodID);

    if (null == mqProducer) {
      MQDestData mqDest = castMQ(dest, MQDestData.class);
      mqProducer = new MQMsgProducer(mqDest.getQueueName(), mqOph, mqDest.isTx(),
                                     mqDest.getDestParams().getOptions());
      mqOph.addProducer(prodID, mqProducer);
    }
    return mqProducer;
  }

  public void closeAllProducers(String prodID) throws GatewayException {
    checkValidLink();

    synchronized (m_ophPool) {
      BaseOPHandle[] ophs = m_ophPool.getAllHandles();
      for (int i = 0; i < ophs.length; i++) {
        if (null != ophs[i]) {
          ophs[i].closeProducer(prodID);
        }
      }
      if (null != m_logOPHandle) {
        m_logOPHandle.closeProducer(prodID);
      }
    }
  }

  public MessageID send(Message msg, MsgProducer pr)
             throws MessageException, GatewayException {
    MQMsgProducer mqPr = castMQ(pr, MQMsgProducer.class);
    return mqPr.send(msg);
  }

  /**
   * Like AQLink, neither receive waits: null means no such message now.
   */
  public Message receive(MsgConsumer cons, MessageID mid)
             throws MessageException, GatewayException, FatalException {
    MQMsgConsumer mqCons = castMQ(cons, MQMsgConsumer.class);
    return mqCons.receive(MQMsgConsumer.NO_BLOCK, castMQ(mid, MQMessageID.class));
  }

  public Message receive(MsgConsumer cons)
             throws MessageException, GatewayException, FatalException {
    MQMsgConsumer mqCons = castMQ(cons, MQMsgConsumer.class);
    return mqCons.receive(MQMsgConsumer.NO_BLOCK);
  }

  /**
   * Gets the message under the consumer's unit of work and puts it, unconverted and without
   * expiry, on dest through the same queue manager connection, so both happen at the caller's
   * commit. Returns null when the message is not there.
   */
  public MessageID moveMsg(MsgConsumer cons, DestData dest, MessageID mid)
      throws GatewayException, FatalException {
    MQMsgConsumer mqCons = castMQ(cons, MQMsgConsumer.class);
    MQDestData mqDest = castMQ(dest, MQDestData.class);
    // The put goes through the consumer's connection, so dest must be on this queue manager.
    if (mqDest.getLink() != this) {
      throw MgwUtil.GatewayException(null, MsgCodes.GENERIC_INTERNAL,
                                "MQ exception queue must be on the source link");
    }

    MQMessage mqMsg = mqCons.mqReceive(MQMsgConsumer.NO_BLOCK, castMQ(mid, MQMessageID.class));
    if (null == mqMsg) {
      return null;
    }
    mqCons.convertForExceptionQueue(mqMsg);
    MQMsgProducer mqProd = new MQMsgProducer(mqDest.getQueueName(), mqCons.getSession(),
                                             mqDest.isTx(), mqDest.getDestParams().getOptions());
    try {
      return mqProd.mqSend(mqMsg, null);
    } catch (MessageException me) {
      throw new GatewayException(me.getCode(), me.getReason(), me);
    } finally {
      // Closing the queue leaves the put in the unit of work.
      mqProd.destroy();
    }
  }

  public void subscribe(DestData dest, String subname, String filter)
                  throws GatewayException {
    checkValidLink();
    throw MgwUtil.GatewayException(null, MsgCodes.TOPICS_NOT_SUPPORTED, DRIVER_NAME);
  }

  public void unsubscribe(DestData dest, String subname)
                        throws GatewayException {
    checkValidLink();
    throw MgwUtil.GatewayException(null, MsgCodes.TOPICS_NOT_SUPPORTED, DRIVER_NAME);
  }

  public void updateSub(DestData dest, String subname, String filter)
                      throws GatewayException {
    checkValidLink();
    throw MgwUtil.GatewayException(null, MsgCodes.TOPICS_NOT_SUPPORTED, DRIVER_NAME);
  }

  ////////////////////////////////////////////////////////////////
  //                      Private Methods                       //
  ////////////////////////////////////////////////////////////////

  /**
   * Callers hold m_ophPool. Builds the factory from the current parameters when there is none.
   */
  private MQOPHandleFactory getFactory() throws GatewayException {
    if (null == m_ophFactory) {
      m_ophFactory = new MQOPHandleFactory(m_linkParams.getQMgr(),
                                           MQOPHandle.setConnectionProps(m_linkParams,
                                               m_ophPool.m_createHandleSyncObj));
    }
    return m_ophFactory;
  }

  /**
   * Callers hold m_adminLock, because the single admin handle is shared by all admin calls. The
   * order is always m_adminLock before m_ophPool.
   */
  private MQOPHandle startAdminOperation() throws GatewayException {
    MQOPHandle oph = null;

    synchronized (m_ophPool) {
      oph = m_adminOPHandle;

      // A handle flagged by a parameter change or by reason 2009, or one that lost its
      // connection, is closed and replaced from the current factory.
      if ((null != oph) && (!oph.updated() || !oph.isConnected())) {
        oph.close();
        oph = null;
        m_adminOPHandle = null;
      }
      if (null == oph) {
        oph = (MQOPHandle)getFactory().createOPHandle();
        m_adminOPHandle = oph;
        if (m_logger.isTRACE_DEBUG(COMPONENT)) {
          m_logger.trace(FACILITY,
                         "startAdminOperation: created new ophandle",
                         MgwLog.TRACE_DEBUG, COMPONENT);
        }
      }
    }
    return oph;
  }

  /**
   * Flags the handle for replacement when the failure was MQ reason 2009 (connection broken).
   */
  private void flagIfBroken(MQOPHandle oph, GatewayException gwE) {
    Throwable cause = gwE.getLinkedException();
    if ((cause instanceof MQException) &&
        (REASON_CONNECTION_BROKEN == ((MQException)cause).reasonCode)) {
      oph.setUpdateFlag();
    }
  }

  /**
   * Returns null when the log queue is not configured; the engine reports that as 432 or 433.
   */
  private DestData getLinkLogQ(String qname) throws GatewayException {
    if (null == qname) {
      checkValidLink();
      return null;
    }
    return registerDestination(new DestParams(null, null, null, qname, null, null));
  }

  private void checkValidLink() throws GatewayException {
    if (!m_valid) {
      throw MgwUtil.GatewayException(null, MsgCodes.INVALID_LINK,
                                     m_linkParams.getName());
    }
  }

  /**
   * Null passes through as null. A wrong type raises error 204 with the actual and expected class
   * names.
   */
  private static <T> T castMQ(Object obj, Class<T> type) throws GatewayException {
    if (null == obj) {
      return null;
    }
    if (!type.isInstance(obj)) {
      throw MgwUtil.GatewayException(null, MsgCodes.UNEXPECTED_CLASS, obj.getClass().getName(), type.getName());
    }
    return type.cast(obj);
  }

  /**
   * An MQ queue registered on this link; its native name is the queue name at the queue manager
   * and its options may hold MQ_OPENOPTIONS.
   */
  static class MQDestData extends DestData {
    MQDestData(DestParams dParams, MQLink link) {
      super(dParams, link, true, false);
    }

    String getQueueName() {
      return getDestParams().getNativeName();
    }
  }

  public static final String FACILITY = "MQD";
  public static final String DRIVER_NAME = "MQSeries";
  public static final int COMPONENT = MgwLog.MQDRIVER;

  private MgwLog m_logger;
  private boolean m_valid = false;
  private MQLinkParamsNFactory m_linkParams;
  private MQOPHandleFactory m_ophFactory;
  private OPHandlePool m_ophPool;
  private MQOPHandle m_logOPHandle; // used for logging messages
  private MQOPHandle m_adminOPHandle; // used for queue depths
  private byte[] m_adminLock;
  // constants
  static final int REASON_CONNECTION_BROKEN = 2009;
  private static final String COUNT_CONSUMER = "mgwcount:";
  private static final int ALTER_CONNECTION = 0x01;
  private static final int ALTER_MSGCONNS = 0x10;
  private static final int ALTER_LOGQ = 0x20;
}
