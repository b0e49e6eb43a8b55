/*
 * Reads messages from one MQ queue opened through an MQOPHandle's queue manager and turns them
 * into gateway Message objects. The constructor opens the queue for browse or shared input;
 * receive calls mqReceive, which loops on get with a bounded wait, then mqToMgw, which builds the
 * header from MQ descriptor fields, copies the other descriptor fields into an extended header and
 * fills a text or raw body. Browsing keeps a first/next cursor that resetBrowser rewinds. MQ calls
 * failing with a broken connection flag the session for update before the error is rethrown.
 */
package oracle.mgw.drivers.mq;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMD;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;

import java.io.EOFException;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.MsgCodes;

/**
 * Implementation of MsgConsumer interface for non-JMS MQ wrapper
 */

public class MQMsgConsumer implements MsgConsumer
{
  public static final String CORR_ID_CHAR_SET = "iso-8859-1";
  protected static final int NO_BLOCK = 0;

  /**
   * Upper bound in milliseconds on a single blocking get; longer or infinite timeouts are served
   * by repeated gets of at most this length.
   */
  private final int WAIT_INTERVAL = 10000; // 10 seconds

  private MgwLog m_logger;
  private String m_qName;
  private MQQueue m_queue;
  private MQOPHandle m_session;
  /**
   * m_firstBrowse starts true so the first browse get starts at the head of the queue; later gets
   * move on from there.
   */
  private boolean m_isBrowser = false;
  private boolean m_firstBrowse = true;
  private boolean m_isTx; 
  
  protected MQMsgConsumer(String qname, MQOPHandle oph, boolean isBrowser, 
                          boolean isTx, Hashtable options) throws GatewayException
  {
    m_logger = MgwLog.getMgwLogger();
    m_isBrowser = isBrowser;
    m_isTx = isTx; 
    m_qName = qname;
    m_session = oph;
       
    // Open flags start from the MQ_OPENOPTIONS option when it is a String holding an integer; a
    // missing, non-String or unparsable value leaves 0, and the browse or input bit is then OR-ed
    // on top.
    int openFlags = 0;
    if (options != null)
    {
      int iv = 0;
      Object obj = options.get("MQ_OPENOPTIONS");
      if (obj != null && obj instanceof String)
      {
        try 
        { 
          iv = (new Integer((String) obj)).intValue();
        }
        catch (NumberFormatException nfe) { /* invalid property, use default */ }
      }
      openFlags = iv;
    }
    if (m_isBrowser)
      openFlags = openFlags | 8;     // browse
    else
      openFlags = openFlags | 2;     // input shared
    // The 0x20 bit is added in both modes, whatever the configured options hold.
    openFlags = openFlags | 0x20;  
    
    try
    {   
      m_queue = m_session.getQueueManager().accessQueue(m_qName, openFlags, null, null, null);
    }
    catch (MQException mqe)
    {
      // connection broken: flag the session for update
      if (mqe.reasonCode == MQLink.REASON_CONNECTION_BROKEN)
        m_session.setUpdateFlag();
      throw MgwUtil.GatewayException(mqe, MsgCodes.QUEUE_ACCESS_ERR, "MQSeries", m_qName);
    }
    if (m_logger.isTRACE_HIGH(MgwLog.MQDRIVER))
     m_logger.trace("MQD", "MQMsgConsumer -- created queue: " + m_qName +
                    " object: " + m_queue.toString(), MgwLog.TRACE_HIGH, MgwLog.MQDRIVER); 
  }

  protected void destroy() throws GatewayException
  {
    if (m_logger.isTRACE_HIGH(MgwLog.MQDRIVER))
      m_logger.trace("MQD", "MQMsgConsumer -- closing queue: " + m_qName +
                    " object: " + m_queue.toString(), MgwLog.TRACE_HIGH, MgwLog.MQDRIVER);
    if (m_queue != null)
    {
      try { m_queue.close(); }
      catch (MQException mqe)
      {
        // connection broken: flag the session for update
        if (mqe.reasonCode == MQLink.REASON_CONNECTION_BROKEN)
          m_session.setUpdateFlag();
        throw MgwUtil.GatewayException(mqe, MsgCodes.QUEUE_CLOSE_ERR, "MQSeries", m_qName);
      }
    }
    // References are cleared only after a successful close; if close throws, they stay set.
    m_queue = null;
    m_session = null;
    m_logger = null;
  }

