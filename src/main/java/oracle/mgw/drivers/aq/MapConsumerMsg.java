package oracle.mgw.drivers.aq;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwNameValue;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValueArray_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValue_T;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Base class for AQ message mapper. Instances of subclasses do the mapping from AQ to MGW messages. Specific subclasses are
 * used for AQ's user-defined message types.
 */
abstract class MapConsumerMsg
{
  protected static final String FACILITY = "AQD:MapConsumerMsg";
  protected static final boolean DEBUG = true;

  /**
   * Maps one AQ message of the subclass's payload type to an MGW message.
   */
  protected abstract Message mapMessage(AQMessage aqMsg) throws MessageException, GatewayException;

  /**
   * Map AQ message properties to MGW message header properties.
   * 
   * @param aqMsgProps the AQ message properties to map
   * @return MGW message header
   */
  protected MsgHeader adtMsgProps_to_iMsgHeader(MgwAqMessageProps_T aqMsgProps) throws SQLException, GatewayException
  {
    if (null == aqMsgProps)
      return null;
    // The time to live is computed from the same properties, using the dequeue time. It does not
    // come from the expiration alone.
    return new MsgHeader(toMessageID(aqMsgProps.getMessageId()), aqMsgProps.getPriority().intValue(),
          aqMsgProps.getExpiration().intValue(), aqMsgProps.getCorrelation(), aqMsgProps.getDelay().intValue(),
          aqMsgProps.getExceptionQueue(), aqMsgProps.getEnqueueTime(), 
          toMessageID(aqMsgProps.getOriginalMsgid()), true, calcTimeToLive(aqMsgProps));
  }

  /** Convert message ID bytes to AQ message ID; return null if argument is null. */
  protected MessageID toMessageID(byte[] msgid) throws GatewayException
  {
    if (null == msgid)
      return null;
    return new AQMessageID(msgid);
  }

  /**
   * Calculate the message's time to live.
   * <p>
   * The dequeue time stamp is evaluated to check for: - expired message: return value 0 - message still in DELAY state:
   * return value expiration - message currently ready: return actual remaining time to live.
   * 
   * @param aqMsgProps the AQ message properties to map
   * @return Time to live in seconds; will be -1 for messages with unlimited expiration time and when it can't be
   *         calculated, 0 for expired messages.
   */
  protected long calcTimeToLive(MgwAqMessageProps_T aqMsgProps) throws SQLException
  {
    // Worked example: expiration 60 s, delay 10 s. Dequeued 5 s after enqueue, it is still
    // delayed, giving 60. At 25 s it has aged 15 s, giving 45. At 100 s it gives max(0, 60 - 90) =
    // 0.
    long timeToLive = -1L;
    long expiration = aqMsgProps.getExpiration().longValue();
    // Any negative expiration means the message never expires.
    if (-1L == expiration || expiration < 0L)
    {
      // not an expiring message
      timeToLive = -1L;
    }
    else
    {
      Timestamp enqTime = aqMsgProps.getEnqueueTime();
      Timestamp deqTime = aqMsgProps.getDequeueTime();
      if (null == enqTime || null == deqTime)
      {
        // time stamps not available
        timeToLive = -1L;
      }
      else
      {
        long enqAt = enqTime.getTime();
        long deqAt = deqTime.getTime();
        if (deqAt < enqAt)
        {
          // can't calculate from invalid time stamps
          timeToLive = -1L;
        }
        else
        {
          long delay = aqMsgProps.getDelay().longValue();
          // A negative delay is treated as no delay.
          if (0L == delay || delay < 0L)
          {
            delay = 0L;
          }
          // Calculate time the message has been enqueued
          // Subtract fix delay (-> time the message is aged)
          timeToLive = (deqAt - enqAt) / 1000L;
          if (timeToLive <= delay)
          {
            // message still delayed
            timeToLive = expiration;
          }
          else
          {
            // message expiration time reduced by time aged
            timeToLive = Math.max(0L, expiration - (timeToLive - delay));
          }
        }
      }
    }
    return timeToLive;
  }

  /**
   * Reads the whole LOB in one call. LOB offsets are 1-based. A null LOB gives null.
   */
  protected byte[] blobToBytes(BLOB blob) throws SQLException
  {
    byte[] bytes = null;
    if (null != blob)
    {
      blob.open(BLOB.MODE_READONLY);
      try { bytes = blob.getBytes(1L, (int)blob.length()); }
      finally { blob.close(); }
    }
    return bytes;
  }

  protected String clobToString(CLOB clob) throws SQLException
  {
    String str = null;
    if (null != clob)
    {
      clob.open(BLOB.MODE_READONLY);
      try { str = clob.getSubString(1L, (int)clob.length()); }
      finally { clob.close(); }
    }
    return str;
  }

