package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.mgw.common.DBParams;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgCodes;

/**
 * This class provides methods to connect to the database(s). 
 */
public class AQConnectionMgr
{
    /** url for connecting thru jdbc:oci */
    public final static String OCI_PROTOCOL_URL = "jdbc:oracle:oci8:@";
    /** url for connecting thru jdbc:thin */
    public final static String THIN_PROTOCOL_URL = "jdbc:oracle:thin:@";

    /** 
     * Connects to the database.
     * Autocommit is turned off for the returned connection.
     * 
     * @param connType 1 (OCI) or 2 (thin)
     * @param database connection string representing the database name
     * @param username user name
     * @param password user password
     * @return Connection newly established DB connection
     * @throws GatewayException
     */
    static Connection getConnection(int connType, String database, String username, String password)
    	throws GatewayException
    {
    	// Returns an open connection with autocommit off; the caller must commit or roll back each
    	// unit of work itself.
    	Connection conn = null;
    	String connStr = null;
    	
    	connStr = getConnectionURL(connType, database);
    	
    	try
    	{
    		registerDriver();
            conn = DriverManager.getConnection(connStr, username, password);
		}
		catch (SQLException sqlE)
		{
			// Connect failures are error 241, reported with the vendor error code and the URL
			// tried; the password is not included.
			throw MgwUtil.GatewayException(sqlE, MsgCodes.DBCONN_ERR, 
					                          String.valueOf(sqlE.getErrorCode()), connStr);
		}
		
		try
		{
			conn.setAutoCommit(false);
		}
		catch (SQLException sqlE)
		{
			// A connection that opened but could not be switched to manual commit gives error 243,
			// kept apart from connect failures.
			throw MgwUtil.GatewayException(sqlE, MsgCodes.SQL_ERR, 
					                           String.valueOf(sqlE.getErrorCode()));
		}
		
		return conn;
	}
	
    /**
     * Return JDBC URL for the given connection type and database
     * 
     * @param connType 1 (OCI) or 2 (thin)
     * @param database database name
     * @return url String
     * @throws GatewayException
     */
	public static String getConnectionURL(int connType, String database)
		throws GatewayException
	{
		String url = null;
		 
		// Only 1 (OCI) and 2 (thin) are accepted; any other value, including 0, raises error 201.
		if (DBParams.CONN_TYPE_OCI == connType)
		{
			url = OCI_PROTOCOL_URL;
			// A null database leaves the bare prefix, e.g. "jdbc:oracle:oci8:@", which connects to
			// the default database; "mydb" over thin gives "jdbc:oracle:thin:@mydb".
			if (null != database)
				url = url + database;
		}
		else if (DBParams.CONN_TYPE_THIN == connType)
		{
			url = THIN_PROTOCOL_URL;
			if (null != database)
				url = url + database;			
		}
		else
			throw MgwUtil.GatewayException(null, MsgCodes.GENERIC_INTERNAL, 
				                              "invalid connection type: " + connType);	
		
		return url;
	}	  

	/**
	 * Registers Oracle JDBC driver (at most once)
	 * @throws SQLException
	 */
	private static void registerDriver()
		throws SQLException
	{
		// Locks on this class object, so the driver is registered once per loaded class.
		synchronized (AQConnectionMgr.class)
		{
			if (!s_registered)
			{
				DriverManager.registerDriver (new oracle.jdbc.driver.OracleDriver());
				// Set only after registration returns, so a failed registration is retried on the
				// next call.
				s_registered = true;
		    }
		}
	}

	private static boolean s_registered = false;
} // end class AQConnectionMgr
