package oracle.mgw.drivers.mq;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;

import java.io.IOException;
import java.util.Hashtable;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwNameValue;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.MsgCodes;

/**
 * Class implementing the capabilities to send messages into
 * IBM WebSphere MQ (formerly named IBM MQSeries). MQMsgProducer
 * receives an mgw Message, converts the Message to an mq
 * Message and then sends the mq Message to the specified queue.
 */
public class MQMsgProducer
implements MsgProducer
{
  private static boolean s_loggedEncodingError = false;

  private MgwLog m_logger;
  private String m_qName;
  private MQQueue m_queue;
  private MQOPHandle m_session;


  /**
   * Opens m_qName for output on oph's queue manager. A queue that cannot be opened surfaces as
   * GatewayException 221, and no producer is created.
   */
  protected MQMsgProducer(String qname, MQOPHandle oph, boolean isTx, Hashtable options)
  throws GatewayException
  {
    m_logger = MgwLog.getMgwLogger();
    m_qName = qname;
    m_session = oph;
    int openFlags = 0;

    // Open SEND queue.
    //   Expect options to contain message/protocol specific
    //   properties, so, check for MQ open queue options
    //   to be used in this access.
    if (options != null)
    {
      int iv = 0;  // default MQ open options
      // Only a String value is parsed. A value of any other type, or text that is not a number,
      // leaves the open options at 0.
      Object obj = options.get("MQ_OPENOPTIONS");
      if (obj != null  &&  (obj instanceof String))
      {
        try
        {
          iv = (new Integer((String)obj)).intValue();
        }
        catch (NumberFormatException nfe)
        { }
      }
      openFlags = iv;
    }
    // The output bit is always added to whatever was configured, so "32" becomes 32 | 0x10 = 48.
    openFlags = openFlags | 0x10;  // open for output

    // attempt to access server queue
    try
    {
      m_queue = m_session.getQueueManager().accessQueue(m_qName, openFlags, null, null, null);
    }
    catch (MQException mqe)
    {
      // Only a broken connection flags the session. Every other reason code is simply rethrown as
      // error 221.
      if (mqe.reasonCode == MQLink.REASON_CONNECTION_BROKEN)  // connection broken
        m_session.setUpdateFlag();
      throw MgwUtil.GatewayException(mqe, MsgCodes.QUEUE_ACCESS_ERR,
                                     "MQSeries", m_qName);
    }

    if (m_logger.isTRACE_HIGH(MgwLog.MQDRIVER))
    {
      m_logger.trace("MQD",
                     "MQMsgProducer -- created queue: "+m_qName+
                     " object: "+m_queue.toString(), MgwLog.TRACE_HIGH, MgwLog.MQDRIVER);
    }
  }


  /**
   * Close the queue associated with this producer.
   *
   * @throws  oracle.mgw.common.GatewayException
   *     Queue close failed.
   */
  protected void destroy()
  throws GatewayException
  {
    // A producer that was never opened, or was already destroyed, skips the close and just clears
    // its references.
    if (m_queue != null)
    {
      if (m_logger.isTRACE_HIGH(MgwLog.MQDRIVER))
      {
        m_logger.trace("MQD",
                       "MQMsgProducer -- closing queue: "+m_qName+
                       " object: "+m_queue.toString(), MgwLog.TRACE_HIGH, MgwLog.MQDRIVER);
      }
      try
      {
        // If close fails, the exception leaves before the references below are cleared, so the
        // producer keeps its queue and session.
        m_queue.close();
      }
      catch (MQException mqe)
      {
        if (mqe.reasonCode == MQLink.REASON_CONNECTION_BROKEN)  // connection broken
          m_session.setUpdateFlag();
        throw MgwUtil.GatewayException(mqe, MsgCodes.QUEUE_CLOSE_ERR, "MQSeries", m_qName);
      }
    }
    // set all references to null to aid garbage collection
    m_queue = null;
    m_session = null;
    m_logger = null;
  }


  /**
   * Send a message to the queue associated with this producer object
   *
   * @param msg Message to be sent
   * @returns  the MessageID assigned by the queue manager
   */
  protected MQMessageID send(Message msg)
  throws GatewayException, MessageException
  {
    if (msg == null)
      throw MgwUtil.GatewayException(null, MsgCodes.GENERIC_INTERNAL,
                                     "Internal message is null");

    // The message is fully converted before any put is attempted, so a conversion error sends
    // nothing.
    MQMessage mqMsg = toMQMsg(msg);
    MQPutMessageOptions pmo = setPutOptions(msg);
    return mqSend(mqMsg, pmo);
  }


  /**
   * Send a MQ message to the queue associated with this producer object.  Unless
   * the no-syncpoint put option is set, the message is put under syncpoint.
   *
   * @param mqMsg MQ Message to be sent
   * @param pmo MQPutMessageOptions set by the user for this message
   * @returns  the MQMessageID from the MQMD
   */
  protected MQMessageID mqSend(MQMessage mqMsg, MQPutMessageOptions pmo)
  throws GatewayException, MessageException
  {
    if (mqMsg == null)
      throw MgwUtil.GatewayException(null, MsgCodes.GENERIC_INTERNAL,
                                     "Internal MQ message is null");

    // The syncpoint bit is added to the caller's options object in place. The put stays invisible
    // on the queue until MQOPHandle.commit, and MQOPHandle.rollback discards it.
    if (pmo == null)
      pmo = new MQPutMessageOptions();

    // If the no-syncpoint option isn't set, put the message
    // under syncpoint.
    if ((pmo.options & 4) == 0)
      pmo.options = pmo.options | 2;

    MQMessageID mid;
    try
    {
      m_queue.put(mqMsg, pmo);
      mid = null;
    }
    catch (MQException mqe)
    {
      // These two reason codes are reported per message as MessageException 805, not as a
      // GatewayException.
      if (mqe.reasonCode == 2049 ||
          mqe.reasonCode == 2050)
      {
        throw MgwUtil.MessageException(null, mqe, MsgCodes.MQ_ENQUEUE_ERR,
                                       m_qName);
      }
      else if (mqe.reasonCode == MQLink.REASON_CONNECTION_BROKEN)  // connection broken
        m_session.setUpdateFlag();
      throw MgwUtil.GatewayException(mqe, MsgCodes.QUEUE_SEND_ERR, m_qName);
    }
    try
    {
      // The put fills in mqMsg.messageId. If MQMessageID rejects it, null is returned even though
      // the message was sent.
      mid = new MQMessageID(mqMsg.messageId);
    }
    catch (GatewayException mide)
    {
    }
    return mid;
  }


  private MQPutMessageOptions setPutOptions(Message msg)
  {
    // A header value replaces the default options wholesale. mqSend then adds syncpoint unless the
    // no-syncpoint bit is among them.
    MQPutMessageOptions pmo = new MQPutMessageOptions();

    MsgExtHeader hdr = msg.getExtHeader();
    if (hdr != null)
    {
      // get MQ put message option
      Integer iv = (Integer)hdr.getValueForType("MGW_MQ_putMessageOptions", MgwNameValue.INTEGER_VALUE);
      if (iv != null)
        pmo.options = iv.intValue();
    }
    return pmo;
  }


  /**
   * Order matters: setOtherHeaderInfo runs last, so MGW_MQ_* properties override the priority,
   * expiry, type and format set by toMQHdr and toMQBody.
   */
  private MQMessage toMQMsg(Message msg)
  throws MessageException, GatewayException
  {
    // Create empty mq message
    MQMessage mqMsg = new MQMessage();

    // set mq message' header information
    toMQHdr(mqMsg, msg);

    // set mq message body
    toMQBody(mqMsg, msg);

    // use message extended properties to set other header information
    setOtherHeaderInfo(mqMsg, msg.getExtHeader(), msg.getMsgHeader().getMsgId());

    return mqMsg;
  }


  private void toMQHdr(MQMessage mqMsg, Message msg)
  throws MessageException
  {
    MsgHeader hdr = msg.getMsgHeader();
    // The header is required here. toMQMsg also dereferences it again after the body is written.
    if (hdr == null)
      throw new MessageException(null, MsgCodes.GENERIC_INTERNAL,
                                 "message header is null",
                                 null);

    // priority
    int priority = 9 - hdr.getPriority();
    // Priority is inverted and clamped to 0..9. For example, 2 becomes 7, and -3 becomes 12, which
    // is clamped to 9.
    if (priority < 0) priority = 0;    
    else if (priority > 9) priority = 9;    
    mqMsg.priority = priority;

    // TTL: -1 never expires, 0 maps to the smallest expiry,
    // otherwise scaled by 10 for the MQ expiry
    long ttl = hdr.getTimeToLive();
    // -1 and 0 are special. Any other value is multiplied by 10, so 300 becomes an expiry of 3000.
    if (ttl == -1)
    {
      mqMsg.expiry = -1;
    }
    else if (ttl == 0)
    {
      mqMsg.expiry = 1;
    }
    else
    {
      long exp = ttl * 10;
      // A product above Integer.MAX_VALUE would wrap when cast, so the expiry is left at the
      // MQMessage default instead.
      if (exp <= Integer.MAX_VALUE)
        mqMsg.expiry = (int)exp;
    }

    // set persistent flag
    mqMsg.persistence = 1;

    // set mq message type (datagram)
    mqMsg.messageType = 8;
  }


  /** Get the int value for the specified hashtable and key */
  private Integer getInteger(Hashtable ht, String name)
  {
     // Each getter returns null both when the key is missing and when the value has another type.
     Integer intVal = null;
     Object obj = ht.get(name);
     if (obj != null && (obj instanceof Integer))
     {
       intVal = (Integer)obj;
     }
     return intVal;
  }

  /** Get the byte[] value for the specified hashtable and key */
  private byte[] getBytes(Hashtable ht, String name)
  {
     Object obj = ht.get(name);
     if (obj != null && (obj instanceof byte[]))
     {
       return (byte[])obj;
     }
     return null;
  }

  /** Get the String value for the specified hashtable and key */
  private String getString(Hashtable ht, String name)
  {
     Object obj = ht.get(name);
     if (obj != null && (obj instanceof String))
     {
       return (String)obj;
     }
     return null;
  }

  
  /**
   * Copies each MGW_MQ_* property that is present onto the MQ message. Absent properties leave the
   * fields as already set.
   */
  protected void setOtherHeaderInfo(MQMessage mqMsg, MsgExtHeader hdr,
                                    MessageID mid)
  throws MessageException
  {
    Integer iv;
    String strVal;
    byte[] bytes;

    // With no extended header, the values from toMQHdr and toMQBody stand.
    if (hdr == null) return;

    //// TYPE INTEGER:
    // expiry
    if ((iv = (Integer)hdr.getValueForType("MGW_MQ_expiry", MgwNameValue.INTEGER_VALUE)) != null)
      mqMsg.expiry = iv.intValue();
    // priority
    if ((iv = (Integer)hdr.getValueForType("MGW_MQ_priority", MgwNameValue.INTEGER_VALUE)) != null)
      mqMsg.priority = iv.intValue();
    // report
    if ((iv = (Integer)hdr.getValueForType("MGW_MQ_report", MgwNameValue.INTEGER_VALUE)) != null)
      mqMsg.report = iv.intValue();
    // message type
    if ((iv = (Integer)hdr.getValueForType("MGW_MQ_messageType", MgwNameValue.INTEGER_VALUE)) != null)
      mqMsg.messageType = iv.intValue();
    // feedback
    if ((iv = (Integer)hdr.getValueForType("MGW_MQ_feedback", MgwNameValue.INTEGER_VALUE)) != null)
      mqMsg.feedback = iv.intValue();
    // encoding
    if ((iv = (Integer)hdr.getValueForType("MGW_MQ_encoding", MgwNameValue.INTEGER_VALUE)) != null)
      mqMsg.encoding = iv.intValue();
    // character set
    if ((iv = (Integer)hdr.getValueForType("MGW_MQ_characterSet", MgwNameValue.INTEGER_VALUE)) != null)
      mqMsg.characterSet = iv.intValue();
    // backout count
    if ((iv = (Integer)hdr.getValueForType("MGW_MQ_backoutCount", MgwNameValue.INTEGER_VALUE)) != null)
      mqMsg.backoutCount = iv.intValue();
    // put application type
    if ((iv = (Integer)hdr.getValueForType("MGW_MQ_putApplicationType", MgwNameValue.INTEGER_VALUE)) != null)
      mqMsg.putApplicationType = iv.intValue();
    // message segmentation
    if ((iv = (Integer)hdr.getValueForType("MGW_MQ_messageSequenceNumber", MgwNameValue.INTEGER_VALUE)) != null)
      mqMsg.messageSequenceNumber = iv.intValue();
    if ((iv = (Integer)hdr.getValueForType("MGW_MQ_offset", MgwNameValue.INTEGER_VALUE)) != null)
      mqMsg.offset = iv.intValue();
    if ((iv = (Integer)hdr.getValueForType("MGW_MQ_messageFlags", MgwNameValue.INTEGER_VALUE)) != null)
      mqMsg.messageFlags = iv.intValue();
    if ((iv = (Integer)hdr.getValueForType("MGW_MQ_originalLength", MgwNameValue.INTEGER_VALUE)) != null)
      mqMsg.originalLength = iv.intValue();

    //// TYPE STRING:
    // reply-to-queue name
    if ((strVal = (String)hdr.getValueForType("MGW_MQ_replyToQueueName", MgwNameValue.TEXT_VALUE)) != null)
      mqMsg.replyToQueueName = strVal;
    // reply-to-queue manager name
    if ((strVal = (String)hdr.getValueForType("MGW_MQ_replyToQueueManagerName", MgwNameValue.TEXT_VALUE)) != null)
      mqMsg.replyToQueueManagerName = strVal;
    // format
    if ((strVal = (String)hdr.getValueForType("MGW_MQ_format", MgwNameValue.TEXT_VALUE)) != null)
      mqMsg.format = strVal;
    // user id
    if ((strVal = (String)hdr.getValueForType("MGW_MQ_userId", MgwNameValue.TEXT_VALUE)) != null)
      mqMsg.userId = strVal;
    // application id data
    if ((strVal = (String)hdr.getValueForType("MGW_MQ_applicationIdData", MgwNameValue.TEXT_VALUE)) != null)
      mqMsg.applicationIdData = strVal;
    // put application name
    if ((strVal = (String)hdr.getValueForType("MGW_MQ_putApplicationName", MgwNameValue.TEXT_VALUE)) != null)
      mqMsg.putApplicationName = strVal;
    // application origin data
    if ((strVal = (String)hdr.getValueForType("MGW_MQ_applicationOriginData", MgwNameValue.TEXT_VALUE)) != null)
      mqMsg.applicationOriginData = strVal;

    //// TYPE BYTE[]:
    // correlation id
    bytes = (byte[])hdr.getValueForType("MGW_MQ_correlationId", MgwNameValue.RAW_VALUE);
    // Null or zero-length byte values are ignored, so these IDs keep their MQMessage defaults.
    if (bytes != null && bytes.length > 0)
       mqMsg.correlationId = bytes;
    // accounting token
    bytes = (byte[])hdr.getValueForType("MGW_MQ_accountingToken", MgwNameValue.RAW_VALUE);
    if (bytes != null && bytes.length > 0)
       mqMsg.accountingToken = bytes;
    // group id
    bytes = (byte[])hdr.getValueForType("MGW_MQ_groupId", MgwNameValue.RAW_VALUE);
    if (bytes != null && bytes.length > 0)
       mqMsg.groupId = bytes;
  }


  /**
   * A null body produces an empty payload with the format left unset. Only MgwBasicBody can be
   * converted.
   */
  private void toMQBody(MQMessage mqMsg, Message msg)
  throws MessageException, GatewayException
  {
    MsgBody bdy = msg.getMsgBody();
    if (bdy == null)
      return;

    if (!(bdy instanceof MgwBasicBody))
    {
      throw MgwUtil.GatewayException(null,
                MsgCodes.MSG_TYPE_ERR,
                bdy.getClass().getName(), "MQSeries");
    }
    MgwBasicBody body = (MgwBasicBody)bdy;

    // a body with both a text value and a raw value is not supported in MQ
    if (body.hasTextValue() && body.hasRawValue())
    {
      throw MgwUtil.MessageException(msg.getMsgHeader().getMsgId(), null,
                                     233,
                                     "MQSeries");
    }
    if (body.hasTextValue())
    {
      String strBody = body.getTextValue();
      // MQ format names are 8 characters, hence the trailing padding. "MGW_Byte" also fills all 8.
      mqMsg.format = "MQSTR   ";  // MQ string format

      try
      {
        // A null text value still marks the message as a string, with an empty payload.
        if (strBody != null)
          mqMsg.writeString(strBody);
      }
      catch (IOException ioe)
      {
        throw MgwUtil.MessageException(msg.getMsgHeader().getMsgId(), ioe,
                                       226, "MQSeries", m_qName);
      }
    }
    else if (body.hasRawValue())
    {
      byte[] rawBody = body.getRawValue();
      mqMsg.format = "MGW_Byte";
      try
      {
        if (rawBody != null)
          mqMsg.write(rawBody);
      }
      catch (IOException ioe)
      {
        throw MgwUtil.MessageException(msg.getMsgHeader().getMsgId(), ioe,
                                       226, "MQSeries", m_qName);
      }
    }
  }
}
