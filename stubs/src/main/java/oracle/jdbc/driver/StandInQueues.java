/* Part of the stand-in for the database driver (project stub, not the vendor's code): carries out
   in Java the database queue procedures of sys.mgw_aqdriver that drivers/aq calls, over the queue
   tables of stubs/db/standin.sql. Enqueue, dequeue and move run on the caller's PostgreSQL
   connection, inside its transaction (a dequeue deletes the message's recipient row, so a rollback
   puts it back; an enqueue is seen by others after commit). Subscribers are added, removed and
   altered on the caller's separate connection, committed at once, since the AQ admin connection
   never commits. Values are the shapes the classes of drivers/aq/sqlj read and write:
   SYS.MGW_AQ_DEQUEUE_OPTIONS_T, SYS.MGW_AQ_ENQUEUE_OPTIONS_T, SYS.MGW_AQ_MESSAGE_PROPS_T and
   SYS.MGW_BASIC_MSG_T (header SYS.MGW_NAME_VALUE_ARRAY_T of SYS.MGW_NAME_VALUE_T, text body
   SYS.MGW_TEXT_VALUE_T, raw body SYS.MGW_RAW_VALUE_T) as STRUCT/ARRAY, bodies above the small
   limits as temporary CLOB/BLOB. A transformation converts the message between the payload types
   RAW and SYS.MGW_BASIC_MSG_T named by its from_type and to_type. */
package oracle.jdbc.driver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.ORAData;
import oracle.sql.STRUCT;

final class StandInQueues
{
  static final String BASIC = "SYS.MGW_BASIC_MSG_T";
  static final String RAW = "RAW";
  static final String PROPS_TYPE = "SYS.MGW_AQ_MESSAGE_PROPS_T";
  static final String HEADER_TYPE = "SYS.MGW_NAME_VALUE_ARRAY_T";
  static final String VALUE_TYPE = "SYS.MGW_NAME_VALUE_T";
  static final String TEXT_TYPE = "SYS.MGW_TEXT_VALUE_T";
  static final String RAW_TYPE = "SYS.MGW_RAW_VALUE_T";
  /** Longer text and raw bodies travel as temporary LOBs. */
  static final int SMALL_TEXT = 4000;
  static final int SMALL_RAW = 2000;

  private static final String DEQUEUE = "select m.seq, m.msgid, m.priority, m.delay, m.expiration, "
      + "m.correlation, m.exception_queue, m.enq_time, m.orig_msgid, m.raw_body, m.text_body, r.rid, "
      + "statement_timestamp() from sys.aq_message m join sys.aq_recipient r on r.msgid = m.msgid "
      + "where m.owner = ? and m.queue_name = ? and r.consumer_name is not distinct from upper(?) "
      + "and sys.aq_state(m.enq_time, m.delay, m.expiration) = 'READY' "
      + "and (?::bytea is null or m.msgid = ?) and m.seq > ? order by m.seq limit 1";
  private static final String HEADER = "select name, type, integer_value, number_value, text_value, "
      + "raw_value, date_value from sys.aq_header where msgid = ? order by hid";
  private static final String HEADER_INSERT = "insert into sys.aq_header (msgid, name, type, "
      + "integer_value, number_value, text_value, raw_value, date_value) values (?, ?, ?, ?, ?, ?, ?, ?)";

  /** Per connection: queue/consumer to the seq of the message last browsed there. */
  private static final Map<Connection, Map<String, Long>> BROWSED =
      Collections.synchronizedMap(new WeakHashMap<>());

  private StandInQueues()
  {
  }

  /** A message flattened: raw body (a RAW payload), text body and header values. */
  private static final class Payload
  {
    boolean basic;
    byte[] raw;
    String text;
    final List<Object[]> header = new ArrayList<>(); // name, type, int, number, text, raw, date
  }

