/*
 * Reads and updates the messaging gateway's configuration tables over one JDBC connection that
 * each AdminMgr owns. checkAndResetConnection opens that connection when it is null or closed,
 * turns auto-commit off and rebuilds the four table-access objects on it, so they always use the
 * current connection. getConfig takes the admin lock and switches to serializable isolation. It
 * marks the agent as initializing and loads agent parameters, links, foreign queues, subscribers
 * and schedules into one Config. It then purges the notification queue, commits and unlocks. The
 * other methods write single-row status, statistics or delete changes, each committing itself or
 * rolling back and throwing MgwAdminException; setConnectionInfo reconnects with new parameters
 * and shuts the agent down if that fails.
 */
package oracle.mgw.admin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jdbc.driver.OracleCallableStatement;
import oracle.mgw.admin.sqlj.MgwMqseriesProperties;
import oracle.mgw.admin.sqlj.MgwProperties;
import oracle.mgw.admin.sqlj.MgwProperty;
import oracle.mgw.admin.sqlj.MgwiForeignQueue;
import oracle.mgw.admin.sqlj.MgwiMsgLink;
import oracle.mgw.admin.sqlj.MgwiSchedule;
import oracle.mgw.admin.sqlj.MgwiSubscriber;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.SchParams;
import oracle.mgw.common.SubParams;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.drivers.aq.AQLinkParamsNFactory;
import oracle.mgw.drivers.mq.MQLinkParamsNFactory;
import oracle.mgw.engine.Agent;
import oracle.mgw.engine.AgentParams;
import oracle.mgw.engine.Config;

/**
 * This class contains all the admin interface with the gateway data tables. 
 */

public class AdminMgr
{
    /**
     * Facility and component identifiers passed with every log and trace call made from this
     * class.
     */
    private final static String FACILITY  = "AdminMgr";
    private final static int    COMPONENT = MgwLog.ADMIN_MGR;

    private final static String BASE_OCI_CONN_STRING  = "jdbc:oracle:oci8:@";
    private final static String BASE_THIN_CONN_STRING = "jdbc:oracle:thin:@";

    private MgwLog              m_logger;
    private Agent               m_agent;
    /**
     * The one connection used by every query and update here. Auto-commit is off, so each method
     * commits or rolls back its own work. checkAndResetConnection replaces it when it is found
     * null or closed.
     */
    private Connection          m_conn   = null;
    /**
     * Used only in log text and error messages; the connection itself is opened from m_dbparams.
     */
    private String              m_connString;
    /**
     * Parameters that checkAndResetConnection opens a new connection from; setConnectionInfo
     * replaces them.
     */
    private DBParams            m_dbparams;

    // static proxies to MgwiXXXX classes.
    private MgwiMsgLink         m_staticLink;
    /**
     * All four are created together with each new connection, so they stay bound to whatever
     * m_conn currently is.
     */
    private MgwiForeignQueue    m_staticQ;
    private MgwiSubscriber      m_staticSub;
    private MgwiSchedule        m_staticSched;

    /**
     * Construction opens the connection at once: a SQLException becomes DBCONN_ERR carrying the
     * vendor error code and connect string. An MgwAdminException from the reset passes straight
     * through.
     */
    public AdminMgr(DBParams dbparams, Agent agent) throws MgwAdminException
    {
        m_logger = MgwLog.getMgwLogger();
        m_dbparams = dbparams;
        m_connString = AdminUtil.getConnectionString(dbparams);
        m_agent = agent;

        // Setup connection
        try
        {
            m_logger.log(FACILITY,"Connecting to database using connect string = "
                         + m_connString);
            // A null connection forces checkAndResetConnection down its open branch, which also
            // creates the table-access objects.
            m_conn = null;
            checkAndResetConnection();
        }
        catch (SQLException e) 
        {
            String err = m_logger.getMsg(MsgCodes.DBCONN_ERR, 
                       String.valueOf(e.getErrorCode()), m_connString);
            throw new MgwAdminException(MsgCodes.DBCONN_ERR, err, e);
        }
    }

