package oracle.mgw.drivers.aq;

import java.text.MessageFormat;
import java.util.Hashtable;

import oracle.mgw.common.DBParams;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgCodes;

/**
 * AQLinkParams, container class for Oracle AQ connection parameters
 * and factory for creating AQ message link.
 * 
 */
public class AQLinkParamsNFactory extends MsgLinkParamsNFactory
{
    public static final String AQ_LINK_NAME = "oracleMgwAq";
    public static final String AQ_SEND_LOGQ_NAME = "sys.mgw_send_log";
    public static final String AQ_RECV_LOGQ_NAME = "sys.mgw_recv_log";
    
	public static final String OPT_AQ_FOREIGN_LINK = "AQ_FOREIGN_MSGLINK";
	public static final String OPT_DATABASE = "AQ_DATABASE";
	public static final String OPT_DBCONN_TYPE = "AQ_DBCONN_TYPE";
	
    /**
     * constructor for a AQLink to local database
     * 
     * @param dbParams DBParams (user/password/database)
     * @param connections number of AQ connections
     */
    public AQLinkParamsNFactory(DBParams dbParams, int connections)
    {
    	// A local link uses the fixed link name as both GUID and name, and always logs to the sys
    	// send and receive queues.
    	super(AQ_LINK_NAME,AQ_LINK_NAME,dbParams.getUserName(),dbParams.getPassword(),connections);
        m_database = dbParams.getDatabase();
        m_connType = dbParams.getConnType();
        m_inboundLogQ = AQ_RECV_LOGQ_NAME;
        m_outboundLogQ = AQ_SEND_LOGQ_NAME;
        m_foreignAQ = false;    
    }

    /**
     * constructor for a AQLink to a foreign database
     * 
     * @param guid message link GUID
     * @param name message link name (the name is used in log files)
     * @param user database user 
     * @param password database password
     * @param connections number of AQ connections
     * @param inLogQ inbound log queue name ([SCHEMA.]QUEUENAME)
     * @param outLogQ outbound log queue name ([SCHEMA.]QUEUENAME)
     * @param extraProps supports properties: "AQ_DATABASE" "AQ_DBCONN_TYPE"
     */
    public AQLinkParamsNFactory(String guid, String name, String user, String password, int connections,
    		                    String  inLogQ, String outLogQ, Hashtable extraProps)        
    {
    	super(guid, name, user, password, connections);
        m_inboundLogQ = inLogQ;
        m_outboundLogQ = outLogQ;
        m_foreignAQ = true;
        
        // Defaults for a foreign link: OCI against the default database, unless extraProps
        // overrides them.
        m_connType = DBParams.CONN_TYPE_OCI;  // default: OCI
        m_database = null;  // null for local connection, means to default DB
        if (null != extraProps)
        {
            // A missing AQ_DATABASE entry yields null, which keeps the default database.
            m_database = (String) extraProps.get( OPT_DATABASE );
            String s = (String)extraProps.get( OPT_DBCONN_TYPE );
	        if (null != s)
	        {
	        	// Matching ignores case, so "THIN" and "Oci" are accepted. Any other value
	        	// silently keeps OCI (1).
	        	s = s.toLowerCase();
		        if (s.equals("oci"))
		        {
		            m_connType = DBParams.CONN_TYPE_OCI;
		        }
		        else if (s.equals("thin"))
		        {
		            m_connType = DBParams.CONN_TYPE_THIN;
		        }
	        }
        }
    }
    
    
    /**
     * factory method for creating new AQLink
     */
    public MsgLink createMsgLink()
    {
    	// Link parameters are logged under the creation header each time a link is built.
    	logMsgLink(false);
        return new AQLink(this);
    }
    
    
    /**
     * get the database connection string
     * @return database connection string
     */
    public String getDatabase() 
    { 
    	return m_database; 
    }

    /**
     * get the database connection type (OCI or THIN)
     * @return connection type
     */
    public int getConnType()
    {
    	return m_connType;
    }
    
    /**
     * get the name of inbound log queue.  
     * @return name of inbound log queue.
     */
    public String getInboundLogQ() 
    { 
    	return m_inboundLogQ; 
    }
    
    /**
     * get the name of outbound log queue.
     * @return  name of outbound log queue.
     */
    public String getOutboundLogQ() 
    { 
    	return m_outboundLogQ; 
    }
    
    /**
     * true if this is a foreign AQ
     */
    public boolean isForeignAQ() 
    {
    	return m_foreignAQ;
    }
    
    /**
     * true if this a foreign AQ.
     * @param isForeign true if this is a foreign AQ, false otherwise
     */
    public void setForeignAQ(boolean isForeign) 
    {        
    	m_foreignAQ = isForeign; 
    }
    
    
    /**
     * Logs all link parameters. 
     * Called when link is created.
     *
     * @param logAlter true to log with the altered-link header
     */
    public void logMsgLink(boolean logAlter)
    {        
        MgwLog logger = MgwLog.getMgwLogger();
 
        // log link configuration info
        Object[] args = { 
            MgwUtil.nvl(getName(),""), 
            MgwUtil.nvl(getDatabase(),""), 
            MgwUtil.nvl(getUser(),""), 
            String.valueOf(getConns()), 
            MgwUtil.nvl(getInboundLogQ(),""), 
            MgwUtil.nvl(getOutboundLogQ(),"") 
        };

        // Message 32 heads an altered link, 31 a newly created one.
        int hdrCode = (logAlter?32:31);
        String info = logger.getMsg(MsgCodes.AQLINK_INFO);
        StringBuffer sb = new StringBuffer(200);
        sb.append( logger.getMsg(hdrCode,"AQ")).append("\n").append( MessageFormat.format(info,args));
        logger.log("AQD", sb.toString());        
    }
    

    private String  m_database;     // database identification string (SID, tnsnames entry...)
    private int     m_connType;
    /**
     * Both constructors set this field, so the initializer only matters before they run.
     */
    private boolean m_foreignAQ = false;    // true if this is a foreign AQ gateway
    private String  m_inboundLogQ;
    private String  m_outboundLogQ;
} // end class AQLinkParamsNFactory
