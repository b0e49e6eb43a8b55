package oracle.mgw.drivers.aq;

import java.sql.Connection;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.drivers.BaseOPHandle;
import oracle.mgw.drivers.BaseOPHandleFactory;

/**
 *  A BaseOPHandleFactory implementation for AQ performs the function of creating
 *  an opened AQOPHandle on request for the AQ driver.
 *<p>
 *<b>See Also:</b><br>
 * <BR>
 *  {@link oracle.mgw.drivers.aq.AQOPHandle AQOPHandle}
 * <BR>
 *  {@link oracle.mgw.drivers.BaseOPHandle BaseOPHandle}
 * <BR>
 *  {@link oracle.mgw.drivers.BaseOPHandleFactory BaseOPHandleFactory}
 */

public class AQOPHandleFactory
 implements BaseOPHandleFactory
{
  private int     m_connType;
  private String  m_database;
  private String  m_username;
  private String  m_password;


  /**
   *  Constructs a BaseOPHandleFactory for AQ.
   *<p>
   *  The connection type parameter is used to identify the connection type
   *  for the specific system being accessed.
   *<p>
   *  @param  connType    connection type
   *  @param  database    database connect string
   *  @param  username    AQ username for login
   *  @param  password    AQ username password
   */
  AQOPHandleFactory(int connType, String database, String username, String password)
  {
    // The connect settings are kept so that each createOPHandle call can pass them to
    // AQConnectionMgr.
    m_connType = connType;
    m_database = database;
    m_username = username;
    m_password = password;
  }


  /**
   *  An active opened AQOPHandle is created using an opened database connection
   *  obtained from the AQConnectionMgr.
   */
  public BaseOPHandle
  createOPHandle()
   throws GatewayException
  {
    // Each call wraps the returned connection in a new AQOPHandle. That handle then owns the
    // connection and rolls it back and closes it in close().
    if (MgwLog.getMgwLogger().isTRACE_LITE(MgwLog.AQDRIVER))
    {
      MgwLog.getMgwLogger().trace("AQD","creating database connection",MgwLog.TRACE_LITE,MgwLog.AQDRIVER);
    }

    Connection connection =
       AQConnectionMgr.getConnection(m_connType,m_database,m_username,m_password);

    return new AQOPHandle(connection);
  }

}
