package oracle.mgw.admin;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.mgw.admin.sqlj.MgwNotifMsg;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.engine.Agent;
import oracle.mgw.engine.ManagedThr;

/**
 * Managed thread that listens on a database pipe for shutdown and
 * ping notifications and acts on them for the agent.
 */
public class PipeNotifier extends ManagedThr
{
  private Agent      m_agent;

  private DBParams   m_dbparams;
  private Connection m_pipeconn;

  private DBPipe     m_dbRecvPipe;
  private DBPipe     m_dbSendPipe;

  // when set to true will cause the thread to reset its connection to the database
  private volatile boolean m_resetConn = false; 

  // flag to set when a shutdown message has been received and called Agent.shutdown()
  // when this is set to true, the main loop will break and the thread will exit
  private boolean m_shutdownStarted = false;

  // counter incremented on every wait for a message
  // used to perform an operation once in a while to keep connection warm
  private int     m_primeCount      = 0;

  private MgwLog     m_logger;
  
  private static final int SHUTDOWN_NORMAL = 0;
  private static final int SHUTDOWN_ERROR = 1;
  
  /**
   * Passed to every getMessage call, so it limits how long a stop request or a connection reset
   * waits before the loop sees it.
   */
  public static final Integer TIMEOUT = new Integer(3);
  public static final String FACILITY = "PNotifier";
  private static final int COMPONENT = MgwLog.PNOTIFIER;
  
  public PipeNotifier (DBParams db, Agent agent)
  {
    super("PipeNotifier");
    m_dbparams = db;
    m_agent = agent;      
    m_logger = MgwLog.getMgwLogger();
  }
  
  /**
   * The new parameters take effect at the top of the next loop pass. A wait that is already
   * running keeps the old connection until it returns.
   */
  public synchronized void setConnectionInfo(DBParams db)
  {
    // set the database connectiion parameters and set a flag
    // so the main loop will reset the connection
    m_dbparams = db;
    m_resetConn = true;
  }
  
  protected void myRun ()
  {
    MgwNotifMsg msg;
    boolean pinged     = false;

    try
    {
      // connect to the db
      resetPipeConnection();
      
      // purge both pipes just in case
      m_dbRecvPipe.purge();
      m_dbSendPipe.purge();
      
      // prime the connection
      AdminUtil.primeConnection(m_pipeconn, FACILITY, COMPONENT);
      
      // commit the priming action and also the purge commands just in case there is a stale txn
      // holding the connection open 
      m_pipeconn.commit();

      // The loop ends when a stop is requested or once shutdownAgent has run, since that method
      // sets m_shutdownStarted as its last step.
      while (!getStop() && !m_shutdownStarted)
      {
        try
        {
          // check if connection is closed
          if (m_pipeconn.isClosed() || m_resetConn)
          {
            // attempt to reset the connectiion
            resetPipeConnection();
          }
          
          if (m_logger.isTRACE_DEBUG(COMPONENT))
            m_logger.trace(FACILITY, "Waiting for notification.", MgwLog.TRACE_DEBUG, COMPONENT);
        
          // wait for a message from the pipe
          msg = m_dbRecvPipe.getMessage(TIMEOUT);
          
          // increment the connection primer counter
          m_primeCount++;
          
          // check if it is time to prime the connection
          // hard coded prime every 200 loops
          if (m_primeCount > 200)
          {
            // The prime runs on the 201st wait since the last reset, whether or not those waits
            // returned a message.
            AdminUtil.primeConnection(m_pipeconn, FACILITY, COMPONENT);
            m_primeCount = 0;
          }
          
          // check the msg value
          if (msg != null)
          {
            // commit to release what the pipe read holds on the connection
            m_pipeconn.commit();
            
            // handle action accordingly
            switch (msg.getAction().intValue())
            {
              // Action 1 requests a shutdown and action 2 is a ping. Any other value is only
              // logged and the loop carries on.
              case DBConstants.SHUTDOWN:
                shutdownAgent("User has requested shutdown", null, SHUTDOWN_NORMAL);
                break;
  
              case DBConstants.PING:
                pinged = true;
                ping();
                break;
              default:
                m_logger.log(FACILITY, "unknown notification message type " + msg.getAction().intValue());
            } // endswitch
          } // endif
          else
          {
            // The first empty wait after a ping purges the response pipe, so a reply nobody read
            // does not stay there.
            if (pinged)
            {
              m_dbSendPipe.purge();
              pinged = false;
            }
          }
        }
        catch (SQLException se)
        {
          int errcode = se.getErrorCode();
          switch (errcode)
          {
            // Only error 17008 is handled in place, by reconnecting. Any other SQLException, or a
            // failure inside the reset, goes to the outer handlers, which shut the agent down with
            // an error.
            case 17008:
              if (m_logger.isTRACE_LITE(COMPONENT))
              {
                m_logger.trace(FACILITY, "PipeNotifier: " + "Connection is closed.", MgwLog.TRACE_LITE, COMPONENT);
              }
              resetPipeConnection();
              break;  // reconnect on close
            default: 
              throw new MgwAdminException(MsgCodes.GENERIC, "", se);
          }
        }
      } // endwhile !getstop, !m_shutdownstarted
    }
    catch(RuntimeException rtEx)
    {
      shutdownAgent("RTX in shutdown/ping notification handler", rtEx, SHUTDOWN_ERROR);
    }
    catch(Error er)
    {
      shutdownAgent("Error in shutdown/ping notification handler", er, SHUTDOWN_ERROR);
    }
    catch(Exception ex)
    {
      shutdownAgent("Error in shutdown/ping notification handler", ex, SHUTDOWN_ERROR);
    }

    // Runs on every exit path, including after shutdownAgent has already called cleanup.
    cleanup();
  }

  
  
