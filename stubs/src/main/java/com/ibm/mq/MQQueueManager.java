/* Stand-in for the MQ client's MQQueueManager class: one connection to a queue manager, its unit
 * of work and queue access. The queues and messages are rows of the PostgreSQL tables mq.queues
 * and mq.messages (stubs/db/mq.sql) in the database that the setting MGW_MQ_URL names (a system
 * property, else an environment variable; default DEFAULT_URL, on this machine), whatever queue
 * manager name, host, port and channel are given (project stub, not the vendor's code). */
package com.ibm.mq;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

public class MQQueueManager
{
  // Open option bits, as the driver sets them.
  static final int OPEN_INPUT_SHARED = 0x2;
  static final int OPEN_BROWSE = 0x8;
  static final int OPEN_OUTPUT = 0x10;
  static final int OPEN_INQUIRE = 0x20;

  /** Where the tables are when MGW_MQ_URL is not set. */
  static final String DEFAULT_URL = "jdbc:postgresql://127.0.0.1:5432/mgw?user=mgw&password=mgw";

  private static final SecureRandom RANDOM = new SecureRandom();

  String name;
  /** Per-connection settings; MQEnvironment supplies the ones missing here. */
  Hashtable properties;
  boolean connected = false;
  /** Syncpoint gets and puts, auto-commit off: the unit of work, ended by commit or backout. */
  private Connection uow;
  /** No-syncpoint gets and puts, browses, depths and queue look-ups: auto-commit on. */
  private Connection auto;
  /** seq of the messages put under syncpoint in the open unit of work: no get sees them yet. */
  private List<Long> uowPuts = new ArrayList<>();

  /** Fails with reason 2059 when the database holding the queues can't be reached. */
  public MQQueueManager(String queueManagerName, Hashtable properties) throws MQException
  {
    this.name = queueManagerName;
    this.properties = properties;
    String url = System.getProperty("MGW_MQ_URL", System.getenv("MGW_MQ_URL"));
    try
    {
      uow = DriverManager.getConnection(url != null ? url : DEFAULT_URL);
      uow.setAutoCommit(false);
      auto = DriverManager.getConnection(url != null ? url : DEFAULT_URL);
    }
    catch (SQLException e)
    {
      close();
      throw new MQException(MQException.CC_FAILED, MQException.RC_Q_MGR_NOT_AVAILABLE);
    }
    connected = true;
  }

  /** Fails with reason 2085 when mq.queues has no such queue. */
  public synchronized MQQueue accessQueue(String queueName, int openOptions, String queueManagerName,
                                          String dynamicQueueName, String alternateUserId)
    throws MQException
  {
    try (PreparedStatement ps = conn(false).prepareStatement("select 1 from mq.queues where name = ?"))
    {
      ps.setString(1, queueName);
      if (!ps.executeQuery().next())
        throw new MQException(MQException.CC_FAILED, MQException.RC_UNKNOWN_OBJECT_NAME);
    }
    catch (SQLException e)
    {
      throw broken();
    }
    return new MQQueue(this, queueName, openOptions);
  }

  /** Makes this connection's syncpoint puts and gets final. */
  public synchronized void commit() throws MQException
  {
    try
    {
      conn(true).commit();
      uowPuts.clear();
    }
    catch (SQLException e)
    {
      throw broken();
    }
  }

  /** Undoes this connection's syncpoint puts and gets. */
  public synchronized void backout() throws MQException
  {
    try
    {
      conn(true).rollback();
      uowPuts.clear();
    }
    catch (SQLException e)
    {
      throw broken();
    }
  }

  /** Ends the connection; open syncpoint work is backed out. */
  public synchronized void disconnect() throws MQException
  {
    close();
  }

  public boolean isConnected()
  {
    return connected;
  }

  /**
   * One try at a get for queue q: fills msg from the first message (lowest seq) that matches
   * msg.messageId (all zero: any) and returns true, or returns false when there is none. A browse
   * reads past q's cursor (BROWSE_NEXT) or from the start (BROWSE_FIRST) and moves the cursor;
   * any other get removes the message, under syncpoint or at once. Messages another connection is
   * getting under syncpoint are skipped.
   */
  synchronized boolean get(MQQueue q, MQMessage msg, int options) throws MQException
  {
    boolean browse = (options & (MQGetMessageOptions.BROWSE_FIRST
                                 | MQGetMessageOptions.BROWSE_NEXT)) != 0;
    boolean sync = !browse && (options & MQGetMessageOptions.SYNCPOINT) != 0;
    String pick = "select seq from mq.messages where queue = ? and seq > ? and (? or message_id = ?)"
                + " and seq <> all(?) order by seq limit 1 for " + (browse ? "key share" : "update")
                + " skip locked";
    String sql = browse ? "select * from mq.messages where seq = (" + pick + ")"
                        : "delete from mq.messages where seq = (" + pick + ") returning *";
    Connection c = conn(sync);
    try (PreparedStatement ps = c.prepareStatement(sql))
    {
      ps.setString(1, q.name);
      ps.setLong(2, (options & MQGetMessageOptions.BROWSE_NEXT) != 0 ? q.browseCursor : 0);
      ps.setBoolean(3, isZero(msg.messageId));
      ps.setBytes(4, msg.messageId);
      ps.setArray(5, c.createArrayOf("bigint", sync ? uowPuts.toArray(new Long[0]) : new Long[0]));
      ResultSet rs = ps.executeQuery();
      if (!rs.next())
        return false;
      if (browse)
        q.browseCursor = rs.getLong("seq");
      read(rs, msg);
    }
    catch (SQLException e)
    {
      throw broken();
    }
    // A blank format is not converted: the message comes with a warning.
    if ((options & MQGetMessageOptions.CONVERT) != 0 && MQMD.FORMAT_NONE.equals(msg.format))
      throw new MQException(MQException.CC_WARNING, MQException.RC_FORMAT_ERROR);
    return true;
  }

