/*
 * Static helpers for the gateway admin code. They build a JDBC URL from DBParams, open connections
 * with auto-commit off and register the Oracle driver once per process, and decrypt RAW values
 * through a server function. Decryption uses a key that is fetched once and then cached. They also
 * prime a connection by building a notification object on the server. The cached key, the lazily
 * created logger and the driver flag are shared static state; the methods that touch the key or
 * the flag are synchronized on the class.
 */
package oracle.mgw.admin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;
import oracle.jdbc.driver.OracleCallableStatement;
import oracle.jdbc.driver.OracleDriver;
import oracle.mgw.admin.sqlj.MgwNotifMsg;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MsgCodes;

/**
 * A utility library of methods for use by MGW subsystems
 * 
 */
public class AdminUtil 
{
  private static final String BASE_OCI_CONN_STRING = "jdbc:oracle:oci8:@";
  private static final String BASE_THIN_CONN_STRING = "jdbc:oracle:thin:@";
  /**
   * Created on first need by the error paths or by primeConnection, then shared by all methods.
   */
  private static MgwLog s_logger = null;
  /**
   * Stays null until getKey succeeds and is never cleared, so later calls in the process reuse it
   * even on other connections.
   */
  private static byte[]   s_key    = null;

  private static boolean   s_firstTime = true; // driver is registered only once per process

  /**
   * Gets the encryption key based on the gateway 'ID'
   */ 
  protected static synchronized byte[] getKey(Connection conn) throws MgwAdminException
  {
    // A failed query throws before s_key is assigned, so the next call tries the query again.
    if (s_key == null)
    {
      // Reads the gateway GUID with SELECT INTO, which fails unless sys.mgw$_gateway has exactly
      // one row. It joins slices of up to 8, 6, 6 and 4 bytes from the GUID hex and a fixed
      // literal to fit v_key's 24. It DES-encrypts the result and returns it as RAW through the
      // single out parameter.
      String sql_stmt = "" +
      "DECLARE " +
      "  FUNCTION obfuscation_key " +
      "  RETURN VARCHAR2 " +
      "  IS " +
      "    v_guid            RAW(16); " +
      "    v_guidHex         VARCHAR2(32); " +
      "    v_key             VARCHAR2(24); " +
      "    v_obfuscation_key VARCHAR2(24); " +
      "  BEGIN " +
      "   IF v_obfuscation_key IS NULL THEN " +
      "     SELECT gw_guid " + 
      "       INTO v_guid " +
      "       FROM sys.mgw$_gateway; " +
      "     v_guidHex := RAWTOHEX(v_guid); " +
      "     v_key := SUBSTRB(v_guidHex, 7, 8) || " +
      "               SUBSTRB('<SALT>', 1, 6)  || " +
      "               SUBSTRB(v_guidHex, 15, 6) || " +
      "               SUBSTRB(v_guidHex, 2, 4) ; " +
      "     dbms_obfuscation_toolkit.DESEncrypt( " +
      "         input_string => v_key, " +
      "         key_string => '<DESKEY>', " +
      "         encrypted_string => v_obfuscation_key ); " +
      "   END IF; " +
      "   return v_obfuscation_key; " +
      " END; " +
      "BEGIN " +
      "    ? := utl_raw.cast_to_raw(obfuscation_key); " +
      " END; ";
      OracleCallableStatement pstmt = null;
      byte[] result;
      try
      {
        pstmt = (OracleCallableStatement )conn.prepareCall(sql_stmt);
        // Registering the out parameter as RAW lets getBytes return the key bytes unchanged.
        pstmt.registerOutParameter(1, OracleTypes.RAW);
        pstmt.execute();
        result = pstmt.getBytes(1);
      }
      catch (SQLException e)
      {
        if (s_logger == null)
          s_logger = MgwLog.getMgwLogger();
        // The "0:" prefix marks a key failure, while decrypt uses "1:". The SQLException is kept
        // as the cause.
        throw new MgwAdminException(MsgCodes.DECRYPT_ERR,
                  "0:"+s_logger.getMsg(MsgCodes.DECRYPT_ERR), e);
      }
      finally
      {
        try 
        {
          // Close errors are swallowed so they cannot replace the exception being thrown or lose
          // the result.
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
        }
        catch (SQLException se) {}
      }
      s_key = result;
    }
    return s_key;
  }

  /**
   * Decrypts the RAW data into a string using the gateway key
   */  
  protected static synchronized String decrypt(Connection conn, byte[] encrypted)
    throws MgwAdminException
  {
    // The server function takes the key and the encrypted RAW and returns the plain text as
    // VARCHAR2.
    String sql_stmt = "begin ? := sys.mgwi_admin.decrypt_raw_as_str(?,?); end;";
    OracleCallableStatement pstmt = null;
    String result;
    // The key is fetched before the statement is prepared, so a key failure surfaces as a "0:"
    // error and no statement is left open.
    byte[] key = getKey(conn);

    try 
    {
      pstmt = (OracleCallableStatement)conn.prepareCall(sql_stmt);
      pstmt.registerOutParameter(1, java.sql.Types.VARCHAR);
      pstmt.setBytes(2, key);
      pstmt.setBytes(3, encrypted);
      pstmt.execute();
      result = pstmt.getString(1);
    }
    catch (SQLException e)
    {
      if (s_logger == null)
        s_logger = MgwLog.getMgwLogger();
      // A "1:" prefix, against "0:" in getKey, tells a decrypt failure apart from a key failure.
      throw new MgwAdminException(MsgCodes.DECRYPT_ERR,
                "1:"+s_logger.getMsg(MsgCodes.DECRYPT_ERR), e);
    }
    finally
    {
      try 
      {
        if (pstmt != null)
          pstmt.close();
        pstmt = null;
      }
      catch (SQLException se) {}
    }
    return result;
  }
  
