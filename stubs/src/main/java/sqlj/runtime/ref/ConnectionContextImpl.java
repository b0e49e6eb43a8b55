/* Stand-in for the SQLJ runtime's ConnectionContextImpl class: a connection context holding a
   JDBC connection and its own execution context (project stub, not the vendor's code). */
package sqlj.runtime.ref;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;

public abstract class ConnectionContextImpl implements ConnectionContext
{
  private final Connection conn;
  private final ExecutionContext execCtx = new ExecutionContext();

  /** conn may be null; statements then fail when they run. profiles: the context class's group. */
  protected ConnectionContextImpl(ProfileGroup profiles, Connection conn)
  {
    this.conn = conn;
  }

  protected ConnectionContextImpl(ProfileGroup profiles, String url, String user, String password,
      boolean autoCommit) throws SQLException
  {
    this(profiles, autoCommit(DriverManager.getConnection(url, user, password), autoCommit));
  }

  protected ConnectionContextImpl(ProfileGroup profiles, String url, Properties info,
      boolean autoCommit) throws SQLException
  {
    this(profiles, autoCommit(DriverManager.getConnection(url, info), autoCommit));
  }

  protected ConnectionContextImpl(ProfileGroup profiles, String url, boolean autoCommit)
      throws SQLException
  {
    this(profiles, autoCommit(DriverManager.getConnection(url), autoCommit));
  }

  /** A context on the same connection as other. */
  protected ConnectionContextImpl(ProfileGroup profiles, ConnectionContext other) throws SQLException
  {
    this(profiles, connectionOf(other));
  }

  private static Connection autoCommit(Connection c, boolean autoCommit) throws SQLException
  {
    c.setAutoCommit(autoCommit);
    return c;
  }

  private static Connection connectionOf(ConnectionContext other) throws SQLException
  {
    if (other == null)
      throw new SQLException("found null connection context");
    return other.getConnection();
  }

  @Override
  public Connection getConnection()
  {
    return conn;
  }

  @Override
  public ExecutionContext getExecutionContext()
  {
    return execCtx;
  }

  @Override
  public void close(boolean closeConnection) throws SQLException
  {
    if (closeConnection && conn != null)
      conn.close();
  }
}
