/* Part of the stand-in for the database driver (project stub, not the vendor's code): carries out
   in Java the database procedures that the program calls for its admin side (sys.mgwi_admin.*,
   sys.mgw_notify.*, dbms_pipe.*, and the key and priming blocks of admin/AdminUtil), over the
   tables of stubs/db/standin.sql. Queue work runs on the caller's PostgreSQL connection, inside
   its transaction (a dequeue is undone by rollback, an enqueue is seen after commit); pipe work and
   the admin lock run on the caller's separate connection, committed at once, since database pipes
   and that lock do not follow the caller's transaction. Notification messages are STRUCTs shaped
   as oracle.mgw.admin.sqlj.MgwNotifMsg reads them: SYS.MGW_NOTIF_MSG (action, guid, data), data
   an ARRAY SYS.MGW_NOTIF_ELEMENT_LIST of STRUCTs SYS.MGW_NOTIF_ELEMENT (name, str_val, num_val,
   date_val, raw_val, val_type). The database queue procedures (sys.mgw_aqdriver.*) are carried
   out by StandInQueues. */
package oracle.jdbc.driver;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.ORAData;
import oracle.sql.STRUCT;

final class StandInCalls
{
  static final String MSG_TYPE = "SYS.MGW_NOTIF_MSG";
  static final String LIST_TYPE = "SYS.MGW_NOTIF_ELEMENT_LIST";
  static final String ELEM_TYPE = "SYS.MGW_NOTIF_ELEMENT";
  static final String NOTIFY_QUEUE = "SYS.MGW_NOTIFY_QUEUE";
  /** The advisory lock (pg_advisory_lock(hashtext(...))) that stands in for the admin lock. */
  static final String ADMIN_LOCK = "sys.mgwi_admin";
  static final long POLL_MILLIS = 200;

  private static final String TAKE = ") returning msgid, action, guid) "
      + "select m.msgid, m.action, m.guid, e.name, e.val_type, e.str_val, e.num_val, e.date_val, e.raw_val "
      + "from m left join %s e on e.msgid = m.msgid order by e.elem_id";
  private static final String QUEUE_TAKE = "with m as (delete from sys.mgw_notify_queue where msgid = "
      + "(select msgid from sys.mgw_notify_queue order by msgid limit 1 for update skip locked"
      + String.format(TAKE, "sys.mgw_notify_element");
  private static final String PIPE_TAKE = "with m as (delete from sys.mgw_pipe_message where msgid = "
      + "(select msgid from sys.mgw_pipe_message where upper(pipe_name) = upper(?) "
      + "order by msgid limit 1 for update skip locked" + String.format(TAKE, "sys.mgw_pipe_element");
  private static final String ELEM_INSERT = "insert into %s "
      + "(msgid, name, val_type, str_val, num_val, date_val, raw_val) values (?, ?, ?, ?, ?, ?, ?)";

  private StandInCalls()
  {
  }

  /**
   * Carries out procedure name with its result at parameter ret and arguments at args; false when
   * the stand-in does not know the procedure.
   */
  static boolean run(StandInCall c, String name, int ret, int[] args) throws SQLException
  {
    switch (name.toLowerCase(Locale.ROOT))
    {
      case "sys.mgwi_admin.lock_admin":
        lockAdmin(c, (Number) c.in(args[0]));
        break;
      case "sys.mgwi_admin.unlock_admin":
        onSide(c, side -> update(side, "select pg_advisory_unlock(hashtext(?))", ADMIN_LOCK));
        break;
      case "sys.mgwi_admin.decrypt_raw_as_str":
      {
        // Passwords are kept as the bytes of their text; the key (argument 1) is not needed.
        byte[] stored = (byte[]) c.in(args[1]);
        c.out(ret, (stored == null) ? null : new String(stored, StandardCharsets.UTF_8));
        break;
      }
      case "<key block>":
        c.out(ret, gatewayGuid(c.pg()));
        break;
      case "<priming block>":
      {
        Object[] elem = { "test_element", "test_value", null, null, null, 1 };
        c.out(ret, message(c.conn(), 1, null, List.of(new STRUCT(ELEM_TYPE, c.conn(), elem))));
        break;
      }
      case "sys.mgw_notify.dequeue":
        dequeue(c, (String) c.in(args[0]), (Number) c.in(args[1]), args[2], args[3]);
        break;
      case "sys.mgw_notify.enqueue":
      {
        checkQueue((String) c.in(args[0]));
        long id = insertMessage(c.pg(), false, null, struct(c, c.in(args[1])));
        c.out(args[2], msgid(id));
        break;
      }
      case "sys.mgw_notify.purge_queue":
        checkQueue((String) c.in(args[0]));
        update(c.pg(), "delete from sys.mgw_notify_queue");
        break;
      case "sys.mgw_notify.get_pipe_message":
        getPipeMessage(c, (String) c.in(args[0]), (Number) c.in(args[1]), ret, args[2]);
        break;
      case "sys.mgw_notify.send_pipe_message":
      {
        // Pipes here hold any number of messages, so the send timeout (argument 2) never applies.
        STRUCT msg = struct(c, c.in(args[2]));
        onSide(c, side -> insertMessage(side, true, (String) c.in(args[0]), msg));
        c.out(ret, 0);
        break;
      }
      case "dbms_pipe.create_pipe":
        // A pipe is there as soon as a message is sent on it; nothing to keep for it.
        c.out(ret, 0);
        break;
      case "dbms_pipe.remove_pipe":
      case "dbms_pipe.purge":
        onSide(c, side -> update(side,
            "delete from sys.mgw_pipe_message where upper(pipe_name) = upper(?)", c.in(args[0])));
        c.out(ret, 0);
        break;
      default:
        return StandInQueues.run(c, name, ret, args);
    }
    return true;
  }

