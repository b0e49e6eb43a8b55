/*
 * Maps the database object type SYS.MGWI_FOREIGNQUEUE to a Java object whose seven attributes live
 * in a MutableStruct, and runs that type's routines through SQLJ. Instances come from the public
 * constructors (default context, a given context, or a JDBC connection) or from the ORAData
 * factory when the driver reads a STRUCT. Each object method gets a context from
 * getConnectionContext, binds inputs on a statement picked by index from the profile keyed by
 * MgwiForeignQueue_SJProfileKeys, executes it while holding the execution context's lock, and
 * reads its result from position 1.
 */
package oracle.mgw.admin.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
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
 * Serves both as the value object and, through the shared instance from getORADataFactory, as the
 * factory the driver calls to turn a STRUCT into an instance.
 */
public class MgwiForeignQueue implements ORAData, ORADataFactory
{

  /**
   * SQL type name handed to MutableStruct.toDatum when the object is written to the database.
   */
  public static final String _SQL_NAME = "SYS.MGWI_FOREIGNQUEUE";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;
  /**
   * Context used by the object methods; when null, getConnectionContext builds one and caches it
   * here.
   */
  protected DefaultContext __tx = null;
  /**
   * Connection this object is bound to, taken from toDatum's argument or from the STRUCT it was
   * read from.
   */
  protected Connection __onn = null;

  protected MutableStruct _struct;

  /**
   * One SQL type code per attribute, indexes 0 to 6, in the same order as the accessor methods;
   * MutableStruct converts attribute values with it.
   */
  private static int[] _sqlType =  { 12,12,12,4,2003,12,-2 };
  private static ORADataFactory[] _factory = new ORADataFactory[7];
  static
  {
    // Only slot 4 gets a factory, so the options attribute is built as MgwProperties while the
    // other six slots stay null and use plain conversion.
    _factory[4] = MgwProperties.getORADataFactory();
  }
  /**
   * Built without a struct because it only acts as the factory; create(Datum, int) always fills a
   * new object rather than this one.
   */
  private static final MgwiForeignQueue _MgwiForeignQueueFactory = new MgwiForeignQueue(false);
  public void setConnectionContext(DefaultContext ctx) throws SQLException
  {
    // Releasing first closes any context made around the bound connection and clears __onn, so
    // later calls use the supplied context.
    release();
    __tx = ctx;
  }
  public DefaultContext getConnectionContext() throws SQLException
  {
    if (__tx == null)
    {
      // Prefers a context wrapping the bound connection and falls back to the default context; the
      // choice is cached, so later changes to __onn have no effect until release clears __tx.
      __tx = __onn == null ? DefaultContext.getDefaultContext() : new DefaultContext(__onn);
    }
    return __tx;
  }
  public Connection getConnection() throws SQLException
  {
    // Bound connection first, then the connection under the context, else null.
    return (__onn==null ? (__tx==null ? null : ((ConnectionContextImpl)__tx).getConnection()) : __onn);
  }
  public void release() throws SQLException
  {
    // Along the paths shown, when both are set __tx was made around __onn; close(false) closes
    // that context while leaving the JDBC connection open.
    if (__tx != null && __onn != null)
    {
      ((ConnectionContextImpl)__tx).close(false);
    }
    __onn = null;
    __tx=null;
  }

  public static ORADataFactory getORADataFactory()
  {
    return _MgwiForeignQueueFactory;
  }
  /* constructor */
  protected MgwiForeignQueue(boolean init)
  {
    // With init false there is no struct; accessors need _struct set first, which create does for
    // the objects it returns.
    if (init)
      _struct = new MutableStruct(new Object[7], _sqlType, _factory);
  }
  public MgwiForeignQueue()
  {
    this(true);
    // Object methods on this instance run on the default context unless a connection or context is
    // set later.
    __tx = DefaultContext.getDefaultContext();
  }

  public MgwiForeignQueue(DefaultContext c) throws SQLException
  {
    this(true);
    __tx = c;
  }