    /**
     * Returns the configuration of this agent from the gateway tables.
     */
    public Config getConfig() throws MgwAdminException
    {
        if (m_logger.isTRACE_LITE(COMPONENT))
            m_logger.trace(FACILITY, "AdminMgr: entering getConfig",
                           MgwLog.TRACE_LITE, COMPONENT);

        Config cfg = new Config();
        // The lock is taken outside the try, so a lock failure throws without reaching the finally
        // that would call unlockAgentConfig.
        lockAgentConfig(30);
        try
        {
            // Serializable isolation makes the reads that follow see the tables as of a single
            // point, so the links, queues, subscribers and schedules loaded here agree with each
            // other.
            m_conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            // Set the Agent status to Initializing
            setAgentStateInfo(DBConstants.INITIALIZING, "Initializing");

            // getAgentParams returns null when the gateway table has no row, and Config then holds
            // null agent parameters.
            cfg.agentParams = getAgentParams();
            cfg.links = getLinks();
            cfg.dests = getForeignQueues(cfg.links);
            // This read also writes: getSubscribers passes each row through resetSubInfo, which
            // clears error fields and statistics and commits each update on its own.
            cfg.subscribers =  getSubscribers();
            cfg.schedules =  getSchedules();

            // Purge the events queue
            DBQueue.purge(m_conn, "SYS.Mgw_Notify_Queue");

            // Commits the purge. Any SQLException above goes to the catch instead, which rolls
            // back whatever is still uncommitted.
            m_conn.commit();
            // Restores the default level for the single-row updates that follow. After a failure
            // the catch rolls back and restores it.
            m_conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        }
        catch (SQLException e) 
        {
            // Rollback and isolation reset are best effort; their own failures are dropped so that
            // the original error is reported as DBCONFIG_ERR.
            try
            {
                m_conn.rollback();
                m_conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            }
            catch (SQLException se) {}
            String err = m_logger.getMsg(MsgCodes.DBCONFIG_ERR);
            throw new MgwAdminException(MsgCodes.DBCONFIG_ERR, err, e);
        }
        finally
        {
            // Runs on success and on failure. An unlock failure thrown here takes the place of any
            // DBCONFIG_ERR thrown from the catch.
            unlockAgentConfig();
        }

        if (m_logger.isTRACE_LITE(COMPONENT))
            m_logger.trace(FACILITY, "AdminMgr: leaving getConfig",
                           MgwLog.TRACE_LITE, COMPONENT);
        return cfg;
    }

    /**
     * Closing the current connection makes checkAndResetConnection see it as closed. It then opens
     * a fresh one from the new parameters and rebuilds the table-access objects. Failures are not
     * thrown to the caller; they shut the agent down with the reason.
     */
    synchronized public void setConnectionInfo(DBParams dp)
    {
        // Stored first because checkAndResetConnection opens from m_dbparams, not from dp.
        m_dbparams = dp;
        if (m_logger.isTRACE_DEBUG(COMPONENT))
            m_logger.trace(FACILITY, "AdminMgr: entering setConnectionInfo",
                           MgwLog.TRACE_DEBUG, COMPONENT);
        try
        {
            // Recomputed so later log and error messages name the new target.
            m_connString = AdminUtil.getConnectionString(dp);
            if (m_conn != null)
                m_conn.close();
            checkAndResetConnection();

            if (m_logger.isTRACE_LITE(COMPONENT))
                m_logger.trace(FACILITY, "AdminMgr: reset connection",
                               MgwLog.TRACE_LITE, COMPONENT);
        }
        catch (SQLException sqle) 
        {
            String reason = m_logger.getMsg(MsgCodes.DBCONN_ERR, 
                      String.valueOf(sqle.getErrorCode()), m_connString);
            m_agent.shutdown(reason, sqle);           
        }
        catch (MgwAdminException mae)
        {
            m_agent.shutdown(mae.getReason(), mae);           
        }

        if (m_logger.isTRACE_DEBUG(COMPONENT))
            m_logger.trace(FACILITY, "AdminMgr: leaving setConnectionInfo",
                           MgwLog.TRACE_DEBUG, COMPONENT);
    }
    
    /**
     * Records an error count and message for one subscriber, stamped with the current time. Status
     * is passed as null, so config_state is left unchanged.
     */
    public void setSubInfo(String guid, int numErrs, String errMsg) 
                                                   throws MgwAdminException
    {
        Timestamp errStamp = new Timestamp(System.currentTimeMillis());
        pSetSubInfo(guid, null, numErrs, errMsg, errStamp);
    }
    