  /**
   * Map AQ header array to MGW header.
   * 
   * @param adtNVA array of AQ name-values
   * @param midError message id to attach to error messages
   * @return MGW header map
   * @exception SQLException / MessageException
   */
  protected MsgExtHeader adtNameValueArray_to_iMsgExtHeader(MgwNameValueArray_T adtNVA, MessageID midError)
        throws SQLException, MessageException
  {
    MsgExtHeader extHdr = null;

    // A null array and an empty array both give a null header, never an empty one.
    if (null == adtNVA)
      return null;

    int count = adtNVA.length();
    if (0 == count)
      return null;

    extHdr = new MsgExtHeader();
    MgwNameValue_T adtNV = null;
    MgwNameValue mgwNV = null;
    for (int idx = 0; idx < count; idx++)
    {
      adtNV = adtNVA.getElement(idx);
      mgwNV = adtNameValue_to_iNameValue(adtNV, midError);
      extHdr.putMgwNameValue(mgwNV);
    }

    return extHdr;
  }

  /**
   * Map AQ header name-value to MGW name-value.
   * 
   * @param adtNV AQ name-value
   * @param midError message id to attach to error messages
   * @return MGW name-value
   * @exception SQLException / MessageException
   */
  protected MgwNameValue adtNameValue_to_iNameValue(MgwNameValue_T adtNV, MessageID midError) throws SQLException,
        MessageException
  {
    String name = adtNV.getName();
    // Name and type are mandatory. Type codes outside 1..10 raise error 730.
    if (null == name)
    {
      // name is mandatory
      throw MgwUtil.MessageException(midError, null, MsgCodes.AQ_NAMEVAL_NO_NAME, "SYS.MGW_NAME_VALUE_T");
    }

    Integer adtType = adtNV.getType();
    if (null == adtType)
    {
      // value type is mandatory
      throw MgwUtil.MessageException(midError, null, MsgCodes.AQ_NAMEVAL_NO_VALUETYPE, "SYS.MGW_NAME_VALUE_T");
    }

    Object mgwValue = null;
    int mgwType = 0;
    Integer intObj;
    BigDecimal bigDec;
    // Each AQ type code maps to the same MGW type code. A null value of a known type is allowed.
    switch (adtType.intValue())
    {
      case MgwConstants.TEXT_VALUE:
        mgwValue = adtNV.getTextValue();
        mgwType = MgwConstants.TEXT_VALUE;
      break;
      case MgwConstants.RAW_VALUE:
        mgwValue = adtNV.getRawValue();
        mgwType = MgwConstants.RAW_VALUE;
      break;
      case MgwConstants.BOOLEAN_VALUE:
        intObj = adtNV.getIntegerValue();
        if (null != intObj)
        {
          // Any nonzero integer maps to true.
          mgwValue = new Boolean(0 != intObj.intValue());
        }
        mgwType = MgwConstants.BOOLEAN_VALUE;
      break;
      case MgwConstants.BYTE_VALUE:
        intObj = adtNV.getIntegerValue();
        if (null != intObj)
        {
          // Keeps only the low 8 bits, sign-extended, e.g. 200 becomes -56.
          mgwValue = new Byte(intObj.byteValue());
        }
        mgwType = MgwConstants.BYTE_VALUE;
      break;
      case MgwConstants.SHORT_VALUE:
        intObj = adtNV.getIntegerValue();
        if (null != intObj)
        {
          // Keeps only the low 16 bits.
          mgwValue = new Short(intObj.shortValue());
        }
        mgwType = MgwConstants.SHORT_VALUE;
      break;
      case MgwConstants.INTEGER_VALUE:
        mgwValue = adtNV.getIntegerValue();
        mgwType = MgwConstants.INTEGER_VALUE;
      break;
      case MgwConstants.LONG_VALUE:
        bigDec = adtNV.getNumberValue();
        if (null != bigDec)
        {
          // Any fractional part is truncated.
          mgwValue = new Long(bigDec.longValue());
        }
        mgwType = MgwConstants.LONG_VALUE;
      break;
      case MgwConstants.FLOAT_VALUE:
        bigDec = adtNV.getNumberValue();
        if (null != bigDec)
        {
          mgwValue = new Float(bigDec.floatValue());
        }
        mgwType = MgwConstants.FLOAT_VALUE;
      break;
      case MgwConstants.DOUBLE_VALUE:
        bigDec = adtNV.getNumberValue();
        if (null != bigDec)
        {
          mgwValue = new Double(bigDec.doubleValue());
        }
        mgwType = MgwConstants.DOUBLE_VALUE;
      break;
      case MgwConstants.DATE_VALUE:
        mgwValue = adtNV.getDateValue();
        mgwType = MgwConstants.DATE_VALUE;
      break;
      default:
        throw MgwUtil.MessageException(midError, null, MsgCodes.AQ_NAMEVAL_INVALID_VALUETYPE, String.valueOf(adtType), "SYS.MGW_NAME_VALUE_T");
    }
    // A null value still produces a typed entry, so the name and type survive.
    if (null == mgwValue)
    { return new MgwNameValue(name, mgwType); }
    else
    { return new MgwNameValue(name, mgwValue); }
  }
}