  /**
   * Puts msg on queue q, under syncpoint or at once, and writes the message id (a new one when
   * msg.messageId is all zero) and the put time back into msg.
   */
  synchronized void put(MQQueue q, MQMessage msg, int options) throws MQException
  {
    boolean sync = (options & MQPutMessageOptions.SYNCPOINT) != 0;
    byte[] id = msg.messageId;
    if (isZero(id))
    {
      id = new byte[MQMD.ID_LENGTH];
      RANDOM.nextBytes(id);
    }
    GregorianCalendar now = new GregorianCalendar();
    try (PreparedStatement ps = conn(sync).prepareStatement(
           "insert into mq.messages (queue, message_id, correlation_id, group_id, accounting_token,"
           + " expiry, persistence, priority, report, message_type, feedback, encoding, character_set,"
           + " backout_count, put_application_type, message_sequence_number, msg_offset, message_flags,"
           + " original_length, reply_to_queue_name, reply_to_queue_manager_name, format, user_id,"
           + " application_id_data, put_application_name, application_origin_data, put_date_time, data)"
           + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
           + " returning seq"))
    {
      Object[] v = {q.name, id, msg.correlationId, msg.groupId, msg.accountingToken,
                    msg.expiry, msg.persistence, msg.priority, msg.report, msg.messageType,
                    msg.feedback, msg.encoding, msg.characterSet, msg.backoutCount,
                    msg.putApplicationType, msg.messageSequenceNumber, msg.offset, msg.messageFlags,
                    msg.originalLength, msg.replyToQueueName, msg.replyToQueueManagerName,
                    (msg.format + MQMD.FORMAT_NONE).substring(0, 8), msg.userId,
                    msg.applicationIdData, msg.putApplicationName, msg.applicationOriginData,
                    new Timestamp(now.getTimeInMillis()), msg.data};
      for (int i = 0; i < v.length; i++)
        ps.setObject(i + 1, v[i]);
      ResultSet rs = ps.executeQuery();
      rs.next();
      if (sync)
        uowPuts.add(rs.getLong(1));
    }
    catch (SQLException e)
    {
      throw broken();
    }
    msg.messageId = id;
    msg.putDateTime = now;
  }

  /** The number of messages on queue q, those being got under syncpoint included. */
  synchronized int depth(MQQueue q) throws MQException
  {
    try (PreparedStatement ps = conn(false).prepareStatement(
           "select count(*) from mq.messages where queue = ?"))
    {
      ps.setString(1, q.name);
      ResultSet rs = ps.executeQuery();
      rs.next();
      return rs.getInt(1);
    }
    catch (SQLException e)
    {
      throw broken();
    }
  }

  private static void read(ResultSet rs, MQMessage msg) throws SQLException
  {
    msg.messageId = rs.getBytes("message_id");
    msg.correlationId = rs.getBytes("correlation_id");
    msg.groupId = rs.getBytes("group_id");
    msg.accountingToken = rs.getBytes("accounting_token");
    msg.expiry = rs.getInt("expiry");
    msg.persistence = rs.getInt("persistence");
    msg.priority = rs.getInt("priority");
    msg.report = rs.getInt("report");
    msg.messageType = rs.getInt("message_type");
    msg.feedback = rs.getInt("feedback");
    msg.encoding = rs.getInt("encoding");
    msg.characterSet = rs.getInt("character_set");
    msg.backoutCount = rs.getInt("backout_count");
    msg.putApplicationType = rs.getInt("put_application_type");
    msg.messageSequenceNumber = rs.getInt("message_sequence_number");
    msg.offset = rs.getInt("msg_offset");
    msg.messageFlags = rs.getInt("message_flags");
    msg.originalLength = rs.getInt("original_length");
    msg.replyToQueueName = rs.getString("reply_to_queue_name");
    msg.replyToQueueManagerName = rs.getString("reply_to_queue_manager_name");
    msg.format = rs.getString("format");
    msg.userId = rs.getString("user_id");
    msg.applicationIdData = rs.getString("application_id_data");
    msg.putApplicationName = rs.getString("put_application_name");
    msg.applicationOriginData = rs.getString("application_origin_data");
    msg.putDateTime = new GregorianCalendar();
    msg.putDateTime.setTimeInMillis(rs.getTimestamp("put_date_time").getTime());
    msg.data = rs.getBytes("data");
    msg.cursor = 0;
  }

  private static boolean isZero(byte[] id)
  {
    if (id != null)
      for (byte b : id)
        if (b != 0)
          return false;
    return true;
  }

  /** The connection for syncpoint work or for the rest; 2009 once the connection has ended. */
  private Connection conn(boolean syncpoint) throws MQException
  {
    if (!connected)
      throw new MQException(MQException.CC_FAILED, MQException.RC_CONNECTION_BROKEN);
    return syncpoint ? uow : auto;
  }

  /** A failed statement ends the connection and loses its unit of work: reason 2009. */
  private MQException broken()
  {
    close();
    return new MQException(MQException.CC_FAILED, MQException.RC_CONNECTION_BROKEN);
  }

  private void close()
  {
    connected = false;
    uowPuts.clear();
    for (Connection c : new Connection[] {uow, auto})
      try
      {
        if (c != null)
          c.close();
      }
      catch (SQLException e)
      {
      }
  }
}