  /** Carries out queue procedure name; false when it is not one. */
  static boolean run(StandInCall c, String name, int ret, int[] a) throws SQLException
  {
    switch (name.toLowerCase(Locale.ROOT))
    {
      case "sys.mgw_aqdriver.add_queue_subscriber":
        StandInCalls.onSide(c, side -> StandInCalls.update(side, "select sys.add_subscriber(?, ?, ?)",
            c.in(a[0]), c.in(a[1]), c.in(a[2])));
        break;
      case "sys.mgw_aqdriver.remove_queue_subscriber":
        StandInCalls.onSide(c, side -> StandInCalls.update(side, "select sys.remove_subscriber(?, ?)",
            c.in(a[0]), c.in(a[1])));
        break;
      case "sys.mgw_aqdriver.alter_subscriber_rule":
        StandInCalls.onSide(c, side -> {
          try (PreparedStatement ps = side.prepareStatement("update sys.aq_subscriber set rule = ? "
              + "where owner || '.' || queue_name = upper(?) and name = upper(?)"))
          {
            ps.setString(1, (String) c.in(a[2]));
            ps.setString(2, (String) c.in(a[0]));
            ps.setString(3, (String) c.in(a[1]));
            if (ps.executeUpdate() == 0)
              throw new SQLException("ORA-24035: application " + c.in(a[1])
                  + " is not a subscriber for queue " + c.in(a[0]), "42000", 24035);
          }
        });
        break;
      case "sys.mgw_aqdriver.move_message":
        atomically(c, () -> {
          try (PreparedStatement ps = c.pg().prepareStatement("select sys.move_message(?, ?, ?, ?)"))
          {
            ps.setString(1, (String) c.in(a[0]));
            ps.setBytes(2, (byte[]) c.in(a[1]));
            ps.setString(3, (String) c.in(a[2]));
            ps.setString(4, (String) c.in(a[3]));
            try (ResultSet rs = ps.executeQuery())
            {
              rs.next();
              c.out(a[4], rs.getBytes(1));
            }
          }
        });
        break;
      case "sys.mgw_aqdriver.dequeue_raw_msg":
        atomically(c, () -> dequeue(c, a, false));
        break;
      case "sys.mgw_aqdriver.dequeue_basic_msg":
        atomically(c, () -> dequeue(c, a, true));
        break;
      case "sys.mgw_aqdriver.enqueue_raw_msg":
        atomically(c, () -> enqueue(c, a, false));
        break;
      case "sys.mgw_aqdriver.enqueue_basic_msg":
        atomically(c, () -> enqueue(c, a, true));
        break;
      default:
        return false;
    }
    return true;
  }

  private interface Work
  {
    void run() throws SQLException;
  }

  /**
   * Runs work on the caller's connection so that, as in the database, a call that fails leaves the
   * caller's transaction as it was before the call (PostgreSQL would abort all of it).
   */
  private static void atomically(StandInCall c, Work work) throws SQLException
  {
    Savepoint sp = c.pg().getAutoCommit() ? null : c.pg().setSavepoint();
    try
    {
      work.run();
    }
    catch (SQLException e)
    {
      if (sp != null && !c.pg().isClosed())
        c.pg().rollback(sp);
      throw e;
    }
    if (sp != null)
      c.pg().releaseSavepoint(sp);
  }

  /** (queue, options, props OUT, payload OUT): the next message, or 25228 / 25263. */
  private static void dequeue(StandInCall c, int[] a, boolean basic) throws SQLException
  {
    Object[] q = queue(c.pg(), (String) c.in(a[0]));
    // consumer_name, dequeue_mode, navigation, visibility, wait, msgid, correlation, transformation
    Object[] o = struct(c, c.in(a[1])).getAttributes();
    checkTypes(c.pg(), (String) o[7], basic, (Boolean) q[2], false);
    boolean browse = Integer.valueOf(1).equals(o[1]);
    byte[] msgid = (byte[]) o[5];
    String key = q[0] + "." + q[1] + "/" + o[0];
    Map<String, Long> browsed = BROWSED.computeIfAbsent(c.conn(), k -> new HashMap<>());
    long after = (browse && msgid == null && Integer.valueOf(3).equals(o[2]))
        ? browsed.getOrDefault(key, 0L) : 0L;
    Object[] props;
    Payload p = new Payload();
    p.basic = (Boolean) q[2];
    long rid;
    try (PreparedStatement ps = c.pg().prepareStatement(DEQUEUE + (browse ? "" : " for update of r skip locked")))
    {
      ps.setString(1, (String) q[0]);
      ps.setString(2, (String) q[1]);
      ps.setString(3, (String) o[0]);
      ps.setBytes(4, msgid);
      ps.setBytes(5, msgid);
      ps.setLong(6, after);
      try (ResultSet rs = ps.executeQuery())
      {
        if (!rs.next())
        {
          if (msgid != null)
            throw new SQLException("ORA-25263: no message in queue " + q[0] + "." + q[1]
                + " with message ID " + hex(msgid), "42000", 25263);
          throw new SQLException("ORA-25228: timeout or end-of-fetch during message dequeue from "
              + q[0] + "." + q[1], "42000", 25228);
        }
        if (browse)
          browsed.put(key, rs.getLong(1));
        msgid = rs.getBytes(2);
        props = new Object[] { rs.getInt(3), rs.getInt(4), rs.getInt(5), rs.getString(6), 0,
            rs.getString(7), rs.getTimestamp(8), 0, rs.getBytes(9), msgid, rs.getTimestamp(13) };
        p.raw = rs.getBytes(10);
        p.text = rs.getString(11);
        rid = rs.getLong(12);
      }
    }
    try (PreparedStatement ps = c.pg().prepareStatement(HEADER))
    {
      ps.setBytes(1, msgid);
      try (ResultSet rs = ps.executeQuery())
      {
        while (rs.next())
          p.header.add(new Object[] { rs.getString(1), rs.getInt(2), rs.getObject(3), rs.getBigDecimal(4),
              rs.getString(5), rs.getBytes(6), rs.getTimestamp(7) });
      }
    }
    p = convert(p, basic, msgid);
    if (!browse)
    {
      StandInCalls.update(c.pg(), "delete from sys.aq_recipient where rid = ?", rid);
      StandInCalls.update(c.pg(), "delete from sys.aq_message where msgid = ? "
          + "and not exists (select from sys.aq_recipient where msgid = ?)", msgid, msgid);
    }
    c.out(a[2], new STRUCT(PROPS_TYPE, c.conn(), props));
    c.out(a[3], basic ? basicMsg(c.conn(), p) : p.raw);
  }