    /**
     * Updates the one subscriber row whose guid matches. The guid arrives as a hex string and is
     * converted to bytes for the match. A null status leaves config_state alone; a non-null one
     * also writes it. Commits on success; on SQLException it rolls back and throws
     * DBSUB_UPDATE_ERR. A guid that matches no row updates nothing and raises no error.
     */
    synchronized void pSetSubInfo(String guid, Integer status, int numErrs, 
                       String errMsg, Timestamp errTime) throws MgwAdminException
    {
        if (guid == null )
            throw new MgwAdminException(MsgCodes.GENERIC_INTERNAL, 
                                        "subscriber GUID is null");

        PreparedStatement pstmt = null;
        try
        {
            checkAndResetConnection();
            String sql_stmt = null;
            if (status == null)
            {
                sql_stmt =
                  "update sys.mgw$_subscribers set num_fails = ?, err_time = ?, err_message = ?"
                  + " where guid = ?";
            }
            else
            {
                sql_stmt =
                  "update sys.mgw$_subscribers set num_fails = ?,err_time = ?,err_message = ?"
                  + ",config_state = ?"
                  + " where guid = ?";
            }
            pstmt = m_conn.prepareStatement(sql_stmt);

            pstmt.setInt(1, numErrs);
            pstmt.setTimestamp(2, errTime);
            pstmt.setString(3, errMsg);
            // Parameter positions must follow the SQL chosen above. With a status, position 4 is
            // config_state and 5 is the guid; without one, position 4 is the guid.
            if (status != null)
            {
                pstmt.setInt(4, status.intValue());
                pstmt.setBytes(5, MgwUtil.hexToBytes(guid));
            }
            else
            {
                pstmt.setBytes(4, MgwUtil.hexToBytes(guid));
            }
            pstmt.execute();
            m_conn.commit();
        }
        catch (SQLException e) 
        {
            try { m_conn.rollback(); } catch (SQLException se) {}
            throw new MgwAdminException(MsgCodes.DBSUB_UPDATE_ERR, 
                      m_logger.getMsg(MsgCodes.DBSUB_UPDATE_ERR, guid), e);
        }
        finally 
        {
            // Close failures are ignored so they never hide the result or the exception from the
            // try.
            try 
            {
                if (pstmt != null) pstmt.close();
                pstmt = null;
            } catch (SQLException se) {}
        }
    }

    /**
     * Overwrites the current propagated and exception message counts of one subscriber and commits
     * at once. resetSubInfo calls it with zeros when the configuration loads.
     */
    synchronized public void setSubStatistic(String guid, int numMsgs, 
                                             int numExceptionMsgs) throws MgwAdminException
    {
        PreparedStatement pstmt = null;
        if (guid == null)
        {
            throw new MgwAdminException(MsgCodes.GENERIC_INTERNAL, 
                                        "subscriber GUID is null");
        }

        try
        {
            String sql_stmt =
              "update sys.mgw$_subscribers set curr_prop_msgs = ?,"
              + "curr_exq_msgs = ? "
              + " where guid = ?";

            checkAndResetConnection();
            pstmt = m_conn.prepareStatement(sql_stmt);

            pstmt.setInt(1, numMsgs);
            pstmt.setInt(2, numExceptionMsgs);
            pstmt.setBytes(3, MgwUtil.hexToBytes(guid));
             
            pstmt.execute();
            m_conn.commit();
        }
        catch (SQLException e) 
        {
            try { m_conn.rollback(); } catch (SQLException se) {}
            throw new MgwAdminException(MsgCodes.DBSUB_UPDATE_ERR, 
                      m_logger.getMsg(MsgCodes.DBSUB_UPDATE_ERR, guid),  e);
        }
        finally 
        {
            try 
            {
                if (pstmt != null) pstmt.close();
                pstmt = null;
            }
            catch (SQLException se) {}
        }
    }