  /**
   * Returns the next message for this consumer
   * 
   * @param timeout -- normal meaning; 0 for no block, -1 for forever, n for n ms
   */
  protected Message receive(long timeout, MQMessageID msgID) throws GatewayException, MessageException
  {
    Message msg = null;
    
    // A null from mqReceive means no message arrived within the timeout, and receive then returns
    // null; otherwise conversion can still throw MessageException for unreadable content.
    MQMessage mqMsg = mqReceive(timeout, msgID);
    if (mqMsg != null)
      msg = mqToMgw(mqMsg);

    return msg;
  }
  
  protected Message receive(long timeout) throws GatewayException, MessageException
  {
    // Without a message id the get takes the next available message rather than matching one.
    return receive(timeout, null);
  }

  /**
   * Formats the message proper for getting from an exception queue. Currently
   * sets the expiry to -1 -- representing infinity. 
   */
  protected void convertForExceptionQueue(MQMessage msg)
  {
    // -1 is the expiry value that mqToMgw keeps as an expiration of -1 instead of dividing it by
    // 10.
    msg.expiry = -1; // no more timeouts on the message
  }

  /**
   * Returns the next message on the queue
   * 
   * @param timeout (in milliseconds)
   */
  protected MQMessage mqReceive(long timeout, MQMessageID msgID) throws GatewayException
  {
    MQMessage mqMsg;
    // toEnd is the absolute deadline, computed only for positive timeouts; for 0 and negative
    // values it stays 0 and is never read.
    long toEnd = 0;

    if (timeout > 0)
      toEnd = System.currentTimeMillis() + timeout;
    
    while (true)
    {
      // Options and message are rebuilt on each pass, so every retry starts from default options
      // plus the bits set below.
      MQGetMessageOptions gmo = new MQGetMessageOptions();
      mqMsg = new MQMessage();
      
      if (msgID != null)
        mqMsg.messageId = msgID.getIDAsBytes();

      if (timeout == NO_BLOCK)
        gmo.options = gmo.options|0;    // no wait
      else
      { // get the message in ever WAIT_INTERVAL waiting period
        gmo.options = gmo.options|1;    // wait
        // Example: timeout 3000 waits 3000 ms in one get; timeout 25000 or -1 waits 10000 ms per
        // get, and the loop covers the rest.
        if (timeout >= 0 && timeout <= WAIT_INTERVAL)
          gmo.waitInterval = (int) timeout;
        else
          gmo.waitInterval = WAIT_INTERVAL;
      }
      if (m_isBrowser)
      {
        // The flag is cleared while the options are built, before the get runs, so a retry after
        // an empty get also uses browse next; only resetBrowser sets it back.
        if (m_firstBrowse)
        {
          gmo.options = gmo.options|0x10;   // browse first
          m_firstBrowse = false;
        }
        else
          gmo.options = gmo.options|0x20;   // browse next
      }
      else if (m_isTx)
      {
        gmo.options = gmo.options&~4; // turn off NO_SYNCPOINT
        gmo.options = gmo.options|2;  // turn on SYNCPOINT
      }
      else
      {
        gmo.options = gmo.options|4;  // no syncpoint
      }
      gmo.options |= 0x4000;  // convert message data
      try 
      {
        if (m_queue != null) 
          m_queue.get(mqMsg, gmo); 
        break;
      }
      catch (MQException mqe)
      {
        // no message available
        if (mqe.reasonCode == 2033)
        {
          // With timeout 0 an empty queue returns null at once.
          if (timeout == NO_BLOCK)
            return null;
          
          // adjust the timeout for this invocation
          if (timeout > 0)
          {
            // Example: timeout 25000, and the first get comes back empty after 10000 ms, leaving
            // 15000; another empty 10000 ms get leaves 5000, which the next pass uses as its
            // waitInterval; at 0 or below the method returns null. A negative timeout skips this
            // and retries forever.
            timeout = toEnd - System.currentTimeMillis();
            if (timeout <= 0)
              return null;
          }
          // else forever

          Thread.currentThread().yield(); 
          continue;
        }
        
        // This warning is accepted only for a message with a blank format, which is then returned
        // as received; any other MQ error, or this warning on a message with a format, is
        // rethrown.
        if (mqe.completionCode == 1 && 
            mqe.reasonCode == 2110 &&
            mqMsg.format.equals("        "))
        { // ignore the warning, this is a raw message
          break;
        }
        else
        {
          if (mqe.reasonCode == MQLink.REASON_CONNECTION_BROKEN)
            m_session.setUpdateFlag();
          throw MgwUtil.GatewayException(mqe, MsgCodes.QUEUE_RECV_ERR, m_qName);
        }
      }
    }
    
    return mqMsg;
  }

