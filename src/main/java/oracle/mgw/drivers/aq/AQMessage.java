package oracle.mgw.drivers.aq;

import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;

/**
 * An AQ message as the AQ driver moves it: the message properties and the payload.
 * <p>
 * The payload is a <code>byte[]</code> for RAW queues and a <code>MgwBasicMsg_T</code> for
 * SYS.MGW_BASIC_MSG_T queues; it may be null. The payload object is kept by reference, so a mapper
 * that changes it in place (e.g. moves the text body into a CLOB) changes this message as well.
 */
public class AQMessage
{
  private MgwAqMessageProps_T m_msgProps;
  private Object m_payload;

  /**
   * @param msgProps AQ message properties
   * @param payload message payload (byte[] or MgwBasicMsg_T), may be null
   */
  public AQMessage(MgwAqMessageProps_T msgProps, Object payload)
  {
    m_msgProps = msgProps;
    m_payload = payload;
  }

  /** Returns the AQ message properties. */
  public MgwAqMessageProps_T getMessageProps()
  {
    return m_msgProps;
  }

  /** Returns the payload: byte[] for RAW, MgwBasicMsg_T for SYS.MGW_BASIC_MSG_T, or null. */
  public Object getPayload()
  {
    return m_payload;
  }
}
