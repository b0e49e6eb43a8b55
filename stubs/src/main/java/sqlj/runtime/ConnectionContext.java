/* Stand-in for the SQLJ runtime's ConnectionContext interface: a database connection plus the
   execution context its statements run under (project stub, not the vendor's code). */
package sqlj.runtime;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionContext
{
  Connection getConnection();

  ExecutionContext getExecutionContext();

  /** Ends the context; closes the connection too only if closeConnection is true. */
  void close(boolean closeConnection) throws SQLException;
}