  // this method attempts to reset the connections for the pipe notification
  private synchronized void resetPipeConnection() throws SQLException, MgwAdminException
  {
    if (m_logger.isTRACE_LITE(COMPONENT))
    {
      m_logger.trace(FACILITY, "PipeNotifier: " + "Creating/Resetting connection", MgwLog.TRACE_LITE, COMPONENT);
    }

    // close the existing connection
    if (m_pipeconn != null)
      m_pipeconn.close();
    
    // get a new connection
    m_pipeconn = AdminUtil.getJdbcConnection(m_dbparams);
    
    // connect the send/receive pipes
    m_dbRecvPipe = new DBPipe(m_pipeconn, "Mgw_Notify_Pipe", true);
    m_dbSendPipe = new DBPipe(m_pipeconn, "Mgw_Response_Pipe", true);
    
    // reset the connection reset flag
    m_resetConn = false;
  }

  /**
   * Process PING message request
   */
  private void ping() throws SQLException
  {
    if (m_logger.isTRACE_LITE(COMPONENT))
    {
      m_logger.trace(FACILITY, "PipeNotifier: " + "received notification: PING message", MgwLog.TRACE_LITE, COMPONENT);
    }
    // we are up, so just bounce back the PING
    MgwNotifMsg msg = new MgwNotifMsg(m_pipeconn);
    // 101 is the reply action sent back on the response pipe for a ping.
    msg.setAction(new Integer(DBConstants.PING_RESPONSE));
    m_dbSendPipe.sendMessage(msg, null);
    
    // release locks held
    m_pipeconn.commit();
  }
  
  protected void forceStop()
  {
    cleanup();
  }

  
  /**
   * The pipes and the connection are released before the agent is told to stop. The flag is set
   * last, so the loop exits once this returns.
   */
  private void shutdownAgent(String reason, Throwable thr, int shutdownType)
  {
    if (m_logger.isTRACE_LITE(COMPONENT))
    {
      m_logger.trace(FACILITY, "PipeNotifier: " + "received notification: SHUTDOWN message", MgwLog.TRACE_LITE, COMPONENT);
    }

    cleanup();
    
    if (thr == null)
    {
      // shutdown with no exception stack
      if (shutdownType == SHUTDOWN_NORMAL)
        m_agent.shutdownNormal(reason);
      else
        m_agent.shutdown(reason);
    }
    else
    {
      m_agent.shutdown(reason, thr);
    }

    // set flag so the thread will also exit
    m_shutdownStarted = true;
  }
  
  private void cleanup()
  {
    if (m_dbSendPipe != null)
    {
      try
      {
        m_dbSendPipe.remove();
      }
      catch (SQLException e)
      {}
    }
    
    if (m_dbRecvPipe != null)
    {
      try
      {
        m_dbRecvPipe.remove();
      }
      catch (SQLException e)
      {
      }
    }
    
    if (m_pipeconn != null)
    {
      try
      {
        m_pipeconn.close();
      }
      catch (SQLException e)
      {
      }
    }
  }
}
