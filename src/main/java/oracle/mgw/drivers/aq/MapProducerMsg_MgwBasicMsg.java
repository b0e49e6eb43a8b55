/*
 * Maps a gateway message with a basic body into an MGW_BASIC_MSG_T payload plus standard AQ
 * properties. mapMessage checks the body type and builds properties through the parent, then
 * converts the extension header and the raw and text parts. Large parts go into temporary LOBs
 * that the parent keeps until freeTempLobs is called. remapPayloadUseLOB can later move a small
 * text body of an already mapped message into a CLOB.
 */
package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwBasicMsg_T;
import oracle.mgw.drivers.aq.sqlj.MgwTextValue_T;

/**
 * A Message is mapped to an MGW_BASIC_MSG_T instance.
 *
 * <p>This class overrides the null-op <code>remapPayloadUseLOB()</code>
 * of the parent to move a small text body into a CLOB.</p>
 */
class MapProducerMsg_MgwBasicMsg extends MapProducerMsg
{
  /**
   * Constructor.
   */
  protected MapProducerMsg_MgwBasicMsg(Connection connection)
  {
    super(connection);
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

    // Stays true until every step succeeds, so the finally block frees temporary LOBs from a
    // failed mapping; on success they stay listed for the caller to free.
    boolean freeLobs = true;

    MgwAqMessageProps_T aqMsgProps = null;
    MgwBasicMsg_T aqPayload = null;

    MsgBody msgBody = msg.getMsgBody();

    try
    {
      // A message without a body still gets properties from its header, and its payload is null.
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
                                       "SYS.MGW_BASIC_MSG_T", msgBody.getClass().getName());
        }
        aqMsgProps = stdAQMessageProps(msg);
        aqPayload = iBasicBody_to_MgwBasicMsg(msg);
      }

      freeLobs = false;
    }
    catch (SQLException sqlE)
    {
      // SQL errors from building properties or LOBs are rethrown as gateway errors carrying the
      // vendor error code.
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
   * Convert JMS Message to AQ MgwBasicMsg_T object.
   */
  private MgwBasicMsg_T iBasicBody_to_MgwBasicMsg(Message msg)
    throws SQLException, MessageException, GatewayException
  {
    MgwBasicMsg_T adt = null;
    MsgExtHeader extHdr = msg.getExtHeader();
    MgwBasicBody msgBody = (MgwBasicBody) msg.getMsgBody();
    MessageID msgId = msg.getMsgId();

    // Neither an extension header nor a body means no payload object at all.
    if (null == extHdr && null == msgBody)
    {
      return null;
    }

    adt = new MgwBasicMsg_T();

    if (null != extHdr)
    {
      adt.setHeader(iExtHdr_to_adtNameValueArray(extHdr, msgId));
    }

    if (null != msgBody)
    {
      if (msgBody.hasRawValue())
      {
        byte[] rawValue = msgBody.getRawValue();
        if (null != rawValue)
        {
          // With alwaysLarge false the parent chooses storage by size: a 3000-byte value exceeds
          // 2000 and goes into a temporary BLOB, while a 100-byte value stays inline.
          adt.setRawBody(toMgwRawValue_T(rawValue, false));
        }
      }

      if (msgBody.hasTextValue())
      {
        String textValue = msgBody.getTextValue();
        if (null != textValue)
        {
          // Text longer than the small-text limit (4000 by default, or a lower system-property
          // value) goes into a temporary CLOB.
          adt.setTextBody(toMgwTextValue_T(textValue, false));
        }
      }
    }

    return adt;
  }

  /**
   * Remap Payload of AQMessage to use LOB.
   */
  protected boolean remapPayloadUseLOB(AQMessage aqmsg)
    throws GatewayException
  {
    boolean changed = false;

    if (null == aqmsg)
    {
      return false;
    }

    try
    {
      MgwBasicMsg_T payload = (MgwBasicMsg_T) aqmsg.getPayload();
      if (null != payload)
      {
        MgwTextValue_T textBody = payload.getTextBody();
        if (null != textBody)
        {
          // Only a text body still held inline is moved; a CLOB body, or a raw body, leaves the
          // payload unchanged and the result false.
          if (null == textBody.getLargeValue())
          {
            String text = textBody.getSmallValue();
            if (null != text)
            {
              // Forcing large storage creates a new CLOB, registered for later freeing like those
              // made in mapMessage.
              payload.setTextBody(toMgwTextValue_T(text, true));
              changed = true;
            }
          }
        }
      }
    }
    catch (SQLException sqlE)
    {
      throw MgwUtil.GatewayException(sqlE, MsgCodes.SQL_ERR,
                                   String.valueOf(sqlE.getErrorCode()));
    }

    return changed;
  }
}