    synchronized public void setAgentStateInfo(int state, String info) 
                                        throws MgwAdminException
    {
        PreparedStatement pstmt = null;
        try
        {
            // The update has no where clause, so it sets agent_status on every row of the gateway
            // table. The commit that follows also ends any transaction the caller has open, as in
            // getConfig.
            String sql_stmt =
                    "update sys.mgw$_gateway set agent_status = ?";

            checkAndResetConnection();
            pstmt = m_conn.prepareStatement(sql_stmt);

            pstmt.setInt(1, state);
            pstmt.execute();
            m_conn.commit();
        } catch (SQLException e) {
            try { m_conn.rollback(); } catch (SQLException se) {}
            throw new MgwAdminException(MsgCodes.DBAGENT_UPDATE_ERR, 
                      m_logger.getMsg(MsgCodes.DBAGENT_UPDATE_ERR), e);
        } finally {
            try {
                if (pstmt != null) pstmt.close();
                pstmt = null;
            } catch (SQLException se) {}
        }
    }

    /**
     * The method removes the subscriber from the configuration of this 
     * agent.
     *
     * @param   guid  the global unique ID of the subscriber to be removed
     */
    synchronized public void removeSubscriber(String guid) throws MgwAdminException
    {
        if (m_logger.isTRACE_LITE(COMPONENT))
            m_logger.trace(FACILITY, 
                           "AdminMgr: removing subscriber, "+guid+", from configuration",
                           MgwLog.TRACE_LITE, COMPONENT);
        // The delete goes through the table-access object bound to m_conn, and the commit is
        // issued on that same connection; a failure rolls back and throws DBSUB_DELETE_ERR.
        try
        {
            m_staticSub.deleteGuid(MgwUtil.hexToBytes(guid));
            m_conn.commit();
        }
        catch (SQLException e)
        {
            try { m_conn.rollback(); } catch (SQLException se) {}
            throw new MgwAdminException(MsgCodes.DBSUB_DELETE_ERR, 
                      m_logger.getMsg(MsgCodes.DBSUB_DELETE_ERR, guid), e);
        }
    }

    /**
     * Marks the agent as shutting down, then closes the connection. A later call that goes through
     * checkAndResetConnection reopens it, because it is then closed.
     */
    synchronized public void shutdown()
    {
        try
        {
            // The state is written before the close because the update needs the open connection.
            // Failures are logged, not thrown, so shutdown always returns. The close runs even
            // when the update fails.
            try { setAgentStateInfo(DBConstants.SHUTTING_DOWN, "Shutting down"); }
            finally { if (!m_conn.isClosed()) m_conn.close(); }
        }
        catch (MgwAdminException me) 
        {
            m_logger.exception(FACILITY, me);
        }
        catch (SQLException se) 
        {
            m_logger.exception(FACILITY, se);
        }
    }

    /**
     * Calls the lock_admin database procedure, passing timeout through unchanged. It neither
     * commits nor rolls back and keeps no state in Java. getConfig releases the lock from its
     * finally through unlockAgentConfig.
     */
    synchronized void lockAgentConfig(int timeout) 
      throws MgwAdminException
    {
        if (m_logger.isTRACE_HIGH(COMPONENT))
            m_logger.trace(FACILITY, "AdminMgr: entering lockAgentConfig",
                           MgwLog.TRACE_HIGH, COMPONENT);
        OracleCallableStatement pstmt = null;
        String sql_stmt = "begin sys.mgwi_admin.lock_admin(?); end;";
        try
        {
            // The cast needs a connection from the Oracle JDBC driver; with any other driver it
            // throws ClassCastException.
            pstmt = (OracleCallableStatement) m_conn.prepareCall(sql_stmt);
            pstmt.setInt(1, timeout);
            pstmt.execute();
        }
        catch (SQLException e)
        {
            throw new MgwAdminException(MsgCodes.DBLOCK_GET_ERR, 
                         m_logger.getMsg(MsgCodes.DBLOCK_GET_ERR), e);
        }
        finally
        {
            try 
            {
                if (pstmt != null) pstmt.close();
                pstmt = null;
            }
            catch (SQLException se) {}
        }
        if (m_logger.isTRACE_HIGH(COMPONENT))
            m_logger.trace(FACILITY, "AdminMgr: leaving lockAgentConfig", 
                           MgwLog.TRACE_HIGH, COMPONENT);
    }

