package oracle.mgw.admin;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;
import oracle.jdbc.driver.OracleCallableStatement;
import oracle.mgw.admin.sqlj.MgwNotifMsg;

/**
 * Wraps a database pipe used to exchange notification messages.
 * 
 */
public class DBPipe 
{
  String m_pipeName;
  Connection m_conn;
  
  /**
   * 
   * Create a named pipe.
   * 
   * @param conn  SQL Database Connection
   * @param pipeName  Pipename
   * @param createPipe  Create the pipe now
   * @throws SQLException
   */
  public DBPipe(Connection conn, String pipeName, boolean createPipe) throws SQLException
  {
    // Without createPipe, no database call is made and the pipe is assumed to exist.
    m_pipeName = pipeName;
    m_conn  = conn;
    if (createPipe)
    {
      // if pipe exists, get rid of all whats currently in there
      String sql_stmt = "begin ?:= dbms_pipe.remove_pipe(?); ?:= dbms_pipe.create_pipe(pipename => ?, private => false); end;";
      // prepareCall sits outside the try, so if it fails there is nothing to close.
      OracleCallableStatement stmt = (OracleCallableStatement )m_conn.prepareCall(sql_stmt);
      try
      {
        stmt.registerOutParameter(1, OracleTypes.NUMBER);
        stmt.setString(2, pipeName);
        stmt.registerOutParameter(3, OracleTypes.NUMBER);
        stmt.setString(4, pipeName);
        stmt.execute();
        // Only the remove status is read, and neither status is checked, so a failed create does
        // not throw.
        stmt.getInt(1);
      }
      finally
      {
        stmt.close();
        stmt = null;
      }
    }
  }
  
  /**
   * 
   * Get a message from the pipe
   * 
   * @param timeout timeout for pipe blocking, may be null.
   * 
   * @return Notify message, or null if none was received
   * 
   * @throws SQLException
   * @throws MgwAdminException
   */
  public MgwNotifMsg getMessage(Integer timeout) throws SQLException, MgwAdminException
  {
    MgwNotifMsg msg = null;
    
    String sql_stmt = "begin ?:= sys.mgw_notify.get_pipe_message(?,?,?); end;";
    OracleCallableStatement stmt = (OracleCallableStatement )m_conn.prepareCall(sql_stmt);
    try
    {
      stmt.registerOutParameter(1, OracleTypes.INTEGER);
      stmt.setString(2, m_pipeName);
      // A null timeout is sent as SQL NULL, leaving the wait to get_pipe_message.
      if (timeout != null)
        stmt.setInt(3, timeout);
      else
        stmt.setNull(3, OracleTypes.INTEGER);
      stmt.registerOutParameter(4, Types.STRUCT,"SYS.MGW_NOTIF_MSG");
      stmt.execute();
      int returnVal = stmt.getInt(1);
      // Any non-zero status yields null rather than an exception.
      if (returnVal == 0)
      {
        msg = (MgwNotifMsg)stmt.getORAData(4, MgwNotifMsg.getORADataFactory());
      }
    }
    finally
    {
      stmt.close();
      stmt = null;
    }

    return msg;
  }

  /**
   * Send message
   * 
   * @param msg
   * @param timeout
   * @throws SQLException
   */
  public void sendMessage(MgwNotifMsg msg, Integer timeout) throws SQLException
  {
    String sql_stmt = "begin ?:= sys.mgw_notify.send_pipe_message(?,?,?); end;";
    OracleCallableStatement stmt = (OracleCallableStatement )m_conn.prepareCall(sql_stmt);
    try
    {
      stmt.registerOutParameter(1, OracleTypes.INTEGER);
      stmt.setString(2, m_pipeName);
      if (timeout != null)
        stmt.setInt(3, timeout);
      else
        stmt.setNull(3, OracleTypes.INTEGER);
      // The status out-parameter is never read, so only SQL errors reach the caller.
      stmt.setObject(4,msg);
      stmt.execute();
    }
    finally
    {
      stmt.close();
      stmt = null;
    }
  }
  
  
  /**
   * Empties the pipe but keeps it.
   */
  void purge() throws SQLException
  {
    String sql_stmt = "begin dbms_pipe.purge(?); end;";
    OracleCallableStatement stmt = (OracleCallableStatement )m_conn.prepareCall(sql_stmt);
    try
    {
      stmt.setString(1, m_pipeName);
      stmt.execute();
    }
    finally
    {
      stmt.close();
      stmt = null;
    }
  }
  
  public void remove() throws SQLException
  {
    String sql_stmt =
      "begin ? := dbms_pipe.remove_pipe(?); end;";
    OracleCallableStatement stmt = (OracleCallableStatement )m_conn.prepareCall(sql_stmt);
    try
    {
      stmt.registerOutParameter(1, OracleTypes.NUMBER);
      stmt.setString(2, m_pipeName);
      stmt.execute();
      // The remove status is ignored.
      stmt.getInt(1);
    }
    finally
    {
      stmt.close();
      stmt = null;
    }
  }
}