  /** Takes the admin lock, waiting up to timeout seconds; it holds until unlock_admin. */
  private static void lockAdmin(StandInCall c, Number timeout) throws SQLException
  {
    long end = deadline(timeout);
    boolean[] locked = { false };
    while (true)
    {
      onSide(c, side -> {
        try (PreparedStatement ps = side.prepareStatement("select pg_try_advisory_lock(hashtext(?))"))
        {
          ps.setString(1, ADMIN_LOCK);
          try (ResultSet rs = ps.executeQuery())
          {
            locked[0] = rs.next() && rs.getBoolean(1);
          }
        }
      });
      if (locked[0])
        return;
      if (!waitMore(end))
        throw new SQLException("timeout waiting for the gateway admin lock");
    }
  }

  /** The gateway row's gw_guid, as the key block's SELECT INTO: exactly one row or an error. */
  private static byte[] gatewayGuid(Connection pg) throws SQLException
  {
    try (PreparedStatement ps = pg.prepareStatement("select gw_guid from sys.mgw$_gateway");
        ResultSet rs = ps.executeQuery())
    {
      if (!rs.next())
        throw new SQLException("ORA-01403: no data found", "02000", 1403);
      byte[] guid = rs.getBytes(1);
      if (rs.next())
        throw new SQLException("ORA-01422: exact fetch returns more than requested number of rows",
            "21000", 1422);
      return guid;
    }
  }

  private static void dequeue(StandInCall c, String queue, Number timeout, int msgOut, int idOut)
      throws SQLException
  {
    checkQueue(queue);
    long end = deadline(timeout);
    while (true)
    {
      try (PreparedStatement ps = c.pg().prepareStatement(QUEUE_TAKE);
          ResultSet rs = ps.executeQuery())
      {
        if (rs.next())
        {
          c.out(idOut, msgid(rs.getLong(1)));
          c.out(msgOut, readMessage(c.conn(), rs));
          return;
        }
      }
      if (!waitMore(end))
        throw new SQLException("ORA-25228: timeout or end-of-fetch during message dequeue from "
            + queue, null, 25228);
    }
  }

  private static void getPipeMessage(StandInCall c, String pipe, Number timeout, int ret, int msgOut)
      throws SQLException
  {
    long end = deadline(timeout);
    STRUCT[] msg = { null };
    while (true)
    {
      onSide(c, side -> {
        try (PreparedStatement ps = side.prepareStatement(PIPE_TAKE))
        {
          ps.setString(1, pipe);
          try (ResultSet rs = ps.executeQuery())
          {
            if (rs.next())
              msg[0] = readMessage(c.conn(), rs);
          }
        }
      });
      if (msg[0] != null)
      {
        c.out(msgOut, msg[0]);
        c.out(ret, 0);
        return;
      }
      if (!waitMore(end))
      {
        c.out(ret, 1); // timed out
        return;
      }
    }
  }

  /** The message at the ResultSet's row (msgid, action, guid) with its elements in the next rows. */
  private static STRUCT readMessage(Connection conn, ResultSet rs) throws SQLException
  {
    int action = rs.getInt(2);
    byte[] guid = rs.getBytes(3);
    List<STRUCT> elems = new ArrayList<>();
    do
    {
      if (rs.getString(4) != null)
      {
        Object[] attrs = { rs.getString(4), rs.getString(6), rs.getBigDecimal(7), rs.getTimestamp(8),
            rs.getBytes(9), rs.getInt(5) };
        elems.add(new STRUCT(ELEM_TYPE, conn, attrs));
      }
    }
    while (rs.next());
    return message(conn, action, guid, elems);
  }

