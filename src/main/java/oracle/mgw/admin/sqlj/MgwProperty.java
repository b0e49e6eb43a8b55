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
 * The <code>MgwProperty</code> class is a simple wrapper class
 * for a name/value property.
 */
public class MgwProperty implements ORAData, ORADataFactory
{
  /**
   * Type name handed to toDatum; 2002 is the JDBC STRUCT type code.
   */
  public static final String _SQL_NAME = "SYS.MGW_PROPERTY";
  public static final int _SQL_TYPECODE = 2002;

  /** Instance variables for storing connection info	*/
  protected DefaultContext __tx          = null;
  protected Connection     __onn         = null;
  protected MutableStruct _struct;

  /**
   * Both attributes are VARCHAR: name at position 0, value at position 1.
   */
  private static int[] _sqlType =
  { 12, 12 };
  /**
   * Neither attribute is an object type, so no slot needs a factory and both stay null.
   */
  private static ORADataFactory[] _factory = new ORADataFactory[2];
  
  /** Static instance of <code>MgwProperty</code>	*/
  private static final MgwProperty _MgwPropertyFactory = new MgwProperty(false);

  /**
   * Connection context handling.
   *
   * @param ctx connection context
   * @throws SQLException
   */
  public void setConnectionContext(DefaultContext ctx) throws SQLException
  {
    // Drops any earlier context first; release closes it only when it was paired with a held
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
   // Built once and cached: the default context when no connection is held, otherwise a context
   // over that connection.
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
   // The explicit connection wins, then the context's connection; null when neither is set.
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
   // Closing with false leaves the underlying JDBC connection open. Both fields are cleared
   // whether or not anything was closed.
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
   return _MgwPropertyFactory;
 }

 /**
  * Constructor
  *
  * @param init flag to initialize values
  */
 protected MgwProperty(boolean init)
 {
   // Instances filled by create skip this and get their struct from the datum.
   if (init)
   {
     _struct = new MutableStruct(new Object[2], _sqlType, _factory);
   }
 }

 /**
  * Basic constructor
  */
 public MgwProperty()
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
 public MgwProperty(DefaultContext c) throws SQLException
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
 public MgwProperty(Connection c) throws SQLException
 {
   this(true);
   __onn = c;
 }

 /**
   * @see oracle.sql.ORAData#toDatum
 */
 public Datum toDatum(Connection c) throws SQLException
 {
   // A different connection invalidates the held context, so it is released before c is stored.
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
 public void setFrom(MgwProperty o) throws SQLException
 {
   // The struct is shared, not copied; setters on either instance change the same attributes.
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
 protected void setValueFrom(MgwProperty o)
 {
   // Leaves this instance's connection fields untouched.
   _struct = o._struct;
 }

 /**
  * Fills the given instance (or a new one) from the datum.
  */
 protected ORAData create(MgwProperty o,
                          Datum d,
                          int sqlType) throws SQLException
 {
   // Null datum gives null and releases any instance passed in.
   if (d == null)
   {
     if (o != null) o.release();
     return null;
   }

   if (o == null) o = new MgwProperty(false);
     o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
     // Remembers the datum's connection for later statement execution.
     o.__onn   = ((STRUCT)d).getJavaSqlConnection();
     return o;
 }

 //
 // accessor methods
 //
 public String getName() throws SQLException
 {
   return (String) _struct.getAttribute(0);
 }

 public void setName(String name) throws SQLException
 {
   _struct.setAttribute(0, name);
 }

 public String getValue() throws SQLException
 {
   return (String) _struct.getAttribute(1);
 }

 public void setValue(String value) throws SQLException
 {
   _struct.setAttribute(1, value);
 }



  


  // Cached class references
  static Class mgwPropertyClass;


  /** Runs profiled statement 0 without arguments and returns its OUT object. */
  public MgwProperty construct() throws SQLException
  { 
    ConnectionContext __sJT_connCtx = getConnectionContext();
    if (__sJT_connCtx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
    if (__sJT_execCtx == null) RuntimeRefErrors.raise_NULL_EXEC_CTX();
    // The lock keeps this statement's register, execute and release sequence whole when other
    // threads share the execution context.
    synchronized (__sJT_execCtx)
    { 
      // Statement 0 with only the OUT object at parameter 1.
      RTStatement __sJT_stmt = __sJT_execCtx.registerStatement(__sJT_connCtx,
         MgwProperty_SJProfileKeys.getKey(0), 0);

      try
      { 
        // Execute
        __sJT_execCtx.executeUpdate();

        // Set the output parameter(s)
        MgwProperty __sJT_result = (MgwProperty)
          __sJT_stmt.getObject(1, mgwPropertyClass == null ?
            (mgwPropertyClass = classForName("oracle.mgw.admin.sqlj.MgwProperty"))
              : mgwPropertyClass);


        return __sJT_result;
      }
      finally
      {
        __sJT_execCtx.releaseStatement();
      }
    }
  }

  /** Runs profiled statement 1 with the name and value and returns its OUT object. */
  public MgwProperty construct(String pName, String pValue) throws SQLException
  { 
    ConnectionContext __sJT_connCtx = getConnectionContext();
    if (__sJT_connCtx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
    if (__sJT_execCtx == null) RuntimeRefErrors.raise_NULL_EXEC_CTX();
    String __sJT_2 = pName;
    String __sJT_3 = pValue;
    synchronized (__sJT_execCtx)
    { 
      // Statement 1 of the same profile; name and value bind at 2 and 3, after the OUT slot.
      RTStatement __sJT_stmt = __sJT_execCtx.registerStatement(__sJT_connCtx,
         MgwProperty_SJProfileKeys.getKey(0), 1);

      try
      { 
        // IN parameter : <= (pName) 
        // IN parameter : <= (pValue)


        // Execute
        __sJT_stmt.setString(2, __sJT_2);  
        __sJT_stmt.setString(3, __sJT_3);       
        __sJT_execCtx.executeUpdate();

        // Set the output parameter(s)
        MgwProperty __sJT_result = (MgwProperty)
          __sJT_stmt.getObject(1, mgwPropertyClass == null ?
            (mgwPropertyClass = classForName("oracle.mgw.admin.sqlj.MgwProperty"))
              : mgwPropertyClass);


        return __sJT_result;
      }
      finally
      {
        // Always releases the statement, including on failure.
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
      // A missing class becomes an unchecked error at first use.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


 

}