  /**
   * Returns the database connection string of the DBParams parameter.
   * @param dbparams The DBParams of the database connection.
   * @return String The database connection string.
   * @throws MgwAdminException
   */
  protected static String getConnectionString(DBParams dbparams) 
    throws MgwAdminException
  {
    String connStr = null;

    if (dbparams == null)
      throw new MgwAdminException(MsgCodes.GENERIC_INTERNAL, "DBParams is null");
    
    // A thin type picks the thin prefix; OCI and any unrecognised type both pick the OCI prefix.
    if (dbparams.getConnType() == DBParams.CONN_TYPE_THIN)
      connStr = BASE_THIN_CONN_STRING;
    else if (dbparams.getConnType() == DBParams.CONN_TYPE_OCI)
      connStr = BASE_OCI_CONN_STRING;
    else // assume OCI
      connStr = BASE_OCI_CONN_STRING;
    // With no database set, the bare prefix is returned, for example "jdbc:oracle:thin:@".
    if (dbparams.getDatabase() != null)
      connStr = connStr + dbparams.getDatabase();
    
    return connStr;
  }
    
    
  /**
   * Returns a JDBC connection for the database specified by the dbparams
   * parameter.
   * @param dbparams A pointer to the DBParams structure that contains
   *                 the information needed to make the database connection.
   * @return Connection a JDBC connection to the database.
   * @throws SQLException
   * @throws MgwAdminException
   */ 
  protected static synchronized Connection getJdbcConnection(DBParams dbparams) 
    throws SQLException, MgwAdminException
  {
    // The URL is built first, so a null dbparams throws before the driver is registered.
    String connStr = getConnectionString(dbparams);

    // The flag is read and set inside this synchronized method, so concurrent callers register the
    // driver at most once.
    if (s_firstTime)
    {
      DriverManager.registerDriver(new OracleDriver());
      s_firstTime = false;
    }  
    Connection conn = DriverManager.getConnection(connStr, 
                                                  dbparams.getUserName(), 
                                                  dbparams.getPassword());
    
    // Always set auto commit off.
   conn.setAutoCommit(false);
   
   // Auto-commit is off, so the caller owns the connection and must commit or roll back its work.
   return conn;

  }

  /**
   * Runs a PL/SQL block that builds a SYS.MGW_NOTIF_MSG with one test element. It maps the result
   * to MgwNotifMsg, commits and reads its action, so the server type and its Java mapping are both
   * exercised on this connection.
   */
  protected static void primeConnection(Connection conn, String facility, int component) throws SQLException, MgwAdminException
  {
    // Builds a notification message on the server to prime the connection
    long time = 0;
    if (s_logger == null)
      s_logger = MgwLog.getMgwLogger();
    // The start time is taken only when high tracing is on; otherwise it stays 0 and the closing
    // trace is skipped by the same check.
    if (s_logger.isTRACE_HIGH(component))
    {
      time = System.currentTimeMillis();
      s_logger.trace(facility, "AdminUtil: priming connection", MgwLog.TRACE_HIGH, component);
    }

    OracleCallableStatement pstmt   = null;
    String sql_stmt = "declare"+
      "   msg_elems    sys.mgw_notif_element_list;"+
      "begin"+
      "  msg_elems := sys.mgw_notif_element_list("+
      "    sys.mgw_notif_element.construct_str('test_element','test_value'));"+
      "  ? := SYS.MGW_NOTIF_MSG.construct(1, null, msg_elems);"+
      "end;";
    try
    {
      pstmt = (OracleCallableStatement)conn.prepareCall(sql_stmt);
      // The SQL type name is needed so that getORAData can turn the STRUCT into MgwNotifMsg
      // through its factory.
      pstmt.registerOutParameter(1, Types.STRUCT, "SYS.MGW_NOTIF_MSG");
      pstmt.execute();
      MgwNotifMsg msg = (MgwNotifMsg)pstmt.getORAData(1, MgwNotifMsg.getORADataFactory());
      conn.commit();
      msg.getAction();
    }
    catch (SQLException e)
    {
      // s_logger is non-null here because it was set at the top. The Oracle error number goes into
      // the message text.
      throw new MgwAdminException(MsgCodes.SQL_ERR, 
        s_logger.getMsg(MsgCodes.SQL_ERR, String.valueOf(e.getErrorCode())),e);
    }
    finally 
    {  
      try 
      {
        if (pstmt != null)
          pstmt.close();
        pstmt = null;
      }
      catch (SQLException se) {}
    }
    // The elapsed time is in milliseconds: a start of 1000 and an end of 1045 report 45.
    if (s_logger.isTRACE_HIGH(component))
      s_logger.trace(facility, "AdminUtil: done priming connection. Op time = "+ 
        (System.currentTimeMillis() - time), MgwLog.TRACE_HIGH, component);

  }
  
}
