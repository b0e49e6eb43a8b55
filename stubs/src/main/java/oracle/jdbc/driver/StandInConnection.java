/* Part of the stand-in for the database driver (project stub, not the vendor's code): wraps a
   PostgreSQL connection so that prepareCall gives an OracleCallableStatement (a StandInCall for
   call text) and prepareStatement an OraclePreparedStatement. Everything else goes to PostgreSQL
   unchanged. For work that must not follow the caller's transaction (pipes, the admin lock) it
   opens, when first needed, a separate connection with the same URL and properties, closed with
   it. */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.ORADataFactory;

final class StandInConnection implements InvocationHandler
{
  private final Object target;
  private final Connection owner; // for statements: the wrapped connection they came from
  private String url;             // for connections: how to open the separate connection
  private Properties info;
  private Connection side;

  private StandInConnection(Object target, Connection owner)
  {
    this.target = target;
    this.owner = owner;
  }

  static Connection wrap(Connection pg, String url, Properties info)
  {
    StandInConnection h = new StandInConnection(pg, null);
    h.url = url;
    h.info = info;
    return (Connection) Proxy.newProxyInstance(StandInConnection.class.getClassLoader(),
        new Class<?>[] { Connection.class }, h);
  }

  /** The separate connection (auto-commit off; its users commit their own work). */
  synchronized Connection side() throws SQLException
  {
    if (side == null || side.isClosed())
    {
      side = DriverManager.getConnection(url, info);
      side.setAutoCommit(false);
    }
    return side;
  }

  private Object wrapStatement(Object stmt, Class<?> type, Object conn)
  {
    return Proxy.newProxyInstance(StandInConnection.class.getClassLoader(), new Class<?>[] { type },
        new StandInConnection(stmt, (Connection) conn));
  }

  @Override
  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
  {
    switch (m.getName())
    {
      case "equals":
        return proxy == args[0];
      case "hashCode":
        return System.identityHashCode(proxy);
      case "prepareCall":
        if (StandInCall.isCall((String) args[0]))
          return StandInCall.create((Connection) proxy, (Connection) target, this, (String) args[0]);
        return wrapStatement(call(m, args), OracleCallableStatement.class, proxy);
      case "close":
        synchronized (this)
        {
          if (side != null)
            side.close();
          side = null;
        }
        break;
      case "prepareStatement":
        return wrapStatement(call(m, args), OraclePreparedStatement.class, proxy);
      case "getConnection":
        if (owner != null)
          return owner;
        break;
      case "getORAData":
        return getORAData((Integer) args[0], (ORADataFactory) args[1]);
      default:
        break;
    }
    return call(m, args);
  }

  private Object call(Method m, Object[] args) throws Throwable
  {
    try
    {
      return m.invoke(target, args);
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause();
    }
  }

  /** The OUT value turned into a Java object; only values the stand-in itself made are Datums. */
  private Object getORAData(int index, ORADataFactory factory) throws SQLException
  {
    Object v = ((CallableStatement) target).getObject(index);
    if (v == null)
      return null;
    if (!(v instanceof Datum))
      throw new SQLException("not supported by the stand-in yet");
    return factory.create((Datum) v, v instanceof ARRAY ? Types.ARRAY : Types.STRUCT);
  }
}
