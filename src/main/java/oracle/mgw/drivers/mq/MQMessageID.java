/*
 * Wraps an MQ message identifier as a byte array, built either from raw bytes or from a hex string
 * that MgwUtil.hexToBytes converts; a null argument to either constructor throws an IS_NULL
 * GatewayException.
 */
package oracle.mgw.drivers.mq;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgCodes;

public class MQMessageID implements MessageID
{
  byte[] m_mid;
  
  MQMessageID(byte[] mid) throws GatewayException
  { 
    if (mid == null)
    {
      String err = MgwLog.getMgwLogger().getMsg(MsgCodes.IS_NULL, "messageId");
      throw new GatewayException(MsgCodes.IS_NULL,err);
    }
    m_mid = mid;
  }

  MQMessageID(String mid) throws GatewayException
  {
    if (mid == null)
    {
      String err = MgwLog.getMgwLogger().getMsg(MsgCodes.IS_NULL, "messageId");
      throw new GatewayException(MsgCodes.IS_NULL, err);
    }
    m_mid = MgwUtil.hexToBytes(mid);
  }

  public byte[] getIDAsBytes()
  {
    // Returns the stored array itself, so a caller that changes it changes this identifier.
    return m_mid;
  }

  public String getIDAsString()
  { 
    return MgwUtil.bytesToHex(m_mid); 
  }

  /**
   * Equality and hashCode both use the hex form, so two instances holding different arrays with
   * the same contents are equal and hash alike.
   */
  public boolean equals(Object mid)
  {
    if (mid == null || !(mid instanceof MQMessageID))
      return false;

    return (this.getIDAsString().equals(((MQMessageID) mid).getIDAsString()));
  }

  public int hashCode()
  {
    return getIDAsString().hashCode();
  }

  public String toString()
  {
    return getIDAsString();
  }
}