  /** (queue, options, props, payload, msgid OUT): stores the message, 24033 when nobody gets it. */
  private static void enqueue(StandInCall c, int[] a, boolean basic) throws SQLException
  {
    Object[] q = queue(c.pg(), (String) c.in(a[0]));
    STRUCT opts = struct(c, c.in(a[1]));
    STRUCT props = struct(c, c.in(a[2]));
    checkTypes(c.pg(), (opts == null) ? null : (String) opts.getAttributes()[3], basic, (Boolean) q[2], true);
    Payload p = basic ? readBasic(c, c.in(a[3])) : new Payload();
    if (!basic)
      p.raw = (byte[]) c.in(a[3]);
    p = convert(p, (Boolean) q[2], null);
    // priority, delay, expiration, correlation, attempts, exception_queue, ...
    Object[] pr = (props == null) ? new Object[11] : props.getAttributes();
    byte[] msgid;
    try (PreparedStatement ps = c.pg().prepareStatement("select sys.enqueue(?, ?, ?, ?, ?, ?, ?, ?)"))
    {
      ps.setObject(1, q[0] + "." + q[1]);
      ps.setBytes(2, p.raw);
      ps.setString(3, p.text);
      ps.setObject(4, pr[0], Types.INTEGER);
      ps.setObject(5, pr[1], Types.INTEGER);
      ps.setObject(6, pr[2], Types.INTEGER);
      ps.setObject(7, pr[3], Types.VARCHAR);
      ps.setObject(8, pr[5], Types.VARCHAR);
      try (ResultSet rs = ps.executeQuery())
      {
        rs.next();
        msgid = rs.getBytes(1);
      }
    }
    if (!p.header.isEmpty())
    {
      try (PreparedStatement ps = c.pg().prepareStatement(HEADER_INSERT))
      {
        int[] types = { Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.NUMERIC, Types.VARCHAR,
            Types.BINARY, Types.TIMESTAMP };
        for (Object[] h : p.header)
        {
          ps.setBytes(1, msgid);
          for (int i = 0; i < types.length; i++)
            ps.setObject(i + 2, h[i], types[i]);
          ps.addBatch();
        }
        ps.executeBatch();
      }
    }
    c.out(a[4], msgid);
  }

  /** Owner, name and whether its payload is SYS.MGW_BASIC_MSG_T, of queue OWNER.NAME; or 24010. */
  private static Object[] queue(Connection pg, String queue) throws SQLException
  {
    try (PreparedStatement ps = pg.prepareStatement("select q.owner, q.name, t.type = 'OBJECT' "
        + "from public.all_queues q join public.all_queue_tables t "
        + "on t.owner = q.owner and t.queue_table = q.queue_table where q.owner || '.' || q.name = upper(?)"))
    {
      ps.setString(1, queue);
      try (ResultSet rs = ps.executeQuery())
      {
        if (!rs.next())
          throw new SQLException("ORA-24010: QUEUE " + queue + " does not exist", "42000", 24010);
        return new Object[] { rs.getString(1), rs.getString(2), rs.getBoolean(3) };
      }
    }
  }

