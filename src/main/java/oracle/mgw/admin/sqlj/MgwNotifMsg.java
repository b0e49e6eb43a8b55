package oracle.mgw.admin.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.error.RuntimeRefErrors;
import sqlj.runtime.profile.RTStatement;
import sqlj.runtime.ref.ConnectionContextImpl;
import sqlj.runtime.ref.DefaultContext;

/**
 * The <code>MgwNotifMsg</code> class is a simple wrapper class
 * for the SYS.MGW_NOTIF_MSG object type.
 * It uses <code>MgwNotifElementList</code> as its data attribute.
 */
public class MgwNotifMsg implements ORAData, ORADataFactory
{
  /**
   * Type name handed to toDatum so the driver builds a value of this database object type; 2002 is
   * the JDBC STRUCT type code.
   */
  public static final String _SQL_NAME = "SYS.MGW_NOTIF_MSG";
  public static final int _SQL_TYPECODE = 2002;

  /** Instance variables for storing connection info	*/
  protected DefaultContext __tx          = null;
  protected Connection     __onn         = null;
  protected MutableStruct _struct;

  /**
   * JDBC type codes of the three attributes in order: INTEGER, BINARY, ARRAY. Positions 0, 1, 2
   * match the accessors below.
   */
  private static int[] _sqlType =
  { 4, -2, 2003 };
  private static ORADataFactory[] _factory = new ORADataFactory[3];
  static
  {
    // Only the ARRAY attribute needs a factory to turn its value into MgwNotifElementList; slots 0
    // and 1 stay null because they hold scalars.
    _factory[2] = MgwNotifElementList.getORADataFactory();
  };
  
  /** Static instance of <code>MgwNotifMsg</code>	*/
  private static final MgwNotifMsg _MgwNotifMsgFactory = new MgwNotifMsg(false);

  /**
   * Connection context handling.
   *
   * @param ctx connection context
   * @throws SQLException
   */
  public void setConnectionContext(DefaultContext ctx) throws SQLException
  {
    // Drops the previous context first; release closes it only when it was built over a held
    // connection.
    release();
    __tx          = ctx;
  }

  /**
   * Get connection context
   * @return connection context
   * @throws SQLException
   */
  public DefaultContext getConnectionContext() throws SQLException
 {
   // Built once and cached. With no connection the shared default context is used, otherwise a new
   // context wraps the held connection.
   if (__tx == null)
   {
     __tx = (__onn == null) ? DefaultContext.getDefaultContext()
                            : new DefaultContext(__onn);
   }

   return __tx;
 }

 /**
  * Get connection.
  * @return the connection
  * @throws SQLException
  */
 public Connection getConnection() throws SQLException
 {
   // The explicit connection wins, then the context's connection; null only when neither field is
   // set.
   return (__onn == null )
             ?  ((__tx == null) ? null : ((ConnectionContextImpl) __tx).getConnection() )
             : __onn;
 }

 /**
  * Release connection context
  *
  * @throws SQLException
  */
 public void release() throws SQLException
 {
   // Only a context paired with a held connection is closed, and false keeps the JDBC connection
   // itself open. Both fields are cleared either way.
   if ((__tx != null) && (__onn != null))
   {
     ((ConnectionContextImpl) __tx).close(false);
   }

   __onn = null;
   __tx  = null;
 }

 /**
  * Get an instance of the factory
  * @return the factory
  */
 public static ORADataFactory getORADataFactory()
 {
   return _MgwNotifMsgFactory;
 }

 /**
  * Constructor
  *
  * @param init flag to initialize values
  */
 protected MgwNotifMsg(boolean init)
 {
   // With init false, _struct stays null until create fills it from a datum; the shared factory
   // instance is built this way.
   if (init)
   {
     _struct = new MutableStruct(new Object[3], _sqlType, _factory);
   }
 }

 /**
  * Basic constructor
  */
 public MgwNotifMsg()
 {
   this(true);
   __tx = DefaultContext.getDefaultContext();
 }

 /**
  * Constructor with connection context
  *
  * @param c connection context
  * @throws SQLException
  */
 public MgwNotifMsg(DefaultContext c) throws SQLException
 {
   this(true);
   __tx = c;
 }

 /**
  * Constructor with connection
  *
  * @param c connection
  * @throws SQLException
  */
 public MgwNotifMsg(Connection c) throws SQLException
 {
   this(true);
   __onn = c;
 }

 /**
   * @see oracle.sql.ORAData#toDatum
 */
 public Datum toDatum(Connection c) throws SQLException
 {
   // Moving to a different connection drops the context tied to the old one before the new
   // connection is remembered.
   if ((__tx != null) && (__onn != c))
   {
     this.release();
   }
   __onn = c;
   return _struct.toDatum(c, _SQL_NAME);
 }

 /**
  * @see oracle.sql.ORADataFactory#create
  */
 public ORAData create(Datum d, int sqlType) throws SQLException
 {
   return create(null, d, sqlType);
 }