  public MgwiForeignQueue(Connection c) throws SQLException
  {
    this(true);
    __onn = c;
  }
  public Datum toDatum(Connection c) throws SQLException
  {
    // Moving to a different connection drops the cached context so the next object method builds
    // one on c; with the same connection the context is kept.
    if (__tx != null && (__onn != c))
    {
      release();
    }
    __onn = c;
    // Packs the seven attributes into a STRUCT of type SYS.MGWI_FOREIGNQUEUE on c.
    return _struct.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // The sqlType argument plays no part in building the result.
    return create(null, d, sqlType);
  }
  public void setFrom(MgwiForeignQueue o) throws SQLException
  {
    // Shares rather than copies the other object's struct, context and connection, so attribute
    // changes through either object show in both.
    release();
    _struct = o._struct;
    __tx = o.__tx;
    __onn = o.__onn;
  }
  protected void setValueFrom(MgwiForeignQueue o)
  {
    // Shares only the struct; this object's context and connection stay as they were.
    _struct = o._struct;
  }

  protected ORAData create(MgwiForeignQueue o, Datum d, int sqlType) throws SQLException
  {
    // SQL NULL maps to Java null; a supplied target is released so it keeps no stale context.
    if (d == null)
    {
      if (o != null)
      {
        o.release();
      }
      return null;
    }
    if (o == null)
    {
      o = new MgwiForeignQueue(false);
    }
    // Wraps the database STRUCT; attributes are converted lazily through _sqlType and _factory.
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    // Remembering the STRUCT's connection makes later object methods on the result run on that
    // same connection.
    o.__onn = ((STRUCT)d).getJavaSqlConnection();
    return o;
  }

  // accessor methods
  public String getMName() throws SQLException
  {
    // Each getter casts the attribute at its index, so the index must match the order in _sqlType.
    return (String) _struct.getAttribute(0);
  }

  public void setMName(String mName) throws SQLException
  {
    _struct.setAttribute(0, mName);
  }

  public String getMLink() throws SQLException
  {
    return (String) _struct.getAttribute(1);
  }

  public void setMLink(String mLink) throws SQLException
  {
    _struct.setAttribute(1, mLink);
  }

  public String getMProviderQueue() throws SQLException
  {
    return (String) _struct.getAttribute(2);
  }

  public void setMProviderQueue(String mProviderQueue) throws SQLException
  {
    _struct.setAttribute(2, mProviderQueue);
  }

  public Integer getMDomain() throws SQLException
  {
    return (Integer) _struct.getAttribute(3);
  }

  public void setMDomain(Integer mDomain) throws SQLException
  {
    _struct.setAttribute(3, mDomain);
  }

  /**
   * Slot 4 is the one attribute with a factory, so it arrives as MgwProperties.
   */
  public MgwProperties getMOptions() throws SQLException
  {
    return (MgwProperties) _struct.getAttribute(4);
  }

  public void setMOptions(MgwProperties mOptions) throws SQLException
  {
    _struct.setAttribute(4, mOptions);
  }

  public String getMComment() throws SQLException
  {
    return (String) _struct.getAttribute(5);
  }

  public void setMComment(String mComment) throws SQLException
  {
    _struct.setAttribute(5, mComment);
  }

  public byte[] getMGuid() throws SQLException
  {
    return (byte[]) _struct.getAttribute(6);
  }

  public void setMGuid(byte[] mGuid) throws SQLException
  {
    _struct.setAttribute(6, mGuid);
  }

