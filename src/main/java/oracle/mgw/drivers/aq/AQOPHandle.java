package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.drivers.BaseOPHandle;

/**
 *  An AQOPHandle contains the operational state necessary to perform Message
 *  Gateway operations on an AQ system that is accessed using a JDBC connection.
 *<p>
 *  An AQOPHandle is created using the AQOPHandleFactory factory method
 *  createOPHandle().  The producer and consumer clients associated with it
 *  are driver-specific implementations of the base JMS-like MsgProducer and
 *  MsgConsumer interfaces.
 *<p>
 *<b>See Also:</b><p>
 * <BR>
 *  {@link oracle.mgw.drivers.aq.AQOPHandleFactory AQOPHandleFactory}
 * <BR>
 *  {@link oracle.mgw.drivers.aq.AQMsgConsumer AQMsgConsumer}
 * <BR>
 *  {@link oracle.mgw.drivers.aq.AQMsgProducer AQMsgProducer}
 *
 * <BR>
 *  {@link oracle.mgw.common.MsgConsumer MsgConsumer}
 * <BR>
 *  {@link oracle.mgw.common.MsgProducer MsgProducer}
 *
 * <BR>
 *  {@link oracle.mgw.drivers.BaseOPHandle BaseOPHandle}
 * <BR>
 *  {@link oracle.mgw.drivers.BaseOPHandleFactory BaseOPHandleFactory}
 */

public class AQOPHandle
extends BaseOPHandle
{
  private static final String   FACILITY      = "AQD:OpHandle";
  private static final int      COMPONENT     = MgwLog.AQDRIVER;
  private MgwLog                m_logger;
  private Connection            m_connection;
  private boolean               m_done;
  private long                  m_timestamp;

  private Statement             m_statement;
  private SQLException          m_sql_ex;

  /**
   *  Constructs a new AQOPHandle.
   *<p>
   *  @param  connection    database connection used by the new AQOPHandle
   */
  AQOPHandle(Connection connection)
  throws GatewayException
  {
    m_logger = MgwLog.getMgwLogger();
    m_connection = connection;
    m_timestamp = 0;
    m_done = false;
  }


  /**
   *  Close the AQOPHandle.
   *<p>
   *  If a database connection is opened for this OPHandle, it is rolled back
   *  and closed.  Any message producer and consumer clients created for this
   *  OPHandle are then destroyed.
   */
  public void close()
  throws GatewayException
  {
    GatewayException closeE = null;
    if (null != m_connection)
    {
      if (m_logger.isTRACE_LITE(COMPONENT))
      {
        m_logger.trace(FACILITY,"closing database connection",MgwLog.TRACE_LITE,COMPONENT);
      }

      // rollback before closing the connection, for cleanup in case it hasn't
      // been done earlier; a rollback failure is only traced
      try
      {
        m_connection.rollback();
      }
      catch (SQLException sqlE)
      {
        if (m_logger.isTRACE_LITE(COMPONENT))
        {
          String errm = new StringBuffer().
                 append("rollback during close failed; error: ").
                 append(sqlE.getErrorCode()).toString();
          m_logger.trace(FACILITY,errm,sqlE,MgwLog.TRACE_LITE,COMPONENT);
        }
      }

      try
      {
        // If close fails, the error is thrown only after m_connection is cleared and the clients
        // below are destroyed.
        m_connection.close();
      }
      catch (SQLException sqlE)
      {
        if (m_logger.isTRACE_DEBUG(COMPONENT))
        {
          String errm = new StringBuffer().
                 append("close failed; error: ").
                 append(sqlE.getErrorCode()).toString();
          m_logger.trace(FACILITY,errm,sqlE,MgwLog.TRACE_DEBUG,COMPONENT);
        }
        closeE = MgwUtil.GatewayException(sqlE,MsgCodes.DBCONN_CLOSE_ERR,
                                           String.valueOf(sqlE.getErrorCode()));
      }
      // The producer and consumer teardown below runs even when no connection was held.
      m_connection = null;
    }

    // Destroy the associated producers and consumers...
    // Explicitly done, so that these client producer and consumer instances
    // will know that they have been closed
    for (Enumeration e=m_producers.elements(); e.hasMoreElements();)
      destroyProducer((AQMsgProducer)(e.nextElement()));

    m_producers.clear();

    for (Enumeration e=m_consumers.elements(); e.hasMoreElements();)
      destroyConsumer((AQMsgConsumer)(e.nextElement()));

    m_consumers.clear();
    if (null != closeE)
      throw closeE;
  }


  /**
   *  Ask if the AQOPHandle believes it is alive.
   *  Performs a lightweight check, for a live JDBC connection.
   */
  public boolean isConnected()
  {
    // Returns false when there is no connection or when isClosed throws. No statement is run, so a
    // link the driver has not yet noticed is dropped still reports true.
    boolean connected = false;
    if (null != m_connection)
    {
      try
      {
        if (false == m_connection.isClosed())
        {
          connected = true;
        }
      }
      catch (SQLException sqlE)
      {
        if (m_logger.isTRACE_LITE(COMPONENT))
        {
          String errm = new StringBuffer().
                 append("isClosed failed; error: ").
                 append(sqlE.getErrorCode()).toString();
          m_logger.trace(FACILITY,errm,sqlE,MgwLog.TRACE_LITE,COMPONENT);
        }
      }
    }
    return connected;
  }


  /**
   *  Commit the current transaction.
   *<p>
   *  Commits the currently active database transaction for this AQOPHandle.
   */
  public void commit()
  throws GatewayException
  {
    // close() sets the connection to null, so commit after close throws error 201.
    if (null == m_connection)
      throw MgwUtil.GatewayException(null,MsgCodes.GENERIC_INTERNAL,"no connection established");
    try
    {
      m_connection.commit();
    }
    catch (SQLException sqlE)
    {
      if (m_logger.isTRACE_DEBUG(COMPONENT))
      {
        String errm = new StringBuffer().
               append("commit failed; error: ").
               append(sqlE.getErrorCode()).toString();
        m_logger.trace(FACILITY,errm,sqlE,MgwLog.TRACE_DEBUG,COMPONENT);
      }
      throw MgwUtil.GatewayException(sqlE,MsgCodes.COMMIT_ERROR);
    }
  }


  /**
   *  Rollback the current transaction.
   *<p>
   *  Rolls back the currently active database transaction for this AQOPHandle.
   */
  public void rollback()
  throws GatewayException
  {
    // Same rule as commit: rollback after close throws error 201.
    if (null == m_connection)
      throw MgwUtil.GatewayException(null,MsgCodes.GENERIC_INTERNAL,"no connection established");
    try
    {
      m_connection.rollback();
    }
    catch (SQLException sqlE)
    {
      if (m_logger.isTRACE_DEBUG(COMPONENT))
      {
        String errm = new StringBuffer().
               append("rollback failed; error: ").
               append(sqlE.getErrorCode()).toString();
        m_logger.trace(FACILITY,errm,sqlE,MgwLog.TRACE_DEBUG,COMPONENT);
      }
      throw MgwUtil.GatewayException(sqlE,MsgCodes.ROLLBACK_ERROR);
    }
  }

  public Connection getConnection()
  {
    return m_connection;
  }

  protected void destroyConsumer(MsgConsumer consumer)
  throws GatewayException
  {
    if (null != consumer)
      ((AQMsgConsumer)consumer).destroy();
  }

  /**
   * Every registered producer must be an AQMsgProducer, or the cast fails.
   */
  protected void destroyProducer(MsgProducer producer)
  throws GatewayException
  {
    if (null != producer)
      ((AQMsgProducer)producer).destroy();
  }

}