 /**
  * Set instance variable values using those from a different instance
  *
  * @param o other instance for gathering values
  * @throws SQLException
  */
 public void setFrom(MgwNotifMsg o) throws SQLException
 {
   // Shares the other instance's struct and connection by reference, so later attribute changes
   // show through both objects.
   this.release();
   _struct = o._struct;
   __tx    = o.__tx;
   __onn   = o.__onn;
 }

 /**
  * Set instance variable values using those from a different instance
  *
  * @param o other instance for gathering values
  */
 protected void setValueFrom(MgwNotifMsg o)
 {
   // Only the struct is shared; this instance keeps its own connection fields.
   _struct = o._struct;
 }

 /**
  * Fills the given instance (or a new one) from the datum.
  */
 protected ORAData create(MgwNotifMsg o,
                          Datum d,
                          int sqlType) throws SQLException
 {
   // A null datum maps to null, and a passed instance is released so it holds no stale context.
   if (d == null)
   {
     if (o != null) o.release();
     return null;
   }

   if (o == null) o = new MgwNotifMsg(false);
     o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
     // Keeps the datum's connection so a later getConnectionContext wraps the same session.
     o.__onn   = ((STRUCT)d).getJavaSqlConnection();
     return o;
 }

 //
 // accessor methods
 //
 public Integer getAction() throws SQLException
 {
   return (Integer) _struct.getAttribute(0);
 }

 public void setAction(Integer action) throws SQLException
 {
   _struct.setAttribute(0, action);
 }

 public byte[] getGuid() throws SQLException
 {
   return (byte[]) _struct.getAttribute(1);
 }

 public void setGuid(byte[] guid) throws SQLException
 {
   _struct.setAttribute(1, guid);
 }

 public MgwNotifElementList getData() throws SQLException
 {
   return (MgwNotifElementList) _struct.getAttribute(2);
 }

 public void setData(MgwNotifElementList data) throws SQLException
 {
   _struct.setAttribute(2, data);
 }



  


  // Cached class references
  static Class mgwNotifMsgClass;


  /** Runs profiled statement 0 without arguments and returns its OUT object. */
  public MgwNotifMsg construct() throws SQLException
  { 
    ConnectionContext __sJT_connCtx = getConnectionContext();
    if (__sJT_connCtx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
    if (__sJT_execCtx == null) RuntimeRefErrors.raise_NULL_EXEC_CTX();
    // Locking the execution context keeps register, execute and release of this statement from
    // interleaving with other statements on the same context.
    synchronized (__sJT_execCtx)
    { 
      // Statement 0 of the profile. Parameter 1 is the OUT object.
      RTStatement __sJT_stmt = __sJT_execCtx.registerStatement(__sJT_connCtx,
         MgwNotifMsg_SJProfileKeys.getKey(0), 0);

      try
      { 
        // Execute
        __sJT_execCtx.executeUpdate();

        // Set the output parameter(s)
        MgwNotifMsg __sJT_result = (MgwNotifMsg)
          __sJT_stmt.getObject(1, mgwNotifMsgClass == null ?
            (mgwNotifMsgClass = classForName("oracle.mgw.admin.sqlj.MgwNotifMsg"))
              : mgwNotifMsgClass);


        return __sJT_result;
      }
      finally
      {
        // Runs even when execution throws, so the registered statement is always released.
        __sJT_execCtx.releaseStatement();
      }
    }
  }

  /** Runs profiled statement 1 with the attribute values and returns its OUT object. */
  public MgwNotifMsg construct(Integer action, byte[] guid, MgwNotifElementList data) throws SQLException
  { 
    ConnectionContext __sJT_connCtx = getConnectionContext();
    if (__sJT_connCtx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
    if (__sJT_execCtx == null) RuntimeRefErrors.raise_NULL_EXEC_CTX();
    Integer __sJT_2 = action;
    byte[] __sJT_3 = guid;
    MgwNotifElementList __sJT_4 = data;
    synchronized (__sJT_execCtx)
    { 
      // Same profile key as the no-argument form; the last argument selects statement 1. IN values
      // start at index 2, after the OUT slot.
      RTStatement __sJT_stmt = __sJT_execCtx.registerStatement(__sJT_connCtx,
         MgwNotifMsg_SJProfileKeys.getKey(0), 1);

      try
      { 
        // IN parameter : <= (action) 
        // IN parameter : <= (guid)
        // IN parameter : <= (data)


        // Execute
        __sJT_stmt.setIntWrapper(2, __sJT_2);  
        __sJT_stmt.setBytes(3, __sJT_3);  
        __sJT_stmt.setObject(4, __sJT_4);       
        __sJT_execCtx.executeUpdate();

        // Set the output parameter(s)
        MgwNotifMsg __sJT_result = (MgwNotifMsg)
          __sJT_stmt.getObject(1, mgwNotifMsgClass == null ?
            (mgwNotifMsgClass = classForName("oracle.mgw.admin.sqlj.MgwNotifMsg"))
              : mgwNotifMsgClass);


        return __sJT_result;
      }
      finally
      {
        __sJT_execCtx.releaseStatement();
      }
    }
  }

  // Loads a class by name for the cached class references
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // Rethrown as an error, so a missing class surfaces on the first construct call instead of
      // as a checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


 

}