  // object methods
public MgwiForeignQueue assignguid(byte[] pGuid)
throws SQLException
{
  // This object is bound as position 1, which the statement reads and writes; callers must use the
  // returned object to see the updated value.
  MgwiForeignQueue __jPt_temp = this;
{
  ConnectionContext __sJT_connCtx = getConnectionContext();
  // A missing context is raised as an error before any statement is registered.
  if (__sJT_connCtx == null)
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
  if (__sJT_execCtx == null)
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  // Locking the execution context keeps register, execute and release for statements sharing it
  // from interleaving.
  synchronized (__sJT_execCtx)
  {
    MgwiForeignQueue __sJT_1 = __jPt_temp;
    byte[] __sJT_2 = pGuid;
    // Key 0 is the class's single profile; the second argument selects the statement in it, and
    // each object method uses its own index from 0 to 9.
    RTStatement __sJT_stmt = __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiForeignQueue_SJProfileKeys.getKey (0), 0);
    try
    {
      __sJT_stmt.setObject(1, __sJT_1);
      __sJT_stmt.setBytes(2, __sJT_2);
      __sJT_execCtx.executeUpdate();
      // The class lookup is cached in mgwiForeignQueueClass, so Class.forName runs only on the
      // first call.
      __jPt_temp = (MgwiForeignQueue  ) __sJT_stmt.getObject (1, mgwiForeignQueueClass == null ? mgwiForeignQueueClass = classForName("oracle.mgw.admin.sqlj.MgwiForeignQueue") : mgwiForeignQueueClass);}
  finally
    {
      // In finally so the statement is released even when execution throws.
      __sJT_execCtx.releaseStatement();
    }
  }
}
  return __jPt_temp;
}
/**
 * Binds no inputs; position 1 is output only and carries the new object.
 */
public MgwiForeignQueue construct()
throws SQLException
{
{
  ConnectionContext __sJT_connCtx = getConnectionContext();
  if (__sJT_connCtx == null)
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
  if (__sJT_execCtx == null)
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  synchronized (__sJT_execCtx)
  {
    RTStatement __sJT_stmt = __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiForeignQueue_SJProfileKeys.getKey (0), 1);
    try
    {
      __sJT_execCtx.executeUpdate();
{
    MgwiForeignQueue __sJT_result = (MgwiForeignQueue   ) __sJT_stmt.getObject(1, mgwiForeignQueueClass == null ? mgwiForeignQueueClass = classForName("oracle.mgw.admin.sqlj.MgwiForeignQueue") : mgwiForeignQueueClass);
    return __sJT_result;
}
}
  finally
    {
      __sJT_execCtx.releaseStatement();
    }
  }
}

}
/**
 * Inputs go to positions 2 to 7 in argument order, leaving position 1 for the result; pDomain is
 * bound as an Integer wrapper, so null binds SQL NULL.
 */
public MgwiForeignQueue construct(String pName,String pLink,String pProviderQueue,Integer pDomain,MgwProperties pOptions,String pComment)
throws SQLException
{
{
  ConnectionContext __sJT_connCtx = getConnectionContext();
  if (__sJT_connCtx == null)
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
  if (__sJT_execCtx == null)
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  synchronized (__sJT_execCtx)
  {
    String __sJT_2 = pName;
    String __sJT_3 = pLink;
    String __sJT_4 = pProviderQueue;
    Integer __sJT_5 = pDomain;
    MgwProperties __sJT_6 = pOptions;
    String __sJT_7 = pComment;
    RTStatement __sJT_stmt = __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiForeignQueue_SJProfileKeys.getKey (0), 2);
    try
    {
      __sJT_stmt.setString(2, __sJT_2);
      __sJT_stmt.setString(3, __sJT_3);
      __sJT_stmt.setString(4, __sJT_4);
      __sJT_stmt.setIntWrapper(5, __sJT_5);
      __sJT_stmt.setObject(6, __sJT_6);
      __sJT_stmt.setString(7, __sJT_7);
      __sJT_execCtx.executeUpdate();
{
    MgwiForeignQueue __sJT_result = (MgwiForeignQueue   ) __sJT_stmt.getObject(1, mgwiForeignQueueClass == null ? mgwiForeignQueueClass = classForName("oracle.mgw.admin.sqlj.MgwiForeignQueue") : mgwiForeignQueueClass);
    return __sJT_result;
}
}
  finally
    {
      __sJT_execCtx.releaseStatement();
    }
  }
}

}
public MgwiForeignQueue deletedata()
throws SQLException
{
  MgwiForeignQueue __jPt_temp = this;
{
  ConnectionContext __sJT_connCtx = getConnectionContext();
  if (__sJT_connCtx == null)
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
  if (__sJT_execCtx == null)
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  synchronized (__sJT_execCtx)
  {
    MgwiForeignQueue __sJT_1 = __jPt_temp;
    RTStatement __sJT_stmt = __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiForeignQueue_SJProfileKeys.getKey (0), 3);
    try
    {
      // Same in-out pattern as assignguid, with this object as the only parameter.
      __sJT_stmt.setObject(1, __sJT_1);
      __sJT_execCtx.executeUpdate();
      __jPt_temp = (MgwiForeignQueue  ) __sJT_stmt.getObject (1, mgwiForeignQueueClass == null ? mgwiForeignQueueClass = classForName("oracle.mgw.admin.sqlj.MgwiForeignQueue") : mgwiForeignQueueClass);}
  finally
    {
      __sJT_execCtx.releaseStatement();
    }
  }
}
  return __jPt_temp;
}
/**
 * The Integer comes from output position 1 and is null when the routine returns SQL NULL.
 */
