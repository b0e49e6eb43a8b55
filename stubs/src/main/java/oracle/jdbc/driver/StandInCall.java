/* Part of the stand-in for the database driver (project stub, not the vendor's code): the
   statement that prepareCall gives for call text (begin ... end; blocks, declare ... begin ...
   end; blocks and {call ...}). It keeps the IN values and the OUT registrations by parameter
   index; execute() reads the text into the procedures it names, each with the parameter index of
   its result and of its arguments, and has StandInCalls carry them out in Java; the getters then
   read the OUT values. */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.ORADataFactory;

final class StandInCall implements InvocationHandler
{
  private static final Pattern BLOCK =
      Pattern.compile("begin\\s(.*)\\bend\\s*;?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern JDBC_CALL =
      Pattern.compile("\\{\\s*(\\?\\s*=\\s*)?call\\s+(.*)\\}", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern ORA = Pattern.compile("ORA-(\\d{5})");
  private static final Pattern STEP =
      Pattern.compile("(\\?\\s*:=\\s*)?([\\w.$#]+)\\s*(?:\\((.*)\\))?", Pattern.DOTALL);

  private final Connection conn;          // the stand-in connection the call was prepared on
  private final Connection pg;            // its PostgreSQL connection
  private final StandInConnection owner;  // gives the separate connection for pipes and the lock
  private final String sql;
  private final Map<Integer, Object> values = new HashMap<>();
  private final Set<Integer> outs = new HashSet<>();
  private boolean wasNull;
  private boolean closed;

  private StandInCall(Connection conn, Connection pg, StandInConnection owner, String sql)
  {
    this.conn = conn;
    this.pg = pg;
    this.owner = owner;
    this.sql = sql;
  }

  /** Whether prepareCall text is a call that the stand-in carries out itself. */
  static boolean isCall(String sql)
  {
    String s = sql.trim().toLowerCase(Locale.ROOT);
    return s.startsWith("begin") || s.startsWith("declare") || s.startsWith("{");
  }

  static OracleCallableStatement create(Connection conn, Connection pg, StandInConnection owner,
      String sql)
  {
    return (OracleCallableStatement) Proxy.newProxyInstance(StandInCall.class.getClassLoader(),
        new Class<?>[] { OracleCallableStatement.class }, new StandInCall(conn, pg, owner, sql));
  }

  @Override
  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
  {
    String name = m.getName();
    switch (name)
    {
      case "equals":
        return proxy == args[0];
      case "hashCode":
        return System.identityHashCode(proxy);
      case "toString":
        return sql;
      case "close":
        closed = true;
        values.clear();
        return null;
      case "isClosed":
        return closed;
      case "getConnection":
        return conn;
      case "setNull":
        values.put((Integer) args[0], null);
        return null;
      case "registerOutParameter":
        outs.add((Integer) args[0]);
        return null;
      case "execute":
        run();
        return false;
      case "executeUpdate":
        run();
        return 0;
      case "getObject":
        return get(args[0]);
      case "getString":
      {
        Object v = get(args[0]);
        return (v == null) ? null : v.toString();
      }
      case "getBytes":
        return (byte[]) get(args[0]);
      case "getInt":
      {
        Object v = get(args[0]);
        return (v == null) ? 0 : ((Number) v).intValue();
      }
      case "wasNull":
        return wasNull;
      case "getORAData":
      {
        Object v = get(args[0]);
        return (v == null) ? null
            : ((ORADataFactory) args[1]).create((Datum) v, (v instanceof ARRAY) ? Types.ARRAY : Types.STRUCT);
      }
      default:
        if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer)
        {
          values.put((Integer) args[0], args[1]);
          return null;
        }
        throw new SQLFeatureNotSupportedException("the stand-in's call statement has no " + name);
    }
  }

  private Object get(Object index) throws SQLException
  {
    if (!(index instanceof Integer) || !outs.contains(index))
      throw new SQLException("parameter " + index + " is not an OUT parameter of: " + sql);
    Object v = values.get(index);
    wasNull = (v == null);
    return v;
  }

  /** The value of IN parameter index (0, a literal argument: null). */
  Object in(int index)
  {
    return values.get(index);
  }

  /** Sets OUT parameter index (0, a literal argument: ignored). */
  void out(int index, Object value) throws SQLException
  {
    if (index == 0)
      return;
    if (!outs.contains(index))
      throw new SQLException("parameter " + index + " is not registered as OUT in: " + sql);
    values.put(index, value);
  }

  /** The stand-in connection, for the Datums made and read. */
  Connection conn()
  {
    return conn;
  }

  /** The caller's PostgreSQL connection: work on it is part of the caller's transaction. */
  Connection pg()
  {
    return pg;
  }

  /** The separate PostgreSQL connection of the caller's connection, for non-transactional work. */
  Connection side() throws SQLException
  {
    return owner.side();
  }

  private void run() throws SQLException
  {
    if (closed)
      throw new SQLException("statement is closed");
    if (pg.isClosed())
      throw closedConnection(null);
    try
    {
      for (Step s : steps())
        if (!StandInCalls.run(this, s.name, s.ret, s.args))
          throw unknown();
    }
    catch (SQLException e)
    {
      if (e.getSQLState() != null && e.getSQLState().startsWith("08"))
        throw closedConnection(e);
      throw oraError(e);
    }
  }

  /** An error raised by the stand-in's SQL as "ORA-nnnnn: text" gets nnnnn as its error code. */
  private static SQLException oraError(SQLException e)
  {
    String msg = String.valueOf(e.getMessage());
    Matcher m = ORA.matcher(msg);
    if (e.getErrorCode() != 0 || !m.find())
      return e;
    int end = msg.indexOf('\n', m.start());
    return new SQLException(msg.substring(m.start(), (end < 0) ? msg.length() : end), e.getSQLState(),
        Integer.parseInt(m.group(1)), e);
  }

  private static SQLException closedConnection(Throwable cause)
  {
    return new SQLException("Closed Connection", "08003", 17008, cause);
  }

  /** One procedure of the call: its name, the parameter index of its result and arguments. */
  private static final class Step
  {
    final String name;
    final int ret;
    final int[] args;

    Step(String name, int ret, int[] args)
    {
      this.name = name;
      this.ret = ret;
      this.args = args;
    }
  }

  /**
   * The procedures of the call text in order. ?s are numbered in the order they stand in the
   * text; an argument that is not a ? (a literal) gets index 0; "name => " before an argument is
   * dropped. The two anonymous blocks of AdminUtil are one step each, with result parameter 1.
   */
  private List<Step> steps() throws SQLException
  {
    String text = sql.trim();
    String lower = text.toLowerCase(Locale.ROOT);
    List<Step> steps = new ArrayList<>();
    if (lower.startsWith("declare"))
    {
      if (lower.contains("dbms_obfuscation_toolkit") && lower.contains("from sys.mgw$_gateway"))
        steps.add(new Step("<key block>", 1, new int[0]));
      else if (lower.contains("sys.mgw_notif_msg.construct("))
        steps.add(new Step("<priming block>", 1, new int[0]));
      else
        throw unknown();
      return steps;
    }
    String body;
    Matcher b = BLOCK.matcher(text);
    Matcher j = JDBC_CALL.matcher(text);
    if (b.matches())
      body = b.group(1);
    else if (j.matches())
      body = ((j.group(1) != null) ? "? := " : "") + j.group(2);
    else
      throw unknown();
    int n = 0;
    for (String part : body.split(";"))
    {
      if (part.isBlank())
        continue;
      Matcher s = STEP.matcher(part.trim());
      if (!s.matches())
        throw unknown();
      int ret = (s.group(1) != null) ? ++n : 0;
      List<String> list = new ArrayList<>();
      if (s.group(3) != null && !s.group(3).isBlank())
        for (String a : s.group(3).split(","))
          list.add(a.trim().replaceFirst("^\\w+\\s*=>\\s*", ""));
      int[] args = new int[list.size()];
      for (int i = 0; i < args.length; i++)
        args[i] = list.get(i).equals("?") ? ++n : 0;
      steps.add(new Step(s.group(2), ret, args));
    }
    return steps;
  }

  private SQLException unknown()
  {
    return new SQLException("the database stand-in does not carry out the call: " + sql);
  }
}