    synchronized void unlockAgentConfig() throws MgwAdminException
    {
        if (m_logger.isTRACE_HIGH(COMPONENT))
            m_logger.trace(FACILITY, "AdminMgr: entering unlockAgentConfig",
                           MgwLog.TRACE_HIGH, COMPONENT);
        OracleCallableStatement pstmt = null;
        // Releases the lock taken by lockAgentConfig on the same connection; failure throws
        // DBLOCK_REL_ERR.
        String sql_stmt = "begin sys.mgwi_admin.unlock_admin; end;";
        try
        {
            pstmt = (OracleCallableStatement) m_conn.prepareCall(sql_stmt);
            pstmt.execute();
        }
        catch (SQLException e)
        {
            throw new MgwAdminException(MsgCodes.DBLOCK_REL_ERR, 
                          m_logger.getMsg(MsgCodes.DBLOCK_REL_ERR), e);
        }
        finally
        {
            try 
            {
                if (pstmt != null) pstmt.close();
                pstmt = null;
            }
            catch (SQLException se) {}
        }
        if (m_logger.isTRACE_HIGH(COMPONENT))
            m_logger.trace(FACILITY, "AdminMgr: leaving unlockAgentConfig", 
                           MgwLog.TRACE_HIGH, COMPONENT);
    }

