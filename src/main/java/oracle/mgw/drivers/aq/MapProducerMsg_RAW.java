package oracle.mgw.drivers.aq;

import java.sql.SQLException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;

/**
 * A Message is mapped to an AQ RAW type.
 *
 * <p>The AQ RAW type is used for Messages of type MgwBasicBody which only
 * specify a raw buffer value. There is no CLOB/BLOB support for this type
 * of payload.</p>
 * <p>Messages with MgwBasicBody which have a text value (ie. hasTextValue()
 * returns true) cannot be mapped to an AQ RAW payload.</p>
 * <p>Other Message types or Message content is rejected as well.</p>
 */
class MapProducerMsg_RAW extends MapProducerMsg
{
  // Maximum size for raw type payload.
  private final static int MAX_RAW_PAYLOAD_SIZE = 32767;

  /**
   * Constructor.
   */
  protected MapProducerMsg_RAW()
  {
    // no Connection needed
    super(null);
  }

  /**
   * Map Message to AQMessage.
   */
  protected AQMessage mapMessage(Message msg)
    throws MessageException, GatewayException
  {
    if (null == msg)
    {
      return null;
    }

    // This mapper creates no LOBs, so freeTempLobs() in the finally block finds nothing to free on
    // any path.
    boolean freeLobs = true;

    MgwAqMessageProps_T aqMsgProps = null;
    byte[] aqPayload = null;

    MsgBody msgBody = msg.getMsgBody();

    try
    {
      if (null == msgBody)
      {
        aqMsgProps = stdAQMessageProps(msg);
      }
      else
      {
        // must be MgwBasicBody
        if (!(msgBody instanceof MgwBasicBody))
        {
          throw MgwUtil.GatewayException(null, MsgCodes.AQ_MSGBODY_NOT_SUPPORTED,
                                       "RAW", msgBody.getClass().getName());
        }
        aqMsgProps = stdAQMessageProps(msg);
        aqPayload = iBasicBody_to_RAW(msg);
      }

      freeLobs = false;
    }
    catch (SQLException sqlE)
    {
      throw MgwUtil.GatewayException(sqlE, MsgCodes.SQL_ERR,
                                   String.valueOf(sqlE.getErrorCode()));
    }
    finally
    {
      if (freeLobs)
      {
        freeTempLobs();
      }
    }

    return new AQMessage(aqMsgProps, aqPayload);
  }

  /**
   * Convert JMS Message to AQ RAW object.
   */
  private byte[] iBasicBody_to_RAW(Message msg)
    throws MessageException, GatewayException
  {
    byte[] adt = null;
    MgwBasicBody msgBody = (MgwBasicBody) msg.getMsgBody();

    // Text is rejected with 725 before the raw value is checked, so a body holding both is never
    // mapped, even when the raw part fits.
    if (msgBody.hasTextValue())
    {
      throw MgwUtil.MessageException(msg.getMsgId(), null,
                                   725);
    }

    if (msgBody.hasRawValue())
    {
      adt = msgBody.getRawValue();
      if (null != adt)
      {
        int len = adt.length;
        // Exactly 32767 bytes is accepted, while 32768 is rejected with 726 naming the length and
        // the limit. A missing or null raw value yields a null payload.
        if (len > MAX_RAW_PAYLOAD_SIZE)
        {
          throw MgwUtil.MessageException(msg.getMsgId(), null,
                                       726,
                                       String.valueOf(len), String.valueOf(MAX_RAW_PAYLOAD_SIZE));
        }
      }
    }

    return adt;
  }

}
