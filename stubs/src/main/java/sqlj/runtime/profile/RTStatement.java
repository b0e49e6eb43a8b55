/* Stand-in for the SQLJ runtime's RTStatement (project stub, not the vendor's code): one
   registered profile statement. The setters keep each parameter's value by its index; the
   statement runs through the context's JDBC connection (prepareCall of the profile text): every
   ? is bound with the value set for it (an ORAData object as its Datum, unset as NULL) and
   registered as an OUT parameter of type JAVA_OBJECT, and after the call the value of every ?
   is read back, so the getters give what the call left in each parameter. */
package sqlj.runtime.profile;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public class RTStatement
{
  private final Connection conn;
  private final Profile profile;
  private final int stmtNdx;
  private final Map<Integer, Object> values = new HashMap<>();
  private int updateCount = -1;

  public RTStatement(Connection conn, Profile profile, int stmtNdx)
  {
    this.conn = conn;
    this.profile = profile;
    this.stmtNdx = stmtNdx;
  }

  public void setString(int index, String v) throws SQLException
  {
    values.put(index, v);
  }

  public void setBytes(int index, byte[] v) throws SQLException
  {
    values.put(index, v);
  }

  public void setIntWrapper(int index, Integer v) throws SQLException
  {
    values.put(index, v);
  }

  public void setBigDecimal(int index, BigDecimal v) throws SQLException
  {
    values.put(index, v);
  }

  public void setTimestamp(int index, Timestamp v) throws SQLException
  {
    values.put(index, v);
  }

  public void setObject(int index, Object v) throws SQLException
  {
    values.put(index, v);
  }

  public byte[] getBytes(int index) throws SQLException
  {
    return (byte[]) values.get(index);
  }

  public Integer getIntWrapper(int index) throws SQLException
  {
    Object v = values.get(index);
    return (v == null || v instanceof Integer) ? (Integer) v : Integer.valueOf(((Number) v).intValue());
  }

  /** The value at index as a c; a STRUCT or ARRAY becomes a c through c's getORADataFactory(). */
  public Object getObject(int index, Class<?> c) throws SQLException
  {
    Object v = values.get(index);
    if (v == null || c.isInstance(v))
      return v;
    if (v instanceof Datum && ORAData.class.isAssignableFrom(c))
    {
      ORADataFactory f;
      try
      {
        f = (ORADataFactory) c.getMethod("getORADataFactory").invoke(null);
      }
      catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
      {
        throw new SQLException("no ORAData factory for " + c.getName(), e);
      }
      return f.create((Datum) v, (v instanceof ARRAY) ? Types.ARRAY : Types.STRUCT);
    }
    throw new SQLException("parameter " + index + " is a " + v.getClass().getName() + ", not a "
        + c.getName());
  }

  public boolean execute() throws SQLException
  {
    return run();
  }

  public int executeUpdate() throws SQLException
  {
    run();
    return Math.max(updateCount, 0);
  }

  /** Runs the statement; returns what CallableStatement.execute returned. */
  private boolean run() throws SQLException
  {
    String sql = profile.getStatementText(stmtNdx);
    if (conn == null)
      throw new SQLException("no connection for SQLJ statement " + stmtNdx + " of " + profile.getName());
    int n = countParameters(sql);
    try (CallableStatement cs = conn.prepareCall(sql))
    {
      for (int i = 1; i <= n; i++)
      {
        Object v = values.get(i);
        if (v instanceof ORAData)
          v = ((ORAData) v).toDatum(conn);
        if (v == null)
          cs.setNull(i, Types.NULL);
        else
          cs.setObject(i, v);
        cs.registerOutParameter(i, Types.JAVA_OBJECT);
      }
      boolean result = cs.execute();
      updateCount = cs.getUpdateCount();
      for (int i = 1; i <= n; i++)
        values.put(i, cs.getObject(i));
      return result;
    }
  }

  /** Number of ? markers outside quoted text. */
  private static int countParameters(String sql)
  {
    int n = 0;
    char quote = 0;
    for (char ch : sql.toCharArray())
    {
      if (quote != 0)
      {
        if (ch == quote)
          quote = 0;
      }
      else if (ch == '\'' || ch == '"')
        quote = ch;
      else if (ch == '?')
        n++;
    }
    return n;
  }

  public void close() throws SQLException
  {
    values.clear();
  }
}
