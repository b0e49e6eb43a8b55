package oracle.mgw.drivers.aq;

/**
 * Properties of a QUEUE TABLE.
 */
public class QTableData
{
  /**
   * The constructor stores these values as given, with no null or range checks, and the getters
   * return them unchanged.
   */
  String m_tableName;
  String m_schema;
  int m_payloadType;
  String m_payloadObjectType;
  boolean m_multipleConsumers;
  boolean m_txMsgGrouping;
  String m_sortOrder;
  String m_compatible;

  /**
   * Constructor.
   */
  QTableData(String tableName, String schema, int payloadType, String payloadObjectType,
             boolean multipleConsumers, boolean txMsgGrouping,
             String sortOrder, String compatible)
  {
    m_tableName = tableName;
    m_schema = schema;
    m_payloadType = payloadType;
    m_payloadObjectType = payloadObjectType;
    m_multipleConsumers = multipleConsumers;
    m_txMsgGrouping = txMsgGrouping;
    m_sortOrder = sortOrder;
    m_compatible = compatible;
  }

  /**
   * Return full (qualified) name of the QUEUE TABLE.
   */
  public String getFullName()
  {
    // Joins schema and table with a dot, so schema APP and table ORDERS_QT give "APP.ORDERS_QT". A
    // null part is appended as the text "null".
    return new StringBuffer(100).append(m_schema).append(".").append(m_tableName).toString();
  }

  /**
   *  Return the name of the QUEUE TABLE.
   */
  public String getTableName()
  {
    return m_tableName;
  }

  /**
   *  Return schema of the QUEUE TABLE.
   */
  public String getSchema()
  {
    return m_schema;
  }

  /**
   * Return payload type of the QUEUE TABLE.
   */
  public int getPayloadType()
  {
    return m_payloadType;
  }

  /**
   * Return type name for Object Type payload.
   */
  public String getPayloadObjectType()
  {
    return m_payloadObjectType;
  }

  /**
   * Return TRUE if this QUEUE TABLE is for the RAW Type.
   */
  public boolean isRawPayload()
  {
    // payload type 1 is RAW
    return (1 == m_payloadType);
  }

  /**
   * Return TRUE if this QUEUE TABLE uses multiple consumers.
   */
  public boolean isMultipleConsumers()
  {
    return m_multipleConsumers;
  }

  /**
   * Return TRUE if this is QUEUE TABLE with transactional message grouping.
   */
  public boolean isTxMessageGrouping()
  {
    return m_txMsgGrouping;
  }

  /**
   * Return sort order.
   */
  public String getSortOrder()
  {
    return m_sortOrder;
  }

  /**
   * Return compatible level.
   */
  public String getCompatible()
  {
    return m_compatible;
  }

  public String toString()
  {
    // Used for tracing; null fields print as "null" rather than failing.
    return new StringBuffer(300).append("QTable name=").append(m_tableName)
      .append(", Schema=").append(m_schema).append(", Payload Type=")
      .append(m_payloadType).append(", Payload Object Type=").append(m_payloadObjectType)
      .append(", Multiple Consumers=").append(m_multipleConsumers)
      .append(", TX Message Grouping=").append(m_txMsgGrouping)
      .append(", Sort Order=").append(m_sortOrder)
      .append(", Compatible=").append(m_compatible)
      .toString();
  }
}