  /**
   * Checks that the call's payload type (basic or RAW) fits the queue's, directly or through
   * transformation trans (from the call's type to the queue's on enqueue, the other way round on
   * dequeue).
   */
  private static void checkTypes(Connection pg, String trans, boolean call, boolean queue, boolean enqueue)
      throws SQLException
  {
    String from = type(enqueue ? call : queue);
    String to = type(enqueue ? queue : call);
    if (trans != null)
    {
      try (PreparedStatement ps = pg.prepareStatement("select upper(from_type), upper(to_type) "
          + "from sys.dba_transformations where owner || '.' || name = upper(?)"))
      {
        ps.setString(1, trans);
        try (ResultSet rs = ps.executeQuery())
        {
          if (!rs.next())
            throw new SQLException("ORA-24184: transformation " + trans + " does not exist", "42000", 24184);
          if (from.equals(rs.getString(1)) && to.equals(rs.getString(2)))
            return;
        }
      }
    }
    else if (from.equals(to))
      return;
    throw new SQLException("ORA-25215: user_data type and queue type do not match", "42000", 25215);
  }

  private static String type(boolean basic)
  {
    return basic ? BASIC : RAW;
  }

  /** The message as a basic message or RAW; one with a text body or header has no RAW form. */
  private static Payload convert(Payload p, boolean basic, byte[] msgid) throws SQLException
  {
    if (!basic && p.basic && (p.text != null || !p.header.isEmpty()))
      throw new SQLException("ORA-25229: error on transformation of message msgid: "
          + ((msgid == null) ? "" : hex(msgid)), "42000", 25229);
    p.basic = basic;
    return p;
  }

  /** The fields of an IN SYS.MGW_BASIC_MSG_T value (null: an empty message). */
  private static Payload readBasic(StandInCall c, Object v) throws SQLException
  {
    Payload p = new Payload();
    p.basic = true;
    STRUCT msg = struct(c, v);
    if (msg == null)
      return p;
    Object[] m = msg.getAttributes();
    if (m[0] != null)
      for (Object e : ((ARRAY) m[0]).getArray())
        p.header.add(((STRUCT) e).getAttributes());
    if (m[1] != null)
    {
      Object[] t = ((STRUCT) m[1]).getAttributes();
      CLOB clob = (CLOB) t[1];
      p.text = (t[0] != null || clob == null) ? (String) t[0] : clob.getSubString(1, (int) clob.length());
    }
    if (m[2] != null)
    {
      Object[] r = ((STRUCT) m[2]).getAttributes();
      BLOB blob = (BLOB) r[1];
      p.raw = (r[0] != null || blob == null) ? (byte[]) r[0] : blob.getBytes(1, (int) blob.length());
    }
    return p;
  }

  /** A SYS.MGW_BASIC_MSG_T value; bodies above the small limits in temporary LOBs. */
  private static STRUCT basicMsg(Connection conn, Payload p) throws SQLException
  {
    ARRAY header = null;
    if (!p.header.isEmpty())
    {
      Object[] values = new Object[p.header.size()];
      for (int i = 0; i < values.length; i++)
        values[i] = new STRUCT(VALUE_TYPE, conn, p.header.get(i));
      header = new ARRAY(new ArrayDescriptor(HEADER_TYPE, Types.STRUCT, VALUE_TYPE), conn, values);
    }
    STRUCT text = null;
    if (p.text != null)
    {
      Object[] t = { p.text, null };
      if (p.text.length() > SMALL_TEXT)
      {
        CLOB clob = CLOB.createTemporary(conn, false, 1);
        try (Writer w = clob.getCharacterOutputStream())
        {
          w.write(p.text);
        }
        catch (IOException e)
        {
          throw new SQLException("writing a temporary CLOB failed", e);
        }
        t = new Object[] { null, clob };
      }
      text = new STRUCT(TEXT_TYPE, conn, t);
    }
    STRUCT raw = null;
    if (p.raw != null)
    {
      Object[] r = { p.raw, null };
      if (p.raw.length > SMALL_RAW)
      {
        BLOB blob = BLOB.createTemporary(conn, false, 1);
        try (OutputStream out = blob.getBinaryOutputStream())
        {
          out.write(p.raw);
        }
        catch (IOException e)
        {
          throw new SQLException("writing a temporary BLOB failed", e);
        }
        r = new Object[] { null, blob };
      }
      raw = new STRUCT(RAW_TYPE, conn, r);
    }
    return new STRUCT(BASIC, conn, new Object[] { header, text, raw });
  }

  /** An IN object value (an ORAData object or a STRUCT) as its STRUCT, or null. */
  private static STRUCT struct(StandInCall c, Object v) throws SQLException
  {
    if (v instanceof ORAData)
      v = ((ORAData) v).toDatum(c.conn());
    if (v != null && !(v instanceof STRUCT))
      throw new SQLException("expected an object value, got " + v);
    return (STRUCT) v;
  }

  private static String hex(byte[] b)
  {
    StringBuilder sb = new StringBuilder();
    for (byte x : b)
      sb.append(String.format("%02X", x));
    return sb.toString();
  }
}