  /** A SYS.MGW_NOTIF_MSG value; no elements give a NULL element list. */
  private static STRUCT message(Connection conn, int action, byte[] guid, List<STRUCT> elems)
  {
    ARRAY data = elems.isEmpty() ? null
        : new ARRAY(new ArrayDescriptor(LIST_TYPE, Types.STRUCT, ELEM_TYPE), conn, elems.toArray());
    return new STRUCT(MSG_TYPE, conn, new Object[] { action, guid, data });
  }

  /** An IN object value (an ORAData object or a STRUCT) as its STRUCT. */
  private static STRUCT struct(StandInCall c, Object v) throws SQLException
  {
    if (v instanceof ORAData)
      v = ((ORAData) v).toDatum(c.conn());
    if (!(v instanceof STRUCT))
      throw new SQLException("expected a " + MSG_TYPE + " value, got " + v);
    return (STRUCT) v;
  }

  /** Stores msg on the notification queue, or on pipe when toPipe; returns its msgid. */
  private static long insertMessage(Connection c, boolean toPipe, String pipe, STRUCT msg)
      throws SQLException
  {
    Object[] m = msg.getAttributes();
    long id;
    String sql = toPipe
        ? "insert into sys.mgw_pipe_message (pipe_name, action, guid) values (?, ?, ?) returning msgid"
        : "insert into sys.mgw_notify_queue (action, guid) values (?, ?) returning msgid";
    try (PreparedStatement ps = c.prepareStatement(sql))
    {
      int i = 1;
      if (toPipe)
        ps.setString(i++, pipe);
      ps.setObject(i++, m[0], Types.INTEGER);
      ps.setBytes(i, (byte[]) m[1]);
      try (ResultSet rs = ps.executeQuery())
      {
        rs.next();
        id = rs.getLong(1);
      }
    }
    if (m[2] == null)
      return id;
    String table = toPipe ? "sys.mgw_pipe_element" : "sys.mgw_notify_element";
    try (PreparedStatement ps = c.prepareStatement(String.format(ELEM_INSERT, table)))
    {
      for (Object o : ((ARRAY) m[2]).getArray())
      {
        Object[] e = ((STRUCT) o).getAttributes();
        ps.setLong(1, id);
        ps.setString(2, (String) e[0]);
        ps.setObject(3, e[5], Types.INTEGER);
        ps.setString(4, (String) e[1]);
        ps.setObject(5, (e[2] == null) ? null : new BigDecimal(e[2].toString()), Types.NUMERIC);
        ps.setTimestamp(6, (Timestamp) e[3]);
        ps.setBytes(7, (byte[]) e[4]);
        ps.addBatch();
      }
      ps.executeBatch();
    }
    return id;
  }

  private static void checkQueue(String queue) throws SQLException
  {
    if (!NOTIFY_QUEUE.equalsIgnoreCase(queue))
      throw new SQLException("ORA-24010: QUEUE " + queue + " does not exist", "42000", 24010);
  }

  private static byte[] msgid(long id)
  {
    return ByteBuffer.allocate(Long.BYTES).putLong(id).array();
  }

  static void update(Connection c, String sql, Object... params) throws SQLException
  {
    try (PreparedStatement ps = c.prepareStatement(sql))
    {
      for (int i = 0; i < params.length; i++)
        ps.setObject(i + 1, params[i]);
      ps.execute();
    }
  }

  interface SideWork
  {
    void run(Connection side) throws SQLException;
  }

  /** Runs work on the caller's separate connection and commits it (rolls back on error). */
  static void onSide(StandInCall c, SideWork work) throws SQLException
  {
    Connection side = c.side();
    try
    {
      work.run(side);
      side.commit();
    }
    catch (SQLException e)
    {
      side.rollback();
      throw e;
    }
  }

  /** System.nanoTime() at which a wait of timeout seconds ends; null waits (nearly) forever. */
  private static long deadline(Number timeout)
  {
    long seconds = (timeout == null) ? 100L * 365 * 24 * 3600 : Math.max(0, timeout.longValue());
    return System.nanoTime() + seconds * 1_000_000_000L;
  }

  /** Sleeps a poll interval and returns true, or returns false once the deadline has passed. */
  private static boolean waitMore(long end) throws SQLException
  {
    long left = end - System.nanoTime();
    if (left <= 0)
      return false;
    try
    {
      Thread.sleep(Math.max(1, Math.min(POLL_MILLIS, left / 1_000_000 + 1)));
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
      throw new SQLException("interrupted while waiting", e);
    }
    return true;
  }
}
