package oracle.mgw.admin;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;
import oracle.jdbc.driver.OracleCallableStatement;
import oracle.mgw.admin.sqlj.MgwNotifMsg;

/**
 * This class contains methods needed for 
 * Sender: sending to Agent
 * Receiver: getting responses from agent.
 * 
 */
public class DBQueue 
{
  String m_queueName;
  Connection m_conn;
  
  /**
   * Create a named message queue.
   * 
   * @param conn
   * @param queueName
   * @throws SQLException
   */
  public DBQueue(Connection conn, String queueName) throws SQLException
  {
    // No database call is made here. The queue must already exist for later calls.
    m_queueName = queueName;
    m_conn  = conn;
  }
  
  /**
   * Get message from queue if message is available within timeout (or available)
   * if timeout is null.
   * 
   * @param timeout
   * @return Notify message
   * @throws MgwAdminException
   * @throws SQLException
   */
  public MgwNotifMsg getMessage(Integer timeout)
    throws MgwAdminException, SQLException
  {
    MgwNotifMsg msg = null;
    String sql_stmt = "begin sys.mgw_notify.dequeue(?,?,?,?); end;";
    OracleCallableStatement stmt = (OracleCallableStatement )m_conn.prepareCall(sql_stmt);
    try
    {
        stmt.setString(1, m_queueName);
      // A null timeout is sent as SQL NULL, leaving the wait to dequeue.
      if (timeout != null)
          stmt.setInt(2, timeout);
        else
          stmt.setNull(2, OracleTypes.INTEGER);
      stmt.registerOutParameter(3, Types.STRUCT,"SYS.MGW_NOTIF_MSG");
      // The message id comes back as RAW and is read but discarded.
      stmt.registerOutParameter(4, OracleTypes.RAW);
      stmt.execute();
      msg = (MgwNotifMsg)stmt.getORAData(3, MgwNotifMsg.getORADataFactory());    
      stmt.getBytes(4);
    } catch (SQLException e) {
      int code = e.getErrorCode();
      switch (code) {
        // ORA-25228 is the dequeue timeout error. It is turned into a null return, while every
        // other SQL error is rethrown.
        case 25228 :
          return msg;
      }
      throw e;
    }
    finally
    {
      stmt.close();
      stmt = null;
    }
    return msg;
  }

  /**
   * Send a message to the queue.
   * 
   * @param msg
   * @throws MgwAdminException
   * @throws SQLException
   */
  public void sendMessage(MgwNotifMsg msg) throws MgwAdminException, SQLException
  {
    String sql_stmt = "begin sys.mgw_notify.enqueue(?,?,?); end;";
    OracleCallableStatement stmt = (OracleCallableStatement )m_conn.prepareCall(sql_stmt);
    try
    {
      stmt.setString(1, m_queueName);
      stmt.setObject(2,msg);
      stmt.registerOutParameter(3, OracleTypes.RAW);
      stmt.execute();
      // The enqueue message id is read but discarded.
      stmt.getBytes(3);
    }
    finally
    {
      stmt.close();
      stmt = null;
    }
  }
  
  
  void purge() throws SQLException
  {
    purge(m_conn, m_queueName);
  }
  
  /**
   * Purge the queue
   * 
   * @param qName
   * @throws SQLException
   */
  static void purge(Connection conn, String qName) throws SQLException
  {
    String sql_stmt = "begin sys.mgw_notify.purge_queue(?); end;";
    OracleCallableStatement stmt = (OracleCallableStatement )conn.prepareCall(sql_stmt);
    try
    {
      stmt.setString(1, qName);
      stmt.execute();
    }
    finally
    {
      stmt.close();
      stmt = null;
    }
  }
}