  protected Message mqToMgw(MQMessage mqMsg) throws MessageException
  {
    Message msg = null;
    MsgHeader header = null;
    MgwBasicBody body = null;
    MQMessageID mid = null;
    MQMessageID correlID = null;

    if (mqMsg == null)
      return null;
    
    try
    {
      // A null id in the descriptor makes the MQMessageID constructor throw, which surfaces here
      // as a MessageException.
      mid = new MQMessageID(mqMsg.messageId);
      correlID = new MQMessageID(mqMsg.correlationId);
    }
    catch (GatewayException mide)
    { throw new MessageException(mid, mide.getCode(), mide.getReason(), mide); }

    int expiration;
    // Example: expiry 605 gives 60; -1 is kept, since -1 / 10 would yield 0.
    if (mqMsg.expiry == -1)
      expiration = -1;
    else
      expiration = mqMsg.expiry / 10;

    boolean deliveryMode;
    // Persistence 1 maps to a true delivery mode, every other value to false.
    if (mqMsg.persistence == 1)
      deliveryMode = true;
    else
      deliveryMode = false;
    
    // Priority is inverted: MQ priority 9 becomes 9 - 9 = 0, and 0 becomes 9.
    header = new MsgHeader(mid, 9 - mqMsg.priority, expiration, null, 0, null, null,
                           null, deliveryMode, 0L);
    
    MsgExtHeader properties = getOtherHeaderInfo(mqMsg);
    
    body = new MgwBasicBody();
    try
    {
      // Only the padded MQSTR format is read as text; any other format, including blank, becomes a
      // raw byte body.
      if (mqMsg.format.equals("MQSTR   "))
      { 
        String str = null;
        int bpc = 1;
        int msgLength = mqMsg.getMessageLength();
        if (msgLength > 0)
        {
          // Example: a 10-byte body is first read as 10 characters; if that hits end of data it is
          // read as 5 characters, and a second EOFException is rethrown as a MessageException. An
          // empty body leaves str null.
          while (true) // tried with one, then two bytes per character
          {
            try
            {
              str = mqMsg.readString(msgLength / bpc);
              break;
            }
            catch (EOFException eofe)
            { // most likely because of unicode when bpc should be 2
              bpc++;
              if (bpc > 2) // Must be no bpc of 1 or 2
                throw MgwUtil.MessageException(mid, eofe, MsgCodes.MSG_READ_ERR, "MQSeries", m_qName);
            }
          } // end while
        }
        body.setTextValue(str);
      }
      else
      {
        // note that this treats all other formats (CICS, IMS, etc..) as binary
        
        byte[] msgBytes = null;
        // A zero-length body leaves msgBytes null rather than an empty array.
        int msgLen = mqMsg.getMessageLength();
        if (msgLen > 0)
        {
          msgBytes = new byte[msgLen];
          mqMsg.readFully(msgBytes);
        }
        
        body.setRawValue(msgBytes);
      }
    }
    catch (IOException ioe)
    {
      throw MgwUtil.MessageException(mid, ioe, MsgCodes.NATIVE_MSG_ERR,
                                     "MQSeries");
    }
    
    msg = new Message(header, properties, body);

    return msg;
  }
  
