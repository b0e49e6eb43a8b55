/*
 * Connects the gateway to database queues (AQ) through operation handles built by an
 * AQOPHandleFactory from the link's connection settings. Message work borrows handles from an
 * OPHandlePool, which commit and rollback give back; logging and queue administration each keep
 * one dedicated handle in a field. Producers and consumers are cached on the handle that made them
 * under caller-supplied IDs. Admin calls (describe, subscriber changes, counts) are serialized on
 * m_adminLock and take m_ophPool inside it. alterLinkParams swaps in a new factory and flags
 * existing handles; close clears m_valid, after which checkValidLink rejects most public calls.
 */
package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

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
 * Link driver for AQ. m_foreignLink changes three behaviours: the direction of the log queues,
 * whether subscribers are created and altered here, and whether transformations are applied.
 */
public class AQLink implements MsgLink {
  /**
   * Builds the pool sized by the configured connection count and a factory from the connection
   * type, database, user and password. No handle is opened here: log and admin handles are created
   * on first use. m_adminLock is an empty array used only as a monitor.
   */
  protected AQLink(AQLinkParamsNFactory params) {
    m_logger = MgwLog.getMgwLogger();
    m_foreignLink = params.isForeignAQ();
    m_logDests = new Hashtable();
    m_linkParams = params;
    m_adminLock = new byte[0];
    m_ophPool = new OPHandlePool(params.getConns(), m_logger,
                                 FACILITY,
                                 COMPONENT);
    m_ophFactory = new AQOPHandleFactory(params.getConnType(),
                                         params.getDatabase(),
                                         params.getUser(),
                                         params.getPassword());
    m_logOPHandle = null;
    m_adminOPHandle = null;
  
    m_valid = true;
  }
  
  public MessageID makeMessageID(byte[] mid) throws GatewayException {
    return new AQMessageID(mid);
  }
  
  public boolean supportsLogging() {
    return true;
  }
  
  public MsgLinkParamsNFactory getLinkParamsNFactory() {
    return m_linkParams;
  }
  
  /**
   * The link type string reflects only the foreign flag captured at construction; alterLinkParams
   * does not change it.
   */
  public String getLinkType() {
    return m_foreignLink ?
                       "aq_foreign" :
                       "aq";
  }
  
  /**
   * The two log-queue getters swap directions on a foreign link: there the source log queue is the
   * inbound one, otherwise the outbound one. getLinkDestLogQ is the mirror image.
   */
  public DestData getLinkSrcLogQ() throws GatewayException {
    if (m_foreignLink) {
      return getLinkLogQ(INBOUND_LOGQ);
    }
    return getLinkLogQ(OUTBOUND_LOGQ);
  }
  
  public DestData getLinkDestLogQ() throws GatewayException {
    if (m_foreignLink) {
      return getLinkLogQ(OUTBOUND_LOGQ);
    }
    return getLinkLogQ(INBOUND_LOGQ);
  }
  
