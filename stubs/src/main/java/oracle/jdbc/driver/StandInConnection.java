/* Part of the stand-in for the database driver (project stub, not the vendor's code): wraps a
   PostgreSQL connection so that prepareCall gives an OracleCallableStatement and prepareStatement
   an OraclePreparedStatement. Everything else goes to PostgreSQL unchanged. */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.ORADataFactory;

final class StandInConnection implements InvocationHandler
{
  private final Object target;
  private final Connection owner; // for statements: the wrapped connection they came from

  private StandInConnection(Object target, Connection owner)
  {
    this.target = target;
    this.owner = owner;
  }

  static Connection wrap(Connection pg)
  {
    return (Connection) Proxy.newProxyInstance(StandInConnection.class.getClassLoader(),
        new Class<?>[] { Connection.class }, new StandInConnection(pg, null));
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
        return wrapStatement(call(m, args), OracleCallableStatement.class, proxy);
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