  protected static MsgExtHeader getOtherHeaderInfo(MQMessage mqMsg)
  {
    // Capacity 26 matches the 25 fields always copied plus putDateTime, which is added only when
    // set.
    MsgExtHeader ht = new MsgExtHeader(26);

    ht.putMgwNameValue("MGW_MQ_messageId", mqMsg.messageId);
    ht.putMgwNameValue("MGW_MQ_correlationId", mqMsg.correlationId);
    ht.putMgwNameValue("MGW_MQ_expiry", new Integer(mqMsg.expiry));
    ht.putMgwNameValue("MGW_MQ_persistence", new Integer(mqMsg.persistence));
    ht.putMgwNameValue("MGW_MQ_priority", new Integer(mqMsg.priority));
    ht.putMgwNameValue("MGW_MQ_report", new Integer(mqMsg.report));
    ht.putMgwNameValue("MGW_MQ_messageType", new Integer(mqMsg.messageType));
    ht.putMgwNameValue("MGW_MQ_feedback", new Integer(mqMsg.feedback));
    ht.putMgwNameValue("MGW_MQ_encoding", new Integer(mqMsg.encoding));
    ht.putMgwNameValue("MGW_MQ_characterSet", new Integer(mqMsg.characterSet));
    ht.putMgwNameValue("MGW_MQ_backoutCount", new Integer(mqMsg.backoutCount));
    ht.putMgwNameValue("MGW_MQ_putApplicationType", new Integer(mqMsg.putApplicationType));
    ht.putMgwNameValue("MGW_MQ_messageSequenceNumber", new Integer(mqMsg.messageSequenceNumber));
    ht.putMgwNameValue("MGW_MQ_offset", new Integer(mqMsg.offset));
    ht.putMgwNameValue("MGW_MQ_messageFlags", new Integer(mqMsg.messageFlags));
    ht.putMgwNameValue("MGW_MQ_originalLength", new Integer(mqMsg.originalLength));
    ht.putMgwNameValue("MGW_MQ_replyToQueueName", mqMsg.replyToQueueName);
    ht.putMgwNameValue("MGW_MQ_replyToQueueManagerName", mqMsg.replyToQueueManagerName);
    ht.putMgwNameValue("MGW_MQ_format", mqMsg.format);
    ht.putMgwNameValue("MGW_MQ_userId", mqMsg.userId);
    ht.putMgwNameValue("MGW_MQ_applicationIdData", mqMsg.applicationIdData);
    ht.putMgwNameValue("MGW_MQ_putApplicationName", mqMsg.putApplicationName);
    ht.putMgwNameValue("MGW_MQ_applicationOriginData", mqMsg.applicationOriginData);
    ht.putMgwNameValue("MGW_MQ_accountingToken", mqMsg.accountingToken);
    ht.putMgwNameValue("MGW_MQ_groupId", mqMsg.groupId);
    // The calendar is stored as a Timestamp built from its millisecond value.
    GregorianCalendar gc = mqMsg.putDateTime; 
    if (gc != null)
      ht.putMgwNameValue("MGW_MQ_putDateTime", new Timestamp(gc.getTime().getTime()));
    return ht;
  }

  /** Returns the session that this consumer is using */
  protected MQOPHandle getSession()
  {
    return m_session;
  }
  
  protected int getMsgCount() throws GatewayException
  {
    // Stays 0 when the queue has already been closed by destroy.
    int count = 0;

    try 
    { 
      if (m_queue != null)
        count = m_queue.getCurrentDepth();
    }
    catch (MQException me) 
    {
      if (me.reasonCode == MQLink.REASON_CONNECTION_BROKEN)
        m_session.setUpdateFlag();
      throw MgwUtil.GatewayException(me, MsgCodes.MSG_COUNT_ERR, m_qName);
    }
    return count;
  }

  protected void resetBrowser()
  {
    // The next browse get starts again from the head of the queue.
    m_firstBrowse = true;
  }

}