    /**
     * Reads only the first row returned. The AgentParams constructor takes max_memory first and
     * max_connections second, the reverse of the select list.
     */
    protected AgentParams getAgentParams()
      throws SQLException, MgwAdminException
    {
        AgentParams ap = null;
        String sql_stmt =
          "select max_connections, max_memory from sys.mgw$_gateway";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            pstmt = m_conn.prepareStatement(sql_stmt);
            rs = pstmt.executeQuery();
            if ( rs.next() )
            {
                ap = new AgentParams(rs.getInt("max_memory"), 
                                     rs.getInt("max_connections"));
            }
        }
        finally
        {
            // Both are closed even when the query throws, and a SQLException from the query
            // propagates to getConfig.
            if (rs != null) rs.close();
            if (pstmt != null) pstmt.close();
            pstmt = null;
        }
        return ap;
    }  

    /**
     * Builds a SchParams for each id from getSchedIds. A schedule whose entry loads as null, or
     * that has a null propagation type or null state, aborts the whole load with GENERIC_INTERNAL
     * rather than being skipped.
     */
    protected Vector getSchedules() throws SQLException, MgwAdminException
    {
        checkAndResetConnection();
        Vector schednames = getSchedIds(m_conn);
        Vector scheds = new Vector();
        for (int i=0; i<schednames.size(); i++)
        {
            SchParams schedParams = null;
            MgwiSchedule isched = m_staticSched.loadEntry((String) schednames.elementAt(i));
            if (isched != null)
            {
                Integer proptype = isched.getMProptype();
                if (proptype == null)
                    throw new MgwAdminException(MsgCodes.GENERIC_INTERNAL,
                                                "attribute, propType, is null");
                // Any propagation type other than INBOUND_PROPAGATION counts as outbound, and
                // below, any state other than SCHED_ENABLED counts as disabled.
                boolean isInbound = (proptype.intValue() == DBConstants.INBOUND_PROPAGATION);
                Integer state = isched.getMState();
                if (state == null)
                    throw new MgwAdminException(MsgCodes.GENERIC_INTERNAL,
                                                "attribute, state, is null");
                boolean isEnabled = (state.intValue() == DBConstants.SCHED_ENABLED);
                // The raw guid bytes are carried onward as a hex string, the same form pSetSubInfo
                // and removeSubscriber convert back.
                schedParams = new SchParams(MgwUtil.bytesToHex(isched.getMGuid()),
                                            isched.getMId(),
                                            isched.getMSource(),
                                            isched.getMDestination(), isInbound,
                                            isEnabled);
                scheds.addElement(schedParams);
            }
            else
                throw new MgwAdminException(MsgCodes.GENERIC_INTERNAL, 
                                        "schedule, "+schednames.elementAt(i)+", is null");
        }
        return scheds;
    }

    /**
     * Builds a SubParams for each subscriber id. Ids whose entry loads as null are skipped
     * silently.
     */
    protected Vector getSubscribers() throws SQLException, MgwAdminException
    {
        checkAndResetConnection();
        Vector subnames = getSubIds(m_conn);
        Vector subs = new Vector();
        for (int i=0; i<subnames.size(); i++)
        {
            SubParams subParams = null;
            MgwiSubscriber isub = 
                    m_staticSub.loadEntry((String) subnames.elementAt(i));
            if (isub != null)
            {
                // resetSubInfo writes to the database and commits before the row is used, so the
                // state read below is the normalized one.
                isub = resetSubInfo(isub);
                boolean isInbound = (isub.getMProptype().intValue() == DBConstants.INBOUND_PROPAGATION);
                // Only CREATE_AGENT makes a subscriber valid; DELETE_PENDING, null or any other
                // state leaves it invalid. A row stored as CREATE_USER was moved to CREATE_AGENT
                // by resetSubInfo just above, so it comes out valid.
                boolean isValid = false;
                Integer configState = isub.getMConfigstate();
                if (configState != null)
                {
                    if (configState.equals(DBConstants.CREATE_AGENT))
                        isValid = true;
                    else if (configState.equals(DBConstants.DELETE_PENDING))
                        isValid = false;
                }
                subParams = new SubParams(MgwUtil.bytesToHex(isub.getMGuid()), 
                                          isub.getMId(),
                                          isub.getMSource(), 
                                          isub.getMDestination(), 
                                          isub.getMRule(), 
                                          isub.getMTransformation(), isInbound,
                                          isub.getMExceptionqueue(), isValid);
                subs.addElement(subParams);
            }
        }
        return subs;
    }

    /**
     * getForeignQueueNames returns a flat vector of name and link-name pairs, so the loop steps by
     * two and reads elements i and i+1. For [Q1, L1, Q2, L2] it loads (Q1, L1) and then (Q2, L2).
     * Entries that load as null are skipped.
     */
    protected Vector getForeignQueues(Vector links)
      throws SQLException, MgwAdminException
    {
        checkAndResetConnection();
        Vector destnames = getForeignQueueNames(m_conn);
        Vector dests = new Vector();
        for (int i=0; i<destnames.size(); i+=2)
        {
            DestParams destParams = null;
            MgwiForeignQueue iqueue = 
               m_staticQ.loadEntry((String) destnames.elementAt(i),
                                   (String) destnames.elementAt(i+1));
            if (iqueue != null)
            {
                // A null domain leaves isTopic null rather than false. Otherwise only IS_TOPIC
                // yields true.
                Integer domain = iqueue.getMDomain();
                Boolean isTopic = null;
                if (domain != null)
                    isTopic = new Boolean(domain.intValue() == DBConstants.IS_TOPIC);
                // Null when the queue has no stored options; see getOptionHashtable.
                Hashtable options = 
                  getOptionHashtable(iqueue.getMOptions(), "AdminMgr: Foreign Queue options");
                String linkname = iqueue.getMLink();
                destParams =
                    new DestParams(MgwUtil.bytesToHex(iqueue.getMGuid()), 
                                   iqueue.getMName(), 
                                   linkname,
                                   iqueue.getMProviderQueue(),
                                   isTopic, options);
                dests.addElement(destParams);
            }
        }
        return dests;
    }

    /**
     * Names whose getLink result is null, meaning no entry loaded, are left out instead of failing
     * the load.
     */
    protected Vector getLinks()
      throws SQLException, MgwAdminException
    {
        checkAndResetConnection();
        Vector linknames = getLinkNames(m_conn);
        Vector links = new Vector();
        for (int i=0; i<linknames.size(); i++)
        {
            MsgLinkParamsNFactory linkParams = null;            
            linkParams = getLink((String) linknames.elementAt(i));
            if (linkParams != null)
                links.addElement(linkParams);
        }
        return links;
    }

    /**
     * Loads one link with its stored text decrypted using a key read over m_conn, then builds the
     * factory for its driver. Only link type 1 is handled; any other type throws. Returns null
     * when no entry exists for the name, and every other missing piece throws GENERIC_INTERNAL.
     */
    public MsgLinkParamsNFactory getLink(String linkname)
      throws SQLException, MgwAdminException
    {
        MsgLinkParamsNFactory linkParams = null;
        Integer maxConns = null;

        MgwiMsgLink link = 
            m_staticLink.loadEntryDecryptText(linkname, AdminUtil.getKey(m_conn));

        if (link == null)
            return null;

        // Checked first because the switch unboxes this Integer and would throw
        // NullPointerException on null.
        if (link.getMLinktype() == null)
            throw new MgwAdminException(MsgCodes.GENERIC_INTERNAL, 
                                        "link type is null for, "+linkname);

        // Option names arrive upper-cased, so an option stored as aq_foreign_msglink still matches
        // the key tested below.
        Hashtable options = 
           getOptionHashtable(link.getMOptions(), "AdminMgr: Message Link options");
        switch (link.getMLinktype())
        {
          case 1: 
            MgwMqseriesProperties mqprops = link.getMMqseriesprop();
            if (mqprops == null)
                throw new MgwAdminException(MsgCodes.GENERIC_INTERNAL, 
                                            "mqseries props  is null for, "+linkname);
            mqprops.getPort();
            // Required for both factories; a null here aborts with GENERIC_INTERNAL rather than
            // defaulting.
            maxConns = mqprops.getMaxConnections();
            if (maxConns == null)
                throw new MgwAdminException(MsgCodes.GENERIC_INTERNAL, "Invalid value: maxConns");

            // the AQ_FOREIGN_MSGLINK option selects the AQ driver instead of MQ
            boolean isAQLink = false;
            // Only the presence of the option counts; any value selects the AQ factory.
            if (options != null && options.get("AQ_FOREIGN_MSGLINK") != null)
                isAQLink = true;

            // The AQ factory gets no queue manager, host, port, channel or interface type, and
            // takes maxConns as an int where the MQ one takes the Integer.
            if (isAQLink)
                linkParams = new AQLinkParamsNFactory(MgwUtil.bytesToHex(link.getMGuid()),
                                        link.getMLinkname(), mqprops.getUsername(),
                                        mqprops.getPassword(), maxConns.intValue(),
                                        mqprops.getInboundLogQueue(),
                                        mqprops.getOutboundLogQueue(), options);
            else
                linkParams = new MQLinkParamsNFactory(MgwUtil.bytesToHex(link.getMGuid()),
                                        link.getMLinkname(), mqprops.getUsername(),
                                        mqprops.getPassword(), maxConns,
                                        mqprops.getQueueManager(), 
                                        mqprops.getHostname(), mqprops.getPort(),
                                        mqprops.getChannel(),
                                        mqprops.getInboundLogQueue(),
                                        mqprops.getOutboundLogQueue(),
                                        mqprops.getInterfaceType(), options);
            break;

          default:
            throw new MgwAdminException(MsgCodes.GENERIC_INTERNAL, 
                                        "unsupported link type for, "+linkname);
        }
        return linkParams;
    }
    
    /**
     * One name per row of the links table. The select has no order by, so the order is whatever
     * the database returns. It uses the connection passed in, not m_conn.
     */
    public Vector getLinkNames(Connection conn) throws SQLException
    {
        Vector linknames = new Vector();
        String sql_stmt = "select link_name from sys.mgw$_links";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            pstmt = conn.prepareStatement(sql_stmt);
            rs = pstmt.executeQuery();
            while (rs.next())
            {
                linknames.addElement(rs.getString("link_name"));
            }
            return linknames;
        }
        finally
        {
            if (rs != null ) rs.close();
            if (pstmt != null) pstmt.close();
            pstmt = null;
        }
    }

    /**
     * Each row adds two elements, name first and link name second; callers must read them in
     * pairs, as getForeignQueues does.
     */
    public Vector getForeignQueueNames(Connection conn) throws SQLException
    {
        Vector fqnames = new Vector();
        String sql_stmt = "select name, link_name from sys.mgw$_foreign_queues";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            pstmt = conn.prepareStatement(sql_stmt);
            rs = pstmt.executeQuery();
            while (rs.next())
            {
                fqnames.addElement(rs.getString("name"));
                fqnames.addElement(rs.getString("link_name"));
            }
            return fqnames;
        }
        finally
        {
            if (rs != null ) rs.close();
            if (pstmt != null) pstmt.close();
            pstmt = null;
        }
    }

    /**
     * Returns every subscriber id as a string; getSubscribers loads one entry per id.
     */
    public Vector getSubIds(Connection conn) throws SQLException
    {
        Vector subIds = new Vector();
        String sql_stmt = "select subscriber_id from sys.mgw$_subscribers";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            pstmt = conn.prepareStatement(sql_stmt);
            rs = pstmt.executeQuery();
            while (rs.next())
            {
                subIds.addElement(rs.getString("subscriber_id"));
            }
            return subIds;
        }
        finally
        {
            if (rs != null ) rs.close();
            if (pstmt != null) pstmt.close();
            pstmt = null;
        }
    }

    /**
     * Returns every schedule id as a string; getSchedules loads one entry per id and fails if any
     * is missing.
     */
    public Vector getSchedIds(Connection conn) throws SQLException
    {
        Vector schedIds = new Vector();
        String sql_stmt = "select schedule_id from sys.mgw$_schedules";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            pstmt = conn.prepareStatement(sql_stmt);
            rs = pstmt.executeQuery();
            while (rs.next())
            {
                schedIds.addElement(rs.getString("schedule_id"));
            }
            return schedIds;
        }
        finally
        {
            if (rs != null ) rs.close();
            if (pstmt != null) pstmt.close();
            pstmt = null;
        }
    }

    /**
     * Normalizes a subscriber as the configuration loads. CREATE_USER becomes CREATE_AGENT in both
     * the database and the returned object; any other state is written back unchanged. In the same
     * pass the failure count is set to zero and the error time and message to null, and the
     * statistic counters are zeroed, each in its own committed update. A null state throws before
     * anything is written.
     */
    MgwiSubscriber resetSubInfo(MgwiSubscriber sub) throws SQLException, MgwAdminException
    {
        Integer status = sub.getMConfigstate();
        if (status == null)
            throw new MgwAdminException(MsgCodes.GENERIC_INTERNAL, 
                                        "subscriber status is null");
        Integer newstatus = status;
        if (status.equals(DBConstants.CREATE_USER))
        {
            // Update is necessary to NOTIFY Agent has been configured
            newstatus = DBConstants.CREATE_AGENT;
            sub.setMConfigstate(DBConstants.CREATE_AGENT);
        }
        // Passing 0, null and null clears the error fields, and newstatus goes into config_state.
        pSetSubInfo(MgwUtil.bytesToHex(sub.getMGuid()), newstatus, 0, null, null);
        setSubStatistic(MgwUtil.bytesToHex(sub.getMGuid()), 0, 0);
        return sub;
    }

    /**
     * Acts only when the connection is missing or closed; a live connection is left as is. The new
     * connection has auto-commit off, which every method here relies on when it commits or rolls
     * back. The table-access objects are recreated so none keeps the old connection.
     */
    private void checkAndResetConnection() throws SQLException, 
                                                  MgwAdminException
    {
        if (m_conn == null || m_conn.isClosed() ) 
        {
            // Under JDBC, closing an already closed connection has no effect, so this call only
            // tidies up before replacing it.
            if (m_conn != null) m_conn.close();
            m_conn = AdminUtil.getJdbcConnection(m_dbparams);
            if (m_logger.isTRACE_LITE(COMPONENT))
                m_logger.trace(FACILITY, "AdminMgr: connection internal set/reset",
                               MgwLog.TRACE_LITE, COMPONENT);

            m_conn.setAutoCommit(false);

            // instantiate all static objects here
            m_staticLink = new MgwiMsgLink(m_conn);
            m_staticQ = new MgwiForeignQueue(m_conn);
            m_staticSub = new MgwiSubscriber(m_conn);
            m_staticSched = new MgwiSchedule(m_conn);
        }
    }

    /**
     * Turns stored name and value properties into a Hashtable keyed by upper-cased name. Null
     * input yields null, not an empty table. A later duplicate name replaces an earlier one. For
     * example, (aq_foreign_msglink, yes) is stored under AQ_FOREIGN_MSGLINK.
     */
    private Hashtable getOptionHashtable(MgwProperties opts, String traceStr)
                                                 throws SQLException
    {
        Hashtable options = null;
        if (opts != null)
        {
            MgwProperty[] props = opts.getArray();
            options = new Hashtable(props.length);

            for (int j=0; j<props.length; j++)
            {
                String name = props[j].getName();
                String value = props[j].getValue();
                // Hashtable throws NullPointerException on a null key or value, so pairs with
                // either missing are dropped instead.
                if (name != null && value != null)
                {
                    options.put(name.toUpperCase(), value);
                    if (m_logger.isTRACE_DEBUG(COMPONENT))
                        m_logger.trace(FACILITY, traceStr + ": "
                                   + props[j].getName().toUpperCase() 
                                   + " = " + value,
                                   MgwLog.TRACE_DEBUG, COMPONENT);
                }
            }
            // May be empty when every property had a null name or value.
            return options;
        }
        else 
            return options;
    }
    
}
