package oracle.mgw.drivers.aq;

import java.sql.SQLException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwBasicMsg_T;
import oracle.mgw.drivers.aq.sqlj.MgwRawValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwTextValue_T;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/** Map MGW_BASIC_MSG_T to MGW message. */
class MapConsumerMsg_MgwBasicMsg extends MapConsumerMsg
{
  protected MapConsumerMsg_MgwBasicMsg()
  {}

  /**
   * A null message gives null. A payload of another type raises GatewayException 723. A null
   * payload gives an empty body and no extended header.
   */
  protected Message mapMessage(AQMessage aqMessage) throws MessageException, GatewayException
  {
    if (null == aqMessage)
      return null;

    MsgHeader msgHdr = null;
    MsgExtHeader extHdr = null;
    MsgBody msgBody = null;
    // get header properties
    MgwAqMessageProps_T aqMsgProps = aqMessage.getMessageProps();
    // get payload
    MgwBasicMsg_T aqPayload = null;
    Object payload = aqMessage.getPayload();
    if (null != payload)
    {
      if (!(payload instanceof MgwBasicMsg_T))
      {
        throw MgwUtil.GatewayException(null, MsgCodes.AQ_GENERIC_CONVERSION_ERR, "type not supported: "
              + payload.getClass().getName());
      }
      aqPayload = (MgwBasicMsg_T) payload;
    }

    try
    {
      msgHdr = adtMsgProps_to_iMsgHeader(aqMsgProps);
      // The message ID from the header is attached to any body or header mapping error.
      MessageID mid = msgHdr.getMsgId();

      if (null != aqPayload)
      {
        extHdr = adtNameValueArray_to_iMsgExtHeader(aqPayload.getHeader(), mid);
      }
      msgBody = mapBody(aqPayload, mid);
    }
    catch (SQLException sqlE)
    {
      // SQL errors are wrapped as GatewayException 243, carrying the vendor error code.
      throw MgwUtil.GatewayException(sqlE, MsgCodes.SQL_ERR, String.valueOf(sqlE.getErrorCode()));
    }

    return new Message(msgHdr, extHdr, msgBody);
  }

  /**
   * Maps the body of an MGW_BASIC_MSG_T payload to an MGW message body object of type MgwBasicBody.
   * <p>
   * Text and RAW values are each given either as a small value, which is taken as is, or as a large value (CLOB or BLOB),
   * which is read completely. Having both the small and the large value set is an error.
   * 
   * @param payload the AQ payload to be mapped; may be null
   * @param midError message id to attach to error messages
   * @return corresponding MGW message body
   */
  private MsgBody mapBody(MgwBasicMsg_T payload, MessageID midError) throws SQLException, MessageException, GatewayException
  {
    // Raw is mapped before text. A body part whose value object is null is left unset.
    String text;
    CLOB clob;
    byte[] raw;
    BLOB blob;
    MgwBasicBody msgBody = new MgwBasicBody();
    if (null != payload)
    {
      MgwTextValue_T textBody = payload.getTextBody();
      MgwRawValue_T rawBody = payload.getRawBody();

      if (null != rawBody)
      {
        raw = rawBody.getSmallValue();
        blob = rawBody.getLargeValue();
        // Small and large values are exclusive. Having both set raises error 727.
        if (null != raw && null != blob)
        {
          throw MgwUtil.MessageException(midError, null, MsgCodes.AQ_TEXTRAW_SMALL_LARGE_VALUE_SET, "SYS.MGW_RAW_VALUE_T");
        }
        // The large value is read only when the small one is absent. If both are null, the body
        // part is set to null.
        if (null == raw && null != blob)
        {
          raw = blobToBytes(blob);
        }
        msgBody.setRawValue(raw);
      }

      if (null != textBody)
      {
        text = textBody.getSmallValue();
        clob = textBody.getLargeValue();
        if (null != text && null != clob)
        {
          throw MgwUtil.MessageException(midError, null, MsgCodes.AQ_TEXTRAW_SMALL_LARGE_VALUE_SET, "SYS.MGW_TEXT_VALUE_T");
        }
        if (null == text && null != clob)
        {
          text = clobToString(clob);
        }
        msgBody.setTextValue(text);
      }
    }

    return msgBody;
  }
}