  /**
   * Failures to validate or cast the new parameters are logged and the call returns with nothing
   * changed. Otherwise the parameters are replaced before the pool and log-queue caches are
   * adjusted, and the returned bit mask is traced. For example, a new user and a new database give
   * 0x01 | 0x04 = 0x05, traced as "5".
   */
  public void alterLinkParams(MsgLinkParamsNFactory params) {
    AQLinkParamsNFactory newParams = null;
    try {
      checkValidLink();
      newParams = AQUtil.castAQ(params);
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
    synchronized (this) {
      int altered = 0;
      AQLinkParamsNFactory oldParams = m_linkParams;
      m_linkParams = newParams;
      // Logs the new link settings once the swap is made.
      m_linkParams.logMsgLink(true);
      
      // alter connection pool
      synchronized (m_ophPool) {
        // Holding the pool's lock keeps startOperation and the log and admin handle getters from
        // reading m_ophFactory while it is replaced.
        altered |= alterCheckConnectionParams(newParams, oldParams);
      }
      // alter dynamic queue data
      synchronized (m_logDests) {
        // Taken under the same lock as getLinkLogQ, so a lookup cannot re-cache a log queue under
        // an old name mid-change.
        altered |= alterCheckLogQueues(newParams, oldParams);
      }
      if (m_logger.isTRACE_DEBUG(COMPONENT)) {
        m_logger.trace(FACILITY, 
                       MgwUtil.format("altered AQ link parameters (0x{0})",
                       Integer.toHexString(altered)), MgwLog.TRACE_DEBUG,
                       COMPONENT);
      }
    }
  }

  /**
   * Any change to user, password or database builds a new factory and flags every existing handle
   * instead of closing it, so work already running keeps its connection. The start*Operation
   * methods check updated() before reuse. The pool can only grow here. Going from 4 to 6
   * connections grows it by 2 and sets ALTER_MSGCONNS. Going from 6 to 4 gives -2, which leaves
   * the pool and the mask untouched.
   */
  private int alterCheckConnectionParams(AQLinkParamsNFactory newParams,
                                         AQLinkParamsNFactory oldParams) {
    int altered = 0;
    
    if (!MgwUtil.isEqual(oldParams.getUser(), newParams.getUser(), true)) {
      altered |= ALTER_USERNAME;
    }
    if (!MgwUtil.isEqual(oldParams.getPassword(), newParams.getPassword(), 
                         true)) {
      altered |= ALTER_PASSWORD;
    }
    if (!MgwUtil.isEqual(oldParams.getDatabase(), newParams.getDatabase(), 
                         false)) {
      altered |= ALTER_DATABASE;
    }
    // need to change connections
    if (0 != altered) {
      m_ophFactory = new AQOPHandleFactory(newParams.getConnType(),
                                           newParams.getDatabase(),
                                           newParams.getUser(),
                                           newParams.getPassword());
      if (null != m_logOPHandle) {
        m_logOPHandle.setUpdateFlag();
      }
      if (null != m_adminOPHandle) {
        m_adminOPHandle.setUpdateFlag();
      }
      // flag pooled handles for update
      BaseOPHandle[] ophs = m_ophPool.getAllHandles();
      for (int i = 0; i < ophs.length; i++) {
        if (null != ophs[i]) {
          ophs[i].setUpdateFlag();
        }
      }
    }
    int growAmount = newParams.getConns() - oldParams.getConns();
    if (growAmount > 0) {
      altered |= ALTER_MSGCONNS;
      m_ophPool.growPool(growAmount);
    }
    return altered;
  }
  
  /**
   * A renamed log queue is only evicted from m_logDests, keyed by the old name. The new name is
   * resolved and cached lazily by the next getLinkLogQ call. A change from or to null still sets
   * the flag.
   */
  private int alterCheckLogQueues(AQLinkParamsNFactory newParams,
                                  AQLinkParamsNFactory oldParams) {
    int altered = 0;
    
    String oldName = oldParams.getInboundLogQ();
    if (!MgwUtil.isEqual(oldName, newParams.getInboundLogQ(), false)) {
      altered |= ALTER_INBOUND_LOGQ;
      if (null != oldName) {
        m_logDests.remove(oldName);
      }
    }
    oldName = oldParams.getOutboundLogQ();
    if (!MgwUtil.isEqual(oldName, newParams.getOutboundLogQ(), false)) {
      altered |= ALTER_OUTBOUND_LOGQ;
      if (null != oldName) {
        m_logDests.remove(oldName);
      }
    }
    return altered;
  }
  
  /**
   * Errors closing the handles are logged, not thrown. m_valid is cleared first, before the shared
   * fields are dropped, after which checkValidLink makes most calls fail with error 218.
   * m_linkParams is kept so the name can still be reported.
   */
  public void close() {
    // Cleared before anything is released, so later checkValidLink calls fail at once.
    m_valid = false;
    if (null != m_ophPool) {
      m_ophPool.destroyHandles();
      m_ophPool = null;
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
    if (null != m_logDests) {
      m_logDests.clear();
      m_logDests = null;
    }
    m_ophFactory = null;
    
    // m_linkParams is still set here, so the closing trace can report the link name.
    if (m_logger.isTRACE_LITE(COMPONENT)) {
      m_logger.trace(FACILITY, 
                     "AQ link closed: "+ m_linkParams.getName(),
                     MgwLog.TRACE_LITE, COMPONENT);
    }
  }
  
  /**
   * Applies only to multiple-consumer destinations. The subscriber ID is mapped to its stored
   * name, for example "sub1" becomes "MGW_SUB1", and the subscriber must exist before the count is
   * read. The lookup uses the cache first and the database otherwise.
   */
  public int getCountForSubscriber(DestData topic, String subname) 
                                 throws GatewayException {
    checkValidLink();
    AQDestData aqDest = AQUtil.castAQ(topic);
    String aqSubName = subscriberIdToName(subname);
    
    if (!aqDest.isTopic()) {
      throw MgwUtil.GatewayException(null, MsgCodes.AQ_NOT_SUPPORTED_SCQ,
                                     aqDest.getFullName());
    }
    int count = 0;
    String schema = aqDest.getSchema();
    String table = aqDest.getQueueTable();
    String qname = aqDest.getQueueName();
    
    SubscriberData subData = null;
    
    // The admin handle is shared, so the describe and the count run under m_adminLock on one
    // connection.
    synchronized (m_adminLock) {
      AQOPHandle oph = startAdminOperation();
      Connection conn = oph.getConnection();
      try {
        subData = getSubscriberData(conn, aqDest, aqSubName);
        if (null == subData) {
          throw MgwUtil.GatewayException(null, MsgCodes.INVALID_SUBSCRIBER,
                                         aqSubName, aqDest.getFullName());
        }
        count = AQAdminMgr.getCountForSubscriber(conn, schema, table, 
                                                 qname, aqSubName);
  
      } catch (SQLException sqlE) {
        String errm = MgwUtil.format("{0}@{1})", aqSubName, aqDest.getFullName());
        throw MgwUtil.GatewayException(sqlE, MsgCodes.MSG_COUNT_ERR, errm);
      }
    }
    // subData cannot be null here: a missing subscriber has already thrown INVALID_SUBSCRIBER.
    if (DEBUG && m_logger.isLevel(TRACE_DEBUG_HIGH,
                                  COMPONENT)) {
      String trcm = MgwUtil.format("getCountForSub: count={0}, queue={1}, "+
                                   "AQsub={2}, hasRule={3}", 
                                   String.valueOf(count), 
                                   aqDest.getFullName(), aqSubName,
                                   String.valueOf(subData.hasRule()));
      m_logger.trace(FACILITY, trcm,
                     TRACE_DEBUG_HIGH, COMPONENT);
    }
    return count;
  }
  
  /**
   * The mirror of getCountForSubscriber for single-consumer queues. A multiple-consumer
   * destination is rejected with AQ_NOT_SUPPORTED_MCQ, and SQL errors become MSG_COUNT_ERR naming
   * the queue.
   */
  public int getCountForQueue(DestData queue) throws GatewayException {
    checkValidLink();
    AQDestData aqDest = AQUtil.castAQ(queue);
    
    if (aqDest.isTopic()) {
      throw MgwUtil.GatewayException(null, MsgCodes.AQ_NOT_SUPPORTED_MCQ,
                                     aqDest.getFullName());
    }
    int count = 0;
    String schema = aqDest.getSchema();
    String table = aqDest.getQueueTable();
    String qname = aqDest.getQueueName();
    synchronized (m_adminLock) {
      AQOPHandle oph = startAdminOperation();
      Connection conn = oph.getConnection();
      try {
        count = AQAdminMgr.getCountForQueue(conn, schema, table, qname);
      } catch (SQLException sqlE) {
        throw MgwUtil.GatewayException(sqlE, MsgCodes.MSG_COUNT_ERR,
                                       aqDest.getFullName());
      }
    }
    if (DEBUG && m_logger.isLevel(TRACE_DEBUG_HIGH,
                                  COMPONENT)) {
      String trcm = MgwUtil.format("getCountForQueue: count={0}, queue={1}", 
                                   String.valueOf(count), aqDest.getFullName());
      m_logger.trace(FACILITY, trcm,
                     TRACE_DEBUG_HIGH, COMPONENT);
    }
    return count;
  }
  
  /**
   * Describes the queue and its queue table on the admin connection. A queue that the describe
   * does not find becomes DEST_UNAVAILABLE, so callers never get a null destination.
   */
  public DestData registerDestination(DestParams dParams)
                                    throws GatewayException {
    AQDestData aqDest = null;
    checkValidLink();
    aqDest = getAQDest(dParams);
    
    if (null == aqDest) {
      throw MgwUtil.GatewayException(null, MsgCodes.DEST_UNAVAILABLE,
                                     dParams.getNativeName());
    }
    return aqDest;
  }
  
  /**
   * Only the destination's cached subscriber data is dropped, and any failure is logged, not
   * thrown. A later subscriber lookup goes back to the database.
   */
  public void unregisterDestination(DestData dest) {
    try {
      checkValidLink();
      AQDestData aqDest = AQUtil.castAQ(dest);
      aqDest.clearSubData();
      if (DEBUG && m_logger.isTRACE_DEBUG(COMPONENT)) {
        m_logger.trace(FACILITY, 
                       "removed cached subscribers; queue: "+ aqDest.getFullName(),
                       MgwLog.TRACE_DEBUG, COMPONENT);
      }
    } catch (Exception e) {
      m_logger.exception(FACILITY, e);
    }
  }
  
  /**
   * Non-transactional requests are refused outright. The factory is read under the pool's lock, so
   * a concurrent alterLinkParams cannot swap it between the get and the update. A pooled handle
   * whose updated() is false is rebuilt through updateHandle with that factory before it is handed
   * out.
   */
  public OPHandle startOperation(boolean isTx) throws GatewayException {
    checkValidLink();
    
    if (!isTx) {
      throw MgwUtil.GatewayException(null, MsgCodes.GENERIC_INTERNAL, 
                                "AQ driver only supports transactional operations");
    }
    AQOPHandle oph = null;
    
    synchronized (m_ophPool) {
      AQOPHandleFactory ophFactory = m_ophFactory;
      // get handle from pool
      oph = (AQOPHandle)m_ophPool.getHandle(ophFactory);
      if ((null != oph) && !oph.updated()) {
        oph = (AQOPHandle)m_ophPool.updateHandle(ophFactory, oph);
        if (DEBUG &&
            m_logger.isTRACE_DEBUG(COMPONENT)) {
          m_logger.trace(FACILITY, 
                                "startOperation: updated ophandle",
                                MgwLog.TRACE_DEBUG, 
                                COMPONENT);
        }
      }
    }
    return oph;
  }
  
  /**
   * Reuses the single log handle unless updated() is false or it is no longer connected; then it
   * is closed and replaced from the current factory. The handle stays in m_logOPHandle and is
   * never returned to the pool.
   */
  public OPHandle startLogOperation() throws GatewayException {
    checkValidLink();
    AQOPHandle oph = null;

    synchronized (m_ophPool) {
      oph = m_logOPHandle;
    
      if ((null != oph) && (!oph.updated() || !oph.isConnected())) {
        oph.close();
        oph = null;
        m_logOPHandle = null;
      }
      if (null == oph) {
        oph = (AQOPHandle)m_ophFactory.createOPHandle();
        m_logOPHandle = oph;
        if (DEBUG &&
            m_logger.isTRACE_DEBUG(COMPONENT)) {
          m_logger.trace(FACILITY,
                                "startLogOperation: created new ophandle", MgwLog.TRACE_DEBUG, 
                          	  COMPONENT);
        }
      }
    }
    return oph;
  }
  
  /**
   * Commits, then returns the handle to the pool unless it is the log handle, which stays owned by
   * the link. If commit throws, the handle is not returned.
   */
  public void commit(OPHandle oph) throws GatewayException, FatalException {
    if (null == oph) {
      throw MgwUtil.GatewayException(null, MsgCodes.IS_NULL,
                                "OPHandle");
    }
    AQOPHandle aqOPH = AQUtil.castAQ(oph);
    aqOPH.commit();
    synchronized (m_ophPool) {
      if (aqOPH != m_logOPHandle) {
        m_ophPool.returnHandle(aqOPH); // return handle to pool
      }
    }
  }
  
  /**
   * If rollback fails, the handle is closed and the original exception is rethrown. The finally
   * block still returns a non-log handle to the pool in both cases, so the pool gets back the
   * closed handle too.
   */
  public void rollback(OPHandle oph) throws GatewayException, FatalException {
    if (null == oph) {
      throw MgwUtil.GatewayException(null, MsgCodes.IS_NULL,
                                "OPHandle");
    }
    AQOPHandle aqOPH = AQUtil.castAQ(oph);
    try {
      aqOPH.rollback();
    } catch (GatewayException gwE) {
      try {
        aqOPH.close();  // closing transaction context
      } catch (GatewayException gwE2) {
        m_logger.exception(FACILITY, gwE2);
      }
      throw gwE;
    } finally {
      synchronized (m_ophPool) {
        if (aqOPH != m_logOPHandle) {
          m_ophPool.returnHandle(aqOPH); // return handle to pool
        }
      }
    }
  }
  
  /**
   * Consumers are cached on the handle by consID. On a non-foreign link, a cached consumer is
   * closed and rebuilt when the requested transformation differs from the one it was built with.
   * Foreign links ignore transfunc entirely. A subscriber name is used only for multiple-consumer
   * destinations. A reused browser is reset rather than rebuilt.
   */
  public MsgConsumer getConsumer(String consID, OPHandle oph, 
                          DestData dest, String subname, String transfunc,
                          boolean isBrowser) throws GatewayException {
    checkValidLink();
    AQOPHandle aqOph = AQUtil.castAQ(oph);
    AQMsgConsumer aqConsumer = null;
    
    // check for open consumer
    aqConsumer = (AQMsgConsumer)aqOph.getConsumer(consID);
    
    if ((null != aqConsumer) && !m_foreignLink &&
        !MgwUtil.isEqual(transfunc, aqConsumer.getTransformation(), false)) {
      if (DEBUG && m_logger.isTRACE_DEBUG(COMPONENT)) {
        m_logger.trace(FACILITY, 
                       MgwUtil.format("getConsumer: transformation change: new={0}, old={1}",
                                    transfunc, aqConsumer.getTransformation()),
                       MgwLog.TRACE_DEBUG, COMPONENT);
      }
      aqOph.closeConsumer(consID);
      aqConsumer = null;
    }
    if (null == aqConsumer) {
      AQDestData aqDest = AQUtil.castAQ(dest);
      TransformData transData = null;
      String aqSubName = null;
      
      if (aqDest.isTopic()) {
        aqSubName = subscriberIdToName(subname);
      }
      // A transformation name that cannot be described yields AQ_TRANSFORM_INFO_ERR instead of a
      // consumer without a transformation.
      if (!m_foreignLink && (null != transfunc)) {
        transData = getTransformation(transfunc);
        if (null == transData) {
          throw MgwUtil.GatewayException(null, MsgCodes.AQ_TRANSFORM_INFO_ERR,
                                         transfunc);
        }
      }
      aqConsumer = new AQMsgConsumer(aqOph, aqDest.getFullName(),
                                     aqDest.getSchema(),
                                     aqDest.getPayloadType(), 
                                     transData, aqSubName, isBrowser);
      aqOph.addConsumer(consID, aqConsumer);
    } else if (isBrowser) {
      aqConsumer.resetBrowser();  
    }
    return aqConsumer;
  }

  /**
   * Closes the consumer with this ID on every pooled handle and on the log handle. The admin
   * handle is not visited.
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

  /**
   * The same caching and transformation-change rule as getConsumer, keyed by prodID, without
   * subscriber or browser handling.
   */
  public MsgProducer getProducer(String prodID, OPHandle oph, 
                          DestData dest, String transfunc)
      throws GatewayException {
    checkValidLink();
    AQOPHandle aqOph = AQUtil.castAQ(oph);
    AQMsgProducer aqProducer = null;
    
    // check for open producer
    aqProducer = (AQMsgProducer)aqOph.getProducer(prodID);
    
    if ((null != aqProducer) && !m_foreignLink &&
        !MgwUtil.isEqual(transfunc, aqProducer.getTransformation(), false)) {
      if (DEBUG && m_logger.isTRACE_DEBUG(COMPONENT)) {
        m_logger.trace(FACILITY, 
                       MgwUtil.format("getProducer: transformation change: new={0}, old={1}",
                                    transfunc, aqProducer.getTransformation()),
                       MgwLog.TRACE_DEBUG, COMPONENT);
      }
      aqOph.closeProducer(prodID);
      aqProducer = null;
    }
    if (null == aqProducer) {
      AQDestData aqDest = AQUtil.castAQ(dest);
      TransformData transData = null;
      
      if (!m_foreignLink && (null != transfunc)) {
        transData = getTransformation(transfunc);
        if (null == transData) {
          throw MgwUtil.GatewayException(null, MsgCodes.AQ_TRANSFORM_INFO_ERR,
                                         transfunc);
        }
      }
      aqProducer = new AQMsgProducer(aqOph, aqDest.getFullName(),
                                     aqDest.getSchema(),
                                     aqDest.getPayloadType(), transData);
      aqOph.addProducer(prodID,  aqProducer);
    }
    return aqProducer;
  }
  
  /**
   * Visits pooled handles and the log handle, as closeAllConsumers does.
   */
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
    AQMsgProducer aqPr = AQUtil.castAQ(pr);
    return aqPr.enqueue(msg);
  }
  
  /**
   * The cast result is discarded: it only checks that the ID is an AQ message ID before dequeue by
   * ID.
   */
  public Message receive(MsgConsumer cons, MessageID mid)
             throws MessageException, GatewayException, FatalException {
    AQMsgConsumer aqCons = AQUtil.castAQ(cons);
    // validates the message id type
    AQUtil.castAQ(mid);
    return aqCons.dequeue(mid);
  }
  
  public Message receive(MsgConsumer cons)
             throws MessageException, GatewayException, FatalException {
    AQMsgConsumer aqCons = AQUtil.castAQ(cons);
    return aqCons.dequeue();
  }
  
  /**
   * Moves the message with the given ID from the consumer's queue to the destination named by its
   * full name.
   */
  public MessageID moveMsg(MsgConsumer cons, DestData dest, MessageID mid)
      throws GatewayException, FatalException {
    AQMsgConsumer aqCons = AQUtil.castAQ(cons);
    AQDestData aqDest = AQUtil.castAQ(dest);

    return aqCons.moveMessage(AQUtil.castAQ(mid), aqDest.getFullName());
  }
  
  /**
   * Only a foreign link adds the subscriber to the database queue. Error code 24034 is logged as
   * LINK_SUBS_USE_EXISTING and treated as success. On a non-foreign link the subscriber must
   * already exist. In both cases the cached entry is dropped and re-read from the database, and a
   * subscriber that still cannot be found throws INVALID_SUBSCRIBER.
   */
  public void subscribe(DestData dest, String subname, String filter)
                  throws GatewayException {
    checkValidLink();
    AQDestData aqDest = AQUtil.castAQ(dest);
    String aqSubName = subscriberIdToName(subname);
    
    synchronized (m_adminLock) {
      AQOPHandle oph = startAdminOperation();
      Connection conn = oph.getConnection();
      
      if (m_foreignLink) {
        String queue = aqDest.getFullName();
        try {
          AQAdminMgr.addQueueSubscriber(conn, queue, aqSubName, filter);
          m_logger.logMsg(FACILITY, 
                          MsgCodes.LINK_SUBS_ADDED, aqSubName, 
                          queue, m_linkParams.getName());
        } catch (SQLException sqlE) {
          if (24034 == sqlE.getErrorCode()) {
            m_logger.logMsg(FACILITY,
                            MsgCodes.LINK_SUBS_USE_EXISTING, aqSubName,
                            queue, m_linkParams.getName());
          } else {
            throw MgwUtil.GatewayException(sqlE, 
                                           MsgCodes.CREATE_SUBSCRIBER_ERR,
                                           aqSubName, queue);
          }
        }
      }
      aqDest.removeSubData(aqSubName);
      if (null == getSubscriberData(conn, aqDest, aqSubName)) {
        throw MgwUtil.GatewayException(null, 
                                       MsgCodes.INVALID_SUBSCRIBER,
                                       aqSubName, aqDest.getFullName());
      }
    }
  }
  
  /**
   * Unlike subscribe and updateSub, this removes the subscriber on both link types. Error code
   * 24035 is logged as LINK_SUBS_NOT_EXIST instead of thrown. The cached entry is dropped in
   * either outcome.
   */
  public void unsubscribe(DestData dest, String subname)
                        throws GatewayException {
    checkValidLink();
    AQDestData aqDest = AQUtil.castAQ(dest);
    String aqSubName = subscriberIdToName(subname);

    synchronized (m_adminLock) {
      AQOPHandle oph = startAdminOperation();
      Connection conn = oph.getConnection();
      String queue = aqDest.getFullName();
      try {
        AQAdminMgr.removeQueueSubscriber(conn, queue, aqSubName);
        m_logger.logMsg(FACILITY, 
                        MsgCodes.LINK_SUBS_REMOVED, aqSubName, 
                        queue, m_linkParams.getName());
      } catch (SQLException sqlE) {
        if (24035 == sqlE.getErrorCode()) {
          m_logger.logMsg(FACILITY,
                          MsgCodes.LINK_SUBS_NOT_EXIST, aqSubName,
                          queue, m_linkParams.getName());
        } else {
          throw MgwUtil.GatewayException(sqlE, 
                                         MsgCodes.REMOVE_SUBSCRIBER_ERR,
                                         aqSubName, queue);
        }
      }
      aqDest.removeSubData(aqSubName);
    }
  }
  
  /**
   * On a foreign link the subscriber rule is replaced with filter. A null filter is shown as an
   * empty string in the error message. Afterwards the cache is refreshed, as in subscribe, so the
   * cached SubscriberData reflects the new rule, and a vanished subscriber raises
   * INVALID_SUBSCRIBER.
   */
  public void updateSub(DestData dest, String subname, String filter)
                      throws GatewayException {
    checkValidLink();
    AQDestData aqDest = AQUtil.castAQ(dest);
    String aqSubName = subscriberIdToName(subname);

    synchronized (m_adminLock) {
      AQOPHandle oph = startAdminOperation();
      Connection conn = oph.getConnection();
      
      if (m_foreignLink) {
        String queue = aqDest.getFullName();
        try {
          AQAdminMgr.alterSubscriberRule(conn, queue, aqSubName, filter);
          m_logger.logMsg(FACILITY, 
                          MsgCodes.LINK_SUBS_ALTERED_RULE, 
                          aqSubName, queue, m_linkParams.getName());
          if (DEBUG &&
              m_logger.isTRACE_DEBUG(COMPONENT)) {
            String trcm = MgwUtil.format("altered subscriber rule; "+
                                         "queue: {0}, subName: {1}\nrule: [{2}]", 
                                         queue, aqSubName, filter);
            m_logger.trace(FACILITY, 
                           trcm, MgwLog.TRACE_DEBUG,
                           COMPONENT);
          }
        } catch (SQLException sqlE) {
          throw MgwUtil.GatewayException(sqlE, 
                                         MsgCodes.ALTER_SUBSCRIBER_RULE_ERR, 
                                         aqSubName, queue,
                                         (String)MgwUtil.nvl(filter, ""));
        }
      }
      aqDest.removeSubData(aqSubName);
      if (null == getSubscriberData(conn, aqDest, aqSubName)) {
        throw MgwUtil.GatewayException(null, 
                                       MsgCodes.INVALID_SUBSCRIBER,
                                       aqSubName, aqDest.getFullName());
      }
    }
  }
  
  /**
   * Maps a gateway subscriber ID to its stored name by prefixing "MGW_" and uppercasing the
   * result, for example "ab1" becomes "MGW_AB1". A null ID stays null.
   */
  protected String subscriberIdToName(String subId) {
    String subName = null;
    
    if (null != subId) {
      subName = "MGW_" + subId;
      subName = subName.toUpperCase(); // names stored in uppercase
    }
    return subName;
  }
  
  ////////////////////////////////////////////////////////////////
  //                  Private Methods - Admin                   //
  ////////////////////////////////////////////////////////////////
  private SubscriberData getSubscriberData(Connection conn,
                                           AQDestData aqDest,
                                           String aqSubName)
                                         throws GatewayException {
    SubscriberData subData = null;
    
    if (null == aqDest) {
      throw MgwUtil.GatewayException(null, MsgCodes.IS_NULL,
                                     "DestData");
    }
    subData = aqDest.getSubData(aqSubName);
    if (null == subData) {
      try {
        subData = AQAdminMgr.describeSubscriber(conn, aqDest.getSchema(),
                                                aqDest.getQueueTable(),
                                                aqDest.getQueueName(),
                                                aqSubName);
      } catch (SQLException sqlE) {
        throw MgwUtil.GatewayException(sqlE, 
                                       MsgCodes.SQL_ERR,
                                       String.valueOf(sqlE.getErrorCode()));
      }
      if (null != subData) {
        aqDest.putSubData(subData);
        if (DEBUG && m_logger.isTRACE_DEBUG(COMPONENT)) {
          String trcm = MgwUtil.format("caching subscriber data; {0}@{1}",
                                       aqSubName, aqDest.getFullName());
          m_logger.trace(FACILITY, trcm,
                         MgwLog.TRACE_DEBUG, COMPONENT);
        }
      }
    }
    return subData;
  }
  
  /**
   * The admin handle follows the same reuse rule as the log handle: replaced when updated() is
   * false or it is disconnected. It is taken under m_ophPool while callers already hold
   * m_adminLock, so these two locks are acquired in that order.
   */
  private AQOPHandle startAdminOperation() throws GatewayException {
    AQOPHandle oph = null;

    synchronized (m_ophPool) {
      oph = m_adminOPHandle;
    
      if ((null != oph) && (!oph.updated() || !oph.isConnected())) {
        oph.close();
        oph = null;
        m_adminOPHandle = null;
      }
      if (null == oph) {
        oph = (AQOPHandle)m_ophFactory.createOPHandle();
        m_adminOPHandle = oph;
        if (DEBUG &&
            m_logger.isTRACE_DEBUG(COMPONENT)) {
          m_logger.trace(FACILITY,
                                "startAdminOperation: created new ophandle", 
                                MgwLog.TRACE_DEBUG, 
                                COMPONENT);
        }
      }
    }
    return oph;
  }
  
  /**
   * Returns null when the queue is not found, letting registerDestination and getLinkLogQ choose
   * their own error. The describe runs under m_adminLock, but the AQDestData is built outside it.
   * The queue table's multiple-consumer setting is passed as the last constructor argument.
   */
  private AQDestData getAQDest(DestParams dParams) throws GatewayException {
    if (null == dParams) {
      throw MgwUtil.GatewayException(null, MsgCodes.IS_NULL,
                                     "DestParams");
    }
    Object[] queueNTableData = null;
    
    synchronized (m_adminLock) {
      AQOPHandle oph = startAdminOperation();
      Connection conn = oph.getConnection();
      
      queueNTableData = retrieveQueueNTableData(conn, dParams.getNativeName()); // does describe's
    }
    if (null == queueNTableData) {
      return null;
    }
    QueueData qData = (QueueData)queueNTableData[0];
    QTableData qtData = (QTableData)queueNTableData[1];
    
    return new AQDestData(dParams, this,
                          qData.getQueueName(), qData.getOwner(),
                          qData.getQueueTable(), 
                          qtData.getPayloadObjectType(),
                          true, qtData.isMultipleConsumers()); 
  }
  
  /**
   * Returns a two-element array: index 0 is the QueueData and index 1 is the QTableData. A null
   * name or a queue the describe does not find gives null. A found queue whose table cannot be
   * described throws AQ_QTABLE_INFO_ERR, whether through an SQL error or a null result.
   */
  private Object[] retrieveQueueNTableData(Connection connection,
                                           String queue) throws GatewayException {
    if (null == queue) return null;
    
    QueueData qData = null;
    
    try {
      // The parsed name's first element is passed as owner and the second as queue name.
      String[] array = AQUtil.parseFullName(queue);
      qData = AQAdminMgr.describeQueue(connection,
                                       array[0], array[1]); // owner, name
      if ((null != qData) && 
          (m_logger.isLevel(TRACE_DEBUG_HIGH,
                            COMPONENT))) {
        m_logger.trace(FACILITY, qData.toString(),
                       TRACE_DEBUG_HIGH, COMPONENT);
      }
    } catch (SQLException sqlE) {
      throw MgwUtil.GatewayException(sqlE, MsgCodes.AQ_QUEUE_INFO_ERR,
                                     queue.toUpperCase());
    }
    if (null == qData) {
      return null;
    }
    // get queue table
    QTableData qtData = null;
    try {
      qtData = AQAdminMgr.describeQueueTable(connection,
                                             qData.getOwner(),
                                             qData.getQueueTable());
      if ((null != qtData) &&
          (m_logger.isLevel(TRACE_DEBUG_HIGH,
                            COMPONENT))) {
        m_logger.trace(FACILITY, qtData.toString(),
                       TRACE_DEBUG_HIGH, COMPONENT);
      }
    } catch (SQLException sqlE) {
      String qtbl = AQUtil.fullName(qData.getOwner(), qData.getQueueTable());
      throw MgwUtil.GatewayException(sqlE, MsgCodes.AQ_QTABLE_INFO_ERR,
                                     qtbl);
    }
    if (null == qtData) {
      String qtbl = AQUtil.fullName(qData.getOwner(), qData.getQueueTable());
      throw MgwUtil.GatewayException(null, MsgCodes.AQ_QTABLE_INFO_ERR, qtbl);
    }
    return new Object[] {qData, qtData};
  }

  /**
   * Describes the named transformation on the admin connection under m_adminLock. The result is
   * not cached, so each new producer or consumer with a transformation costs one describe.
   */
  private TransformData getTransformation(String transformation)
                                        throws GatewayException {
    TransformData tdata = null;

    synchronized (m_adminLock) {
      AQOPHandle oph = startAdminOperation();
      Connection conn = oph.getConnection();
      tdata = retrieveTransformData(conn, transformation);
    }
    return tdata;
  }
  
  /**
   * A null name returns null without touching the database. An SQL failure becomes
   * AQ_TRANSFORM_INFO_ERR naming the transformation.
   */
  private TransformData retrieveTransformData(Connection connection,
                                              String transformation)
                                            throws GatewayException {
    TransformData tdata = null;
    
    if (null == transformation) return null;
    
    try {
      tdata = AQAdminMgr.describeTransformation(connection, transformation);
    } catch (SQLException sqlE) {
      throw MgwUtil.GatewayException(sqlE, 
                                     MsgCodes.AQ_TRANSFORM_INFO_ERR,
                                     transformation);
    }
    return tdata;
  }

  /**
   * Reads the configured name for the requested direction and returns null when none is set.
   * Otherwise it serves the cached destination or describes the queue and caches it under that
   * name. A configured queue that cannot be found throws DEST_UNAVAILABLE rather than returning
   * null.
   */
  private DestData getLinkLogQ(int whichLogQ) throws GatewayException {
    AQDestData aqDest = null;
    
    synchronized (m_logDests) {
      String qname = null;
      
      if (INBOUND_LOGQ == whichLogQ) {
        qname = m_linkParams.getInboundLogQ();
      } else {
        qname = m_linkParams.getOutboundLogQ();
      }
      if (null != qname) {
        aqDest = (AQDestData)m_logDests.get(qname);
        if (null != aqDest) {
          return aqDest;
        }
        // A DestParams carrying only the native queue name is enough for getAQDest.
        DestParams dp = new DestParams(null, null, null, qname, null, null);
        aqDest = getAQDest(dp);
        if (null == aqDest) {
          throw MgwUtil.GatewayException(null, MsgCodes.DEST_UNAVAILABLE,
                                         qname);
        }
        m_logDests.put(qname, aqDest);
      }
    }
    return aqDest;
  }
  
  /**
   * Gate for the public operations. Once close has cleared m_valid it throws INVALID_LINK naming
   * the link.
   */
  private void checkValidLink() throws GatewayException {
    if (!m_valid) {
      throw MgwUtil.GatewayException(null, MsgCodes.INVALID_LINK,
                                     m_linkParams.getName());
    }
  }
  
  /**
   * Facility tag passed with every log and trace call from this driver.
   */
  public static final String FACILITY = "AQD";
  public static final String DRIVER_TYPE = "AQ";
  public static final int COMPONENT = MgwLog.AQDRIVER;
  /**
   * Trace level used for the most detailed describe and count traces.
   */
  public static final int TRACE_DEBUG_HIGH = 4;
  
  /**
   * This is an instance field set to true, so the debug traces are still filtered by the logger's
   * level checks.
   */
  private boolean DEBUG = true;
  private MgwLog m_logger;
  private boolean m_valid = false;
  private boolean m_foreignLink;
  private long m_startTime = System.currentTimeMillis();
  private AQLinkParamsNFactory m_linkParams;
  private AQOPHandleFactory m_ophFactory;
  private OPHandlePool m_ophPool;
  private AQOPHandle m_logOPHandle; // used for logging messages
  private AQOPHandle m_adminOPHandle;
  private byte[] m_adminLock;
  private Hashtable m_logDests;
  // constants
  private static final int ALTER_USERNAME = 0x01;
  private static final int ALTER_PASSWORD = 0x02;
  private static final int ALTER_DATABASE = 0x04;
  private static final int ALTER_MSGCONNS = 0x10;
  private static final int ALTER_INBOUND_LOGQ = 0x20;
  private static final int ALTER_OUTBOUND_LOGQ = 0x40;
  
  /**
   * Selectors for getLinkLogQ: any value other than INBOUND_LOGQ selects the outbound log queue.
   */
  private static final int INBOUND_LOGQ = 1;
  private static final int OUTBOUND_LOGQ = 2;
}
