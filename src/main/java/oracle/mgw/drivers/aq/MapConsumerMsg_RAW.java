/*
 * Converts a dequeued AQ message whose payload is a byte array into a gateway message. The
 * properties are mapped to the header through the base class, and the bytes become a basic body.
 * No extension header is produced, and a payload of any other type is rejected.
 */
package oracle.mgw.drivers.aq;

import java.sql.SQLException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;

/** Map RAW message to MGW message. */
class MapConsumerMsg_RAW extends MapConsumerMsg
{
  protected MapConsumerMsg_RAW()
  {}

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
    byte[] aqPayload = null;
    Object payload = aqMessage.getPayload();
    // A null payload skips the type check, and the body is then built from null bytes.
    if (null != payload)
    {
      if (!(payload instanceof byte[]))
      {
        throw MgwUtil.GatewayException(null, MsgCodes.AQ_GENERIC_CONVERSION_ERR, "type not supported: "
              + payload.getClass().getName());
      }
      aqPayload = (byte[]) payload;
    }

    try
    {
      msgHdr = adtMsgProps_to_iMsgHeader(aqMsgProps);
      // A RAW payload has no name-value array, so the extension header stays null.
      extHdr = null;
      msgBody = new MgwBasicBody(aqPayload);
    }
    catch (SQLException sqlE)
    {
      // A SQL error raised while reading the properties is rethrown as a gateway error that
      // carries the SQL error code.
      throw MgwUtil.GatewayException(sqlE, MsgCodes.SQL_ERR, String.valueOf(sqlE.getErrorCode()));
    }

    return new Message(msgHdr, extHdr, msgBody);
  }
}