public Integer entryExists(String pQname,String pLinkname)
throws SQLException
{
{
  ConnectionContext __sJT_connCtx = getConnectionContext();
  if (__sJT_connCtx == null)
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
  if (__sJT_execCtx == null)
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  synchronized (__sJT_execCtx)
  {
    String __sJT_2 = pQname;
    String __sJT_3 = pLinkname;
    RTStatement __sJT_stmt = __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiForeignQueue_SJProfileKeys.getKey (0), 4);
    try
    {
      __sJT_stmt.setString(2, __sJT_2);
      __sJT_stmt.setString(3, __sJT_3);
      __sJT_execCtx.executeUpdate();
{
    Integer __sJT_result = __sJT_stmt.getIntWrapper(1);
    return __sJT_result;
}
}
  finally
    {
      __sJT_execCtx.releaseStatement();
    }
  }
}

}
public byte[] entryGuid(String pQname,String pLinkname)
throws SQLException
{
{
  ConnectionContext __sJT_connCtx = getConnectionContext();
  if (__sJT_connCtx == null)
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
  if (__sJT_execCtx == null)
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  synchronized (__sJT_execCtx)
  {
    String __sJT_2 = pQname;
    String __sJT_3 = pLinkname;
    RTStatement __sJT_stmt = __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiForeignQueue_SJProfileKeys.getKey (0), 5);
    try
    {
      // Queue name and link name fill positions 2 and 3; the raw bytes come back in position 1.
      __sJT_stmt.setString(2, __sJT_2);
      __sJT_stmt.setString(3, __sJT_3);
      __sJT_execCtx.executeUpdate();
{
    byte[] __sJT_result = __sJT_stmt.getBytes(1);
    return __sJT_result;
}
}
  finally
    {
      __sJT_execCtx.releaseStatement();
    }
  }
}

}
public MgwiForeignQueue insertdata()
throws SQLException
{
  MgwiForeignQueue __jPt_temp = this;
{
  ConnectionContext __sJT_connCtx = getConnectionContext();
  if (__sJT_connCtx == null)
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
  if (__sJT_execCtx == null)
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  synchronized (__sJT_execCtx)
  {
    MgwiForeignQueue __sJT_1 = __jPt_temp;
    RTStatement __sJT_stmt = __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiForeignQueue_SJProfileKeys.getKey (0), 6);
    try
    {
      // Same in-out pattern as deletedata but with statement index 6.
      __sJT_stmt.setObject(1, __sJT_1);
      __sJT_execCtx.executeUpdate();
      __jPt_temp = (MgwiForeignQueue  ) __sJT_stmt.getObject (1, mgwiForeignQueueClass == null ? mgwiForeignQueueClass = classForName("oracle.mgw.admin.sqlj.MgwiForeignQueue") : mgwiForeignQueueClass);}
  finally
    {
      __sJT_execCtx.releaseStatement();
    }
  }
}
  return __jPt_temp;
}
public MgwiForeignQueue loadEntry(String pName,String pLink)
throws SQLException
{
{
  ConnectionContext __sJT_connCtx = getConnectionContext();
  if (__sJT_connCtx == null)
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
  if (__sJT_execCtx == null)
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  synchronized (__sJT_execCtx)
  {
    String __sJT_2 = pName;
    String __sJT_3 = pLink;
    RTStatement __sJT_stmt = __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiForeignQueue_SJProfileKeys.getKey (0), 7);
    try
    {
      // Looks up by name and link; the result is a new object read from position 1, not this one.
      __sJT_stmt.setString(2, __sJT_2);
      __sJT_stmt.setString(3, __sJT_3);
      __sJT_execCtx.executeUpdate();
{
    MgwiForeignQueue __sJT_result = (MgwiForeignQueue   ) __sJT_stmt.getObject(1, mgwiForeignQueueClass == null ? mgwiForeignQueueClass = classForName("oracle.mgw.admin.sqlj.MgwiForeignQueue") : mgwiForeignQueueClass);
    return __sJT_result;
}
}
  finally
    {
      __sJT_execCtx.releaseStatement();
    }
  }
}

}
public MgwiForeignQueue loadGuid(byte[] pGuid)
throws SQLException
{
{
  ConnectionContext __sJT_connCtx = getConnectionContext();
  if (__sJT_connCtx == null)
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
  if (__sJT_execCtx == null)
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  synchronized (__sJT_execCtx)
  {
    byte[] __sJT_2 = pGuid;
    RTStatement __sJT_stmt = __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiForeignQueue_SJProfileKeys.getKey (0), 8);
    try
    {
      // Same lookup shape as loadEntry, keyed by the byte array alone.
      __sJT_stmt.setBytes(2, __sJT_2);
      __sJT_execCtx.executeUpdate();
{
    MgwiForeignQueue __sJT_result = (MgwiForeignQueue   ) __sJT_stmt.getObject(1, mgwiForeignQueueClass == null ? mgwiForeignQueueClass = classForName("oracle.mgw.admin.sqlj.MgwiForeignQueue") : mgwiForeignQueueClass);
    return __sJT_result;
}
}
  finally
    {
      __sJT_execCtx.releaseStatement();
    }
  }
}

}
public MgwiForeignQueue normalizedata()
throws SQLException
{
  MgwiForeignQueue __jPt_temp = this;
{
  ConnectionContext __sJT_connCtx = getConnectionContext();
  if (__sJT_connCtx == null)
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
  if (__sJT_execCtx == null)
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  synchronized (__sJT_execCtx)
  {
    MgwiForeignQueue __sJT_1 = __jPt_temp;
    RTStatement __sJT_stmt = __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiForeignQueue_SJProfileKeys.getKey (0), 9);
    try
    {
      // Same in-out pattern, statement index 9; the returned object carries the routine's changes.
      __sJT_stmt.setObject(1, __sJT_1);
      __sJT_execCtx.executeUpdate();
      __jPt_temp = (MgwiForeignQueue  ) __sJT_stmt.getObject (1, mgwiForeignQueueClass == null ? mgwiForeignQueueClass = classForName("oracle.mgw.admin.sqlj.MgwiForeignQueue") : mgwiForeignQueueClass);}
  finally
    {
      __sJT_execCtx.releaseStatement();
    }
  }
}
  return __jPt_temp;
}
/**
 * Filled on first use by the object methods; concurrent first calls may each look it up, all
 * getting the same class.
 */
static Class mgwiForeignQueueClass;
static Class classForName(String className) {
  try {
    return Class.forName(className);
  } catch (ClassNotFoundException e) {
    // Turns a missing class into an Error, so callers need not handle ClassNotFoundException.
    throw new NoClassDefFoundError(e.getMessage());
  }
}

}
