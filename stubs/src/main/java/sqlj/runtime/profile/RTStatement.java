/* Stand-in for the SQLJ runtime's RTStatement (project stub, not the vendor's code): one
   registered profile statement, run as plain SQL on the context's JDBC connection (inside the
   caller's transaction; nothing is committed here).
   - The set* calls keep each IN value by its parameter index; the statement's ? markers are
     bound, in order, with these values in ascending index order (the result slot, parameter 1,
     is not set by a method that only reads it, so it is not bound).
   - A statement that gives rows is a query: a result read back is built from its first row. For
     an object class (ORAData) the columns are the attributes in order, and the sub-statements
     "<n>.<attribute>.struct" (first row as a STRUCT, no row: null) and "<n>.<attribute>.array"
     (each row a STRUCT element of an ARRAY, no row: null), bound with the same values, fill the
     object attributes; the STRUCT then goes to the class's factory. No row gives null. For any
     other class the result is the first column of the first row.
   - A statement that gives no rows is an update. */
package sqlj.runtime.profile;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class RTStatement
{
  private final Connection conn;
  private final Profile profile;
  private final int stmtNdx;
  private final TreeMap<Integer, Object> values = new TreeMap<>();
  private final Map<Integer, Integer> types = new HashMap<>();    // java.sql.Types of each value
  private boolean query;                                          // the statement gave rows
  private Object[] row;                                           // its first row, or null
  private final Map<Integer, Object> nested = new HashMap<>();    // attribute -> STRUCT/ARRAY/null
  private int updateCount = -1;

  public RTStatement(Connection conn, Profile profile, int stmtNdx)
  {
    this.conn = conn;
    this.profile = profile;
    this.stmtNdx = stmtNdx;
  }

  private void set(int index, Object v, int sqlType)
  {
    values.put(index, v);
    types.put(index, sqlType);
  }

  public void setString(int index, String v) throws SQLException
  {
    set(index, v, Types.VARCHAR);
  }

  public void setBytes(int index, byte[] v) throws SQLException
  {
    set(index, v, Types.VARBINARY);
  }

  public void setIntWrapper(int index, Integer v) throws SQLException
  {
    set(index, v, Types.INTEGER);
  }

  public void setBigDecimal(int index, BigDecimal v) throws SQLException
  {
    set(index, v, Types.NUMERIC);
  }

  public void setTimestamp(int index, Timestamp v) throws SQLException
  {
    set(index, v, Types.TIMESTAMP);
  }

  public void setObject(int index, Object v) throws SQLException
  {
    set(index, v, Types.NULL);
  }

  public byte[] getBytes(int index) throws SQLException
  {
    return (byte[]) result(index);
  }

  public Integer getIntWrapper(int index) throws SQLException
  {
    Object v = result(index);
    return (v == null || v instanceof Integer) ? (Integer) v : Integer.valueOf(((Number) v).intValue());
  }

  /** The result as a c; for an object class c it is made by c's getORADataFactory(). */
  public Object getObject(int index, Class<?> c) throws SQLException
  {
    if (query && ORAData.class.isAssignableFrom(c))
    {
      if (row == null)
        return null;
      Object[] attrs = row.clone();
      for (Map.Entry<Integer, Object> e : nested.entrySet())
        attrs[e.getKey()] = e.getValue();
      return factory(c).create(new STRUCT(sqlName(c), conn, attrs), Types.STRUCT);
    }
    Object v = result(index);
    if (v == null || c.isInstance(v))
      return v;
    throw new SQLException("parameter " + index + " is a " + v.getClass().getName() + ", not a "
        + c.getName());
  }

  /** First column of the first row for a query, else the value set at index. */
  private Object result(int index)
  {
    if (query)
      return (row == null) ? null : row[0];
    return values.get(index);
  }

  private static ORADataFactory factory(Class<?> c) throws SQLException
  {
    try
    {
      return (ORADataFactory) c.getMethod("getORADataFactory").invoke(null);
    }
    catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
    {
      throw new SQLException("no ORAData factory for " + c.getName(), e);
    }
  }

  /** The class's _SQL_NAME, or null. */
  private static String sqlName(Class<?> c)
  {
    try
    {
      return (String) c.getField("_SQL_NAME").get(null);
    }
    catch (ReflectiveOperationException e)
    {
      return null;
    }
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

  /** Runs the statement and, when it gave a row, its sub-statements; true if it gave rows. */
  private boolean run() throws SQLException
  {
    String sql = profile.getStatementText(stmtNdx);
    if (conn == null)
      throw new SQLException("no connection for SQLJ statement " + stmtNdx + " of " + profile.getName());
    query = false;
    row = null;
    nested.clear();
    updateCount = -1;
    try (PreparedStatement ps = prepare(sql))
    {
      if (ps.execute())
      {
        query = true;
        try (ResultSet rs = ps.getResultSet())
        {
          if (rs.next())
            row = columns(rs);
        }
      }
      else
        updateCount = ps.getUpdateCount();
    }
    if (row == null)
      return query;
    for (Map.Entry<String, String> e : profile.getSubStatements(stmtNdx).entrySet())
    {
      String[] key = e.getKey().split("\\.");
      List<STRUCT> structs = new ArrayList<>();
      try (PreparedStatement ps = prepare(e.getValue()); ResultSet rs = ps.executeQuery())
      {
        while (rs.next())
          structs.add(new STRUCT(null, conn, columns(rs)));
      }
      Object v;
      if (key.length == 2 && key[1].equals("struct"))
        v = structs.isEmpty() ? null : structs.get(0);
      else if (key.length == 2 && key[1].equals("array"))
        v = structs.isEmpty() ? null
            : new ARRAY(new ArrayDescriptor(null, Types.STRUCT, null), conn, structs.toArray());
      else
        throw new SQLException("bad key " + stmtNdx + "." + e.getKey() + " in SQLJ profile " + profile.getName());
      nested.put(Integer.parseInt(key[0]), v);
    }
    return query;
  }

  /** sql prepared with the set values bound to its ? markers in ascending index order. */
  private PreparedStatement prepare(String sql) throws SQLException
  {
    PreparedStatement ps = conn.prepareStatement(sql);
    try
    {
      int i = 1;
      for (Map.Entry<Integer, Object> e : values.entrySet())
      {
        if (e.getValue() == null)
          ps.setNull(i++, types.get(e.getKey()));
        else
          ps.setObject(i++, e.getValue());
      }
      return ps;
    }
    catch (SQLException e)
    {
      ps.close();
      throw e;
    }
  }

  private static Object[] columns(ResultSet rs) throws SQLException
  {
    Object[] r = new Object[rs.getMetaData().getColumnCount()];
    for (int i = 0; i < r.length; i++)
      r[i] = rs.getObject(i + 1);
    return r;
  }

  public void close() throws SQLException
  {
    values.clear();
    types.clear();
    nested.clear();
    row = null;
  }
}
