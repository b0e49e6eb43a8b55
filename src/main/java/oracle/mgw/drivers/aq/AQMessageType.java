package oracle.mgw.drivers.aq;

/**
 * Maps AQ payload type names to the message type codes that select the dequeue/enqueue handlers
 * and message mappers of AQMsgConsumer and AQMsgProducer.
 */
public class AQMessageType
{
  /** RAW payload. */
  static final int RAW = 0;
  /** SYS.MGW_BASIC_MSG_T payload. */
  static final int MGW_BASIC_MSG = 1;
  /** Any other (unsupported) payload type. */
  private static final int UNSUPPORTED = -1;

  private AQMessageType()
  {}

  /**
   * Returns the message type code for a payload type name, as the queue table or transformation
   * describes it (upper case, object types qualified by their owner).
   *
   * @param typeName payload type name, e.g. "RAW" or "SYS.MGW_BASIC_MSG_T"
   * @return 0 for RAW, 1 for SYS.MGW_BASIC_MSG_T, -1 for null or any other type
   */
  public static int getTypeCode(String typeName)
  {
    if (null == typeName)
      return UNSUPPORTED;
    String name = typeName.trim();
    if (name.equalsIgnoreCase("RAW"))
      return RAW;
    if (name.equalsIgnoreCase("SYS.MGW_BASIC_MSG_T"))
      return MGW_BASIC_MSG;
    return UNSUPPORTED;
  }
}
