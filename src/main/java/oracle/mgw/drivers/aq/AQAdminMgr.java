package oracle.mgw.drivers.aq;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;

/**
 * Oracle AQ administration methods.
 */
public class AQAdminMgr
{
  private static final boolean DEBUG  = true;

  private static final String DOT = ".";


  /**
   * Get count for the specified queue.
   * 
   * @param conn the JDBC Connection
   * @param schema the queue table owner (assumed UPPER CASE)
   * @param qtable queue table name (assumed UPPER CASE)
   * @param qname queue name (assumed UPPER CASE)
   * @exception SQLException on error
   */
  static int getCountForQueue(Connection conn, String schema, String qtable, 
                                    String qname) throws SQLException
  {
    PreparedStatement stmt = null; 
    ResultSet rs = null;
    String sql = null;
    // Names are upper-cased first because the = comparisons below are case-sensitive. A null name
    // passes through toUpper as null.
    schema = toUpper(schema);
    qtable = toUpper(qtable);
    qname = toUpper(qname);

    try
    {
      // The queue table owner and name are object names, which JDBC cannot bind, so they are
      // spliced into the SQL text and only the values are bound. For schema "SCOTT" and qtable
      // "QT1" this gives "SCOTT.AQ$QT1".
      String qtObj = new StringBuffer(100).append(schema)
                               .append(".AQ$").append(qtable).toString();
      String msgState = "READY";
      sql = new StringBuffer(200).append("select count(*)").append(" from ")
            .append(qtObj).append(" qt ")
            .append(" where qt.msg_state = ? AND qt.queue = ?").toString();
      
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, msgState);
      stmt.setString(2, qname);

      // DEBUG is a compile-time constant. The level check keeps the trace text from being built
      // unless level 4 tracing is enabled.
      if(DEBUG && isLogLevel(AQLink.TRACE_DEBUG_HIGH))
      {
        StringBuffer sb = new StringBuffer()
                          .append(schema).append(DOT).append(qtable);
        String trcm = MgwUtil.format("AQAdminMgr.getCountForQueue query: " 
                         + "\nquery: {0}\nqtable={1}, queue={2}, state={3}", 
                         sql, sb.toString(), qname, msgState);
        trace(trcm, AQLink.TRACE_DEBUG_HIGH);
      }
      rs = stmt.executeQuery();
      // count(*) without GROUP BY always returns one row, so the else branch only runs if the
      // driver returns none.
      if(rs.next())
      {
        return rs.getInt(1);
      }
      else
      {
        StringBuffer sb = new StringBuffer()
                          .append(schema).append(DOT).append(qtable);
        String errm = MgwUtil.format( "no result set returned:"
            + "\nquery: {0}\nqtable={1}, queue={2}, state={3}", 
            sql, sb.toString(), qname, msgState);
        throw new SQLException(errm);
      }
    }
    finally 
    {
      // The result set is closed before its statement. Close failures are logged rather than
      // thrown, so they cannot replace the return value or an exception already in flight.
      closeRSet(rs);
      closeStmt(stmt);
    }
  }


  /**
   * Get count for the specified subscriber.
   * 
   * @param conn the JDBC Connection
   * @param schema the queue table owner (assumed UPPER CASE)
   * @param qtable queue table name (assumed UPPER CASE)
   * @param qname queue name (assumed UPPER CASE)
   * @param subName subscriber name (assumed UPPER CASE)
   * @exception SQLException on error
   */
  static int getCountForSubscriber(Connection conn, String schema, 
                    String qtable, String qname, String subName) 
                         throws SQLException
  {
    PreparedStatement stmt = null; 
    ResultSet rs = null;
    String sql = null;
    schema = toUpper(schema);
    qtable = toUpper(qtable);
    qname = toUpper(qname);
    subName = toUpper(subName);

    try
    {
      String qtObj = new StringBuffer(100).append(schema)
                             .append(".AQ$").append(qtable).toString();
      String msgState = "READY";
      // Only rows whose address is null and protocol is 0 are counted. A subscriber of the same
      // name that has an address is not counted.
      sql = new StringBuffer(200).append("select count(*)")
                          .append(" from ").append(qtObj).append(" qt ")
            .append(" where qt.msg_state = ? AND qt.queue = ?")
            .append("  AND qt.consumer_name = ?")
            .append("  AND qt.address IS NULL AND qt.protocol = 0").toString();
      
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, msgState);
      stmt.setString(2, qname);
      stmt.setString(3, subName);

      if(DEBUG && isLogLevel(AQLink.TRACE_DEBUG_HIGH))
      {
        StringBuffer sb = new StringBuffer()
                          .append(schema).append(DOT).append(qtable);
        String trcm = MgwUtil.format("AQAdminMgr.getCountForSubscriber query: " 
            + "\nquery: {0}\nqtable={1}, queue={2}, subscriber={3}, state={4}", 
             sql, sb.toString(), qname, subName, msgState);
        trace(trcm, AQLink.TRACE_DEBUG_HIGH);
      }

      rs = stmt.executeQuery();

      if(rs.next())
      {
        return rs.getInt(1);
      }
      else
      {
        StringBuffer sb = new StringBuffer()
                          .append(schema).append(DOT).append(qtable);
        String errm = MgwUtil.format("no result set returned:"
            + "\nquery: {0}\nqtable={1}, queue={2}, subscriber={3}, state={4}", 
               sql, sb.toString(), qname, subName, msgState);
        throw new SQLException(errm);
      }
    }
    finally 
    {
      closeRSet(rs);
      closeStmt(stmt);
    }
  }


  /**
   * Get subscriber ID.
   * 
   * @param conn the JDBC Connection
   * @param schema the queue table owner (assumed UPPER CASE)
   * @param qtable queue table name (assumed UPPER CASE)
   * @param qname queue name (assumed UPPER CASE)
   * @param subName subscriber name (assumed UPPER CASE)
   * @return long the subscriber ID
   * @exception SQLException on error
   */
  static long getSubscriberID(Connection conn, String schema, String qtable,
                              String qname, String subName) throws SQLException
  {
    PreparedStatement stmt = null; 
    ResultSet rs = null;
    String sql = null;
    schema = toUpper(schema);
    qtable = toUpper(qtable);
    qname = toUpper(qname);
    subName = toUpper(subName);

    try
    {
      // The names are spliced into the subscriber view name, so schema "SCOTT" and qtable "QT1"
      // give "SCOTT.AQ$_QT1_S".
      String subObj = new StringBuffer(100).append(schema).append(".AQ$_")
                             .append(qtable).append("_S").toString();

      sql = new StringBuffer(200).append("select subscriber_id ")
                          .append(" from ").append(subObj)
             .append(" where (bitand(subscriber_type,1) = 1) ")
             .append("   AND queue_name = ? and name = ? ")
             .append("   AND address IS NULL AND protocol = 0").toString();
      
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, qname);
      stmt.setString(2, subName);

      if(DEBUG && isLogLevel(AQLink.TRACE_DEBUG_HIGH))
      {
        // In this trace the queue label shows schema.qname, not the queue table.
        StringBuffer sb = new StringBuffer().append(schema).append(DOT)
                                            .append(qname);
        String trcm = MgwUtil.format( "AQAdminMgr.getSubscriberID query: " 
               + "\nquery: {0}\nqueue={1}, subscriber={2}", 
               sql, sb.toString(), subName);
        trace(trcm, AQLink.TRACE_DEBUG_HIGH);
      }

      rs = stmt.executeQuery();
      if(rs.next())
      {
        return rs.getLong(1);
      }
      else
      {
        StringBuffer sb = new StringBuffer()
                          .append(schema).append(DOT).append(qname);
        String errm = MgwUtil.format("no result set returned:\nquery: {0}" 
                 + "\nqueue={1}, subscriber={2}", sql, sb.toString(), subName);
        // A missing subscriber is reported as an SQLException with an empty SQL state and vendor
        // code -17, rather than as a sentinel ID.
        throw new SQLException(errm, "", -17);
      }
    }
    finally 
    {
      closeRSet(rs);
      closeStmt(stmt);
    }
  }


  /**
   * Determine whether user is an AQ queue subscriber.
   * 
   * @param conn the JDBC Connection
   * @param schema the queue table owner (assumed UPPER CASE)
   * @param qtable queue table name (assumed UPPER CASE)
   * @param qname queue name (assumed UPPER CASE)
   * @param subName subscriber name (assumed UPPER CASE)
   * @exception SQLException on error
   */
  static boolean isSubscriber(Connection conn, String schema, String qtable, 
                                String qname, String subName) throws SQLException
  {
    PreparedStatement stmt = null; 
    ResultSet rs = null;
    String sql = null;
    schema = toUpper(schema);
    qtable = toUpper(qtable);
    qname = toUpper(qname);
    subName = toUpper(subName);

    try
    {
      String subObj = new StringBuffer(100).append(schema).append(".AQ$_")
                             .append(qtable).append("_S").toString();
      // Unlike getSubscriberID, this query does not filter on the type bit, so any matching row is
      // fetched and the bit is tested in Java below.
      sql = new StringBuffer(200).append("select subscriber_type ")
                          .append(" from ").append(subObj).append(" subs ")
               .append(" where name = ? and queue_name = ?")
               .append("   AND address IS NULL AND protocol = 0").toString();
      
      stmt = conn.prepareStatement(sql);
      // Here the subscriber name is bound before the queue name, which is the reverse of
      // getSubscriberID. The indexes must follow the placeholder order of this query.
      stmt.setString(1, subName);
      stmt.setString(2, qname);

      if(DEBUG && isLogLevel(AQLink.TRACE_DEBUG_HIGH))
      {
        StringBuffer sb = new StringBuffer()
                          .append(schema).append(DOT).append(qname);
        String trcm = MgwUtil.format("AQAdminMgr.isSubscriber query: " 
                     + "\nquery: {0}\nqueue={1}, subscriber={2}", 
                     sql, sb.toString(), subName);
        trace(trcm, AQLink.TRACE_DEBUG_HIGH);
      }

      rs = stmt.executeQuery();
      boolean validSub = false;
      if(rs.next())
      {
        int subType = rs.getInt(1);
        // Only bit 0 of subscriber_type is tested, the same bit the other subscriber queries
        // filter on with bitand(...,1). Only the first row is examined, and a row with that bit
        // clear or no row at all yields false.
        if((subType & 0x01) != 0)
        {
          validSub = true;
        }
      }

      return validSub;
    }
    finally 
    {
      closeRSet(rs);
      closeStmt(stmt);
    }
  }


  /**
   * Add an Oracle AQ queue subscriber.
   * 
   * @param conn the JDBC Connection
   * @param queueName the Oracle AQ queue name (assumed UPPER CASE)
   * @param subName (assumed UPPER CASE)
   * @param rule optional subscriber rule
   * @exception SQLException on error
   */
  public static void addQueueSubscriber(Connection conn, String queueName, 
                                   String subName, String rule) 
                                        throws SQLException
  {
    CallableStatement stmt = null;
    try 
    {
      // The names and rule are passed through as given. Unlike the query methods, nothing here is
      // upper-cased.
      String sql = "{call sys.mgw_aqdriver.add_queue_subscriber(?,?,?)}";
      stmt = conn.prepareCall(sql);
      stmt.setString(1, queueName);
      stmt.setString(2, subName);
      stmt.setString(3, rule);
      stmt.execute();
    }
    finally
    {
      closeStmt(stmt);
    }
  }


  /**
   * Remove an Oracle AQ queue subscriber.
   * 
   * @param conn the JDBC Connection
   * @param queueName the Oracle AQ queue name (assumed UPPER CASE)
   * @param subName the Oracle AQ subscriber name (assumed UPPER CASE)
   * @exception SQLException on error
   */
  public static void removeQueueSubscriber(Connection conn, String queueName, 
                                           String subName) throws SQLException
  {
    CallableStatement stmt = null;
    try 
    {
      String sql = "{call sys.mgw_aqdriver.remove_queue_subscriber(?,?)}";
      stmt = conn.prepareCall(sql);
      stmt.setString(1, queueName);
      stmt.setString(2, subName);
      stmt.execute();
    } 
    finally 
    {
      closeStmt(stmt);
    }
  }


  /**
   * Alter an Oracle AQ queue subscriber rule.
   * 
   * @param conn the JDBC Connection
   * @param queueName the Oracle AQ queue name (assumed UPPER CASE)
   * @param subName the Oracle AQ subscriber name (assumed UPPER CASE)
   * @param rule optional subscriber rule
   * @exception SQLException on error
   */
  public static void alterSubscriberRule(Connection conn, String queueName,
                                            String subName, String rule)
                                              throws SQLException
  {
    CallableStatement stmt = null;
    try 
    {
      String sql = "{call sys.mgw_aqdriver.alter_subscriber_rule(?,?,?)}";
      stmt = conn.prepareCall(sql);
      stmt.setString(1, queueName);
      stmt.setString(2, subName);
      stmt.setString(3, rule);
      stmt.execute();
    } 
    finally 
    {
      closeStmt(stmt);
    }
  }


  /**
   * Get details of queue table.
   * 
   * @param conn the JDBC Connection
   * @param schema the queue table owner (assumed UPPER CASE)
   * @param tableName the queue table name (assumed UPPER CASE)
   * @return QTableData the queue table details
   * @exception SQLException on error
   */
  public static QTableData describeQueueTable(Connection conn, String schema,
                                                 String tableName) 
                                                    throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql =  null;
    schema = toUpper(schema);
    tableName = toUpper(tableName);

    try 
    {
      // all_queue_tables lists only queue tables the connected user can access, so a table that
      // exists but is not visible also yields null.
      sql = "select * from all_queue_tables where queue_table = ? and owner = ?";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, tableName);
      stmt.setString(2, schema);
      rs = stmt.executeQuery();
      if(rs.next())
      {
        return toQTableData(rs);
      } 

      // A missing queue table returns null rather than throwing. Only the first matching row is
      // used.
      return null;
    } 
    finally 
    {
      closeRSet(rs);
      closeStmt(stmt);
    }
  }


  /**
   * Get details of queue.
   * 
   * @param conn the JDBC Connection
   * @param schema the queue owner (assumed UPPER CASE)
   * @param queueName the queue name (assumed UPPER CASE)
   * @exception SQLException on error
   */
  public static QueueData describeQueue(Connection conn, String schema,
                                              String queueName) 
                                                throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql =  null;
    schema = toUpper(schema);
    queueName = toUpper(queueName);

    try 
    {
      sql = "select * from all_queues where name = ? and owner = ?";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, queueName);
      stmt.setString(2, schema);
      rs = stmt.executeQuery();
      if(rs.next())
      {
        return toQueueData(rs);
      } 

      // A missing queue returns null rather than throwing.
      return null;
    }
    finally 
    {
      closeRSet(rs);
      closeStmt(stmt);
    }
  }


  /**
   * Get details of transformation.
   * 
   * @param conn the JDBC Connection
   * @param fullName the transform name, formatted as [OWNER.]NAME (assumed UPPER CASE)
   * @exception SQLException on error
   */
  public static TransformData describeTransformation(Connection conn, 
                                String fullName) throws SQLException
  {
    String[] array = AQUtil.parseFullName(fullName);
    // Element 0 is passed as the owner and element 1 as the name.
    return describeTransformation(conn, array[0], array[1]);
  }


  /**
   * Get details of transformation.
   * 
   * @param conn the JDBC Connection
   * @param owner the transform owner (assumed UPPER CASE)
   * @param name the transform name (assumed UPPER CASE)
   * @exception SQLException on error
   */
  public static TransformData describeTransformation(Connection conn, 
                                   String owner, String name) throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql =  null;
    owner = toUpper(owner);
    name = toUpper(name);

    try 
    {
      sql = "select * from sys.dba_transformations where name = ? and owner = ?";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, name);
      stmt.setString(2, owner);
      rs = stmt.executeQuery();
      if(rs.next())
      {
        return toTransformData(rs);
      } 

      return null;
    }
    finally 
    {
      closeRSet(rs);
      closeStmt(stmt);
    }
  }


  /**
   * Get described subscriber.
   * 
   * @param conn JDBC Connection
   * @param schema the queue table owner (assumed UPPER CASE)
   * @param tableName queue table name (assumed UPPER CASE)
   * @param queueName queue name (assumed UPPER CASE)
   * @param subName subscriber name (assumed UPPER CASE)
   * @exception SQLException on error
   */
  public static SubscriberData describeSubscriber(Connection conn, String schema, 
                                String tableName, String queueName, String subName) 
                                         throws SQLException
  {
    SubscriberData subsData = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql =  null;
    schema = toUpper(schema);
    tableName = toUpper(tableName);
    queueName = toUpper(queueName);
    subName = toUpper(subName);

    try 
    {
      String subObj = new StringBuffer(100).append(schema).append(".AQ$_")
                             .append(tableName).append("_S").toString();
      sql = new StringBuffer(200)
       .append("select s.subscriber_id, s.queue_name, ")
       .append(" s.name, s.address, s.protocol, s.subscriber_type, ")
       .append(" s.trans_name, s.rule_name ")
       .append("from ").append(subObj).append(" s ")
       .append("where (bitand(s.subscriber_type,1) = 1) ")
       .append(" and s.queue_name = ? and s.name = ? ")
       .append(" and s.address is NULL and s.protocol = 0 ").toString();
      stmt = conn.prepareStatement(sql);

      stmt.setString(1, queueName);
      stmt.setString(2, subName);

      if(DEBUG && isLogLevel(AQLink.TRACE_DEBUG_HIGH))
      {
        StringBuffer sb = new StringBuffer()
                          .append(schema).append(DOT).append(queueName);
        String trcm = MgwUtil.format( "AQAdminMgr.describeSubscriber query: " 
               + "\nquery: {0}\nqueue={1}, subscriber={2}",
                                      sql, sb.toString(), subName);
        trace(trcm, AQLink.TRACE_DEBUG_HIGH);
      }

      rs = stmt.executeQuery();
      if(rs.next())
      {
        subsData = toSubscriberData(rs);
      }

      return subsData;
    }
    finally 
    {
      closeRSet(rs);
      closeStmt(stmt);
    }
  }


  private static SubscriberData toSubscriberData(ResultSet rs)
                                 throws SQLException
  {
    // Returns null for a null result set. Callers here always pass one already positioned on a row
    // by next().
    if(null == rs)
    {
      return null;
    }

    // Columns are read by position, so indexes 1 to 8 must stay in step with the select list in
    // describeSubscriber. getLong and getInt return 0 for SQL NULL, so a null protocol reads as 0.
    long subsId = rs.getLong(1);
    String qname = rs.getString(2);
    if(null == qname)
    {
      throw new SQLException("\"queue_name\" is null");
    }
    // queue_name is required and upper-cased. The other strings are kept as returned and may be
    // null.
    qname = qname.toUpperCase();
    String name = rs.getString(3);
    String address = rs.getString(4);
    int protocol = rs.getInt(5);
    int subsType = rs.getInt(6);
    String transformName = rs.getString(7);
    String ruleName = rs.getString(8);


    return new SubscriberData(subsId, qname, name,address, protocol, 
                              subsType, transformName, ruleName);
  }


  private static QueueData toQueueData(ResultSet rs)
                              throws SQLException
  {
    if(null == rs)
    {
      return null;
    }

    String qname = rs.getString("name");
    String qtable = rs.getString("queue_table");

    long qid = rs.getLong("qid");
    String owner = rs.getString("owner");

    int qtype;
    String text = rs.getString("queue_type");
    if(null == text)
    {
      throw new SQLException("\"queue_type\" is null");
    }
    // The mapping ignores case: NORMAL_QUEUE gives 1, EXCEPTION_QUEUE gives 2,
    // NON_PERSISTENT_QUEUE gives 3, and anything else gives 0.
    if(text.equalsIgnoreCase("NORMAL_QUEUE"))
    {
      qtype = AQQueueConstants.NORMAL_QUEUE;
    } 
    else if (text.equalsIgnoreCase("EXCEPTION_QUEUE"))
    {
      qtype = AQQueueConstants.EXCEPTION_QUEUE;
    }
    else if (text.equalsIgnoreCase("NON_PERSISTENT_QUEUE"))
    {
      qtype = AQQueueConstants.NON_PERSISTENT_QUEUE;
    }
    else
    {
      qtype = AQQueueConstants.UNKNOWN_QUEUE;
    }

    int maxReties = rs.getInt("max_retries");
    int retryDelay = rs.getInt("retry_delay");

    boolean enqEnabled;
    text = rs.getString("enqueue_enabled");
    if(null == text)
    {
      throw new SQLException("\"enqueue_enabled\" is null");
    }
    // Any value other than "no", in either case, counts as enabled, so "YES" and unexpected text
    // both give true.
    if(text.equalsIgnoreCase("no")) 
    {
      enqEnabled = false;
    }
    else
    {
      enqEnabled = true;
    }

    boolean deqEnabled;
    text = rs.getString("dequeue_enabled");
    if(null == text)
    {
      throw new SQLException("\"dequeue_enabled\" is null");
    }
    if(text.equalsIgnoreCase("no")) 
    {
      deqEnabled = false;
    }
    else
    {
      deqEnabled = true;
    }

    return new QueueData(qname, owner, qtable, qid, qtype); 
  }



  private static QTableData toQTableData(ResultSet rs)
                               throws SQLException
  {
    if(null == rs)
    {
      return null;
    }

    String qtable = rs.getString("queue_table");
    if(qtable == null)
    {
      throw new SQLException("\"queue_table\" is null");
    }
    qtable = qtable.toUpperCase();

    int payloadType = AQQueueConstants.UNKNOWN_PAYLOAD;
    String objectTypeName = null;
    String text = rs.getString("type");
    if(null == text)
    {
      throw new SQLException("\"type\" is null");
    }
    // variant payloads are rejected with an exception. raw gives type 3 with the name "RAW", and
    // object gives type 2 and requires object_type. Any other type falls through with payloadType
    // 0 and a null objectTypeName.
    if(text.equalsIgnoreCase("variant"))
    {
      payloadType = AQQueueConstants.VARIANT_PAYLOAD;
      throw new SQLException("type 'variant' not supported");
    } 
    else if (text.equalsIgnoreCase("raw"))
    {
      payloadType = AQQueueConstants.RAW_PAYLOAD;
      objectTypeName = "RAW";
    }
    else if (text.equalsIgnoreCase("object"))
    {
      payloadType = AQQueueConstants.OBJECT_PAYLOAD;
      objectTypeName = rs.getString("object_type");
      if(objectTypeName == null)
      {
        throw new SQLException("\"object_type\" is null");
      }
      objectTypeName = objectTypeName.toUpperCase();
    }

    String schema = rs.getString("owner");
    if(null == schema)
    {
      throw new SQLException("\"owner\" is null");
    }
    schema = schema.toUpperCase();

    // sort_order may be null, while compatible below is required.
    String sortOrder = rs.getString("sort_order");

    boolean multipleConsumers;
    text = rs.getString("recipients");
    if(null == text)
    {
      throw new SQLException("\"recipients\" is null");
    }
    // Only "MULTIPLE", ignoring case, means multiple consumers. "SINGLE" or any other text gives
    // false.
    if(text.equalsIgnoreCase("MULTIPLE")) 
    {
      multipleConsumers = true;
    }
    else
    {
      multipleConsumers= false;
    }

    boolean txMsgGrouping;
    text = rs.getString("message_grouping");
    if(null == text)
    {
      throw new SQLException("\"message_grouping\" is null");
    }
    // Only "NONE" turns grouping off. Any other value is taken as transactional grouping.
    if(text.equalsIgnoreCase("NONE")) 
    {
      txMsgGrouping = false;
    }
    else
    {
      txMsgGrouping = true;
    }

    String compatible = rs.getString("compatible");
    if(null == compatible)
    {
      throw new SQLException("\"compatible\" is null");
    }

    return new QTableData(qtable, schema, payloadType, objectTypeName, 
                          multipleConsumers, txMsgGrouping, sortOrder,
                          compatible);
  }

  private static TransformData toTransformData(ResultSet rs)
                             throws SQLException
  {
    if(null == rs)
    {
      return null;
    }

    String name = rs.getString("name");
    String owner = rs.getString("owner");

    long transformId = rs.getLong("transformation_id");
    String fromType = rs.getString("from_type");
    if(null == fromType)
    {
      throw new SQLException("\"from_type\" is null");
    }
    // The type names are upper-cased, while name and owner are returned as stored.
    fromType = fromType.toUpperCase();

    String toType = rs.getString("to_type");
    if(null == toType)
    {
      throw new SQLException("\"to_type\" is null");
    }
    toType = toType.toUpperCase();

    return new TransformData(name, owner, transformId, fromType, toType);
  }


  private static void closeStmt(Statement stmt)
  {
    if(null != stmt)
    {
      try { stmt.close(); } 
      catch (SQLException sqlE)
      { MgwLog.getMgwLogger().exception("AQD", sqlE); }
    }
  }


  private static void closeRSet(ResultSet rset)
  {
    if(null != rset)
    {
      try { rset.close(); } 
      catch (SQLException sqlE)
      { MgwLog.getMgwLogger().exception("AQD", sqlE); }
    }
  }


  /**
   * Returns null for null input, otherwise String.toUpperCase().
   */
  public static String toUpper(String s)
  {
    if(null == s) { return s; }
    return s.toUpperCase();
  }


  private static boolean isLogLevel(int level)
  {
    return MgwLog.getMgwLogger().isLevel(level, MgwLog.AQDRIVER);
  }


  private static void trace(String message, int level)
  {
    MgwLog.getMgwLogger().trace("AQD", message, level, MgwLog.AQDRIVER);
  }



}  /* end of class AQAdminMgr */
