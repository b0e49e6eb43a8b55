/*
 * Maps the database object type SYS.MGWI_SUBSCRIBER to a Java object and calls that type's
 * database routines from Java. Each instance keeps nine attribute values in a MutableStruct, plus
 * a SQLJ connection context (__tx) and/or a raw JDBC connection (__onn). The database methods get
 * a context from getConnectionContext, which builds one from whichever of the two is set. They
 * register a statement from profile key 0 by its index, bind this object or their arguments, and
 * execute it. Most then read OUT parameter 1 back, often as a new MgwiSubscriber. The driver turns
 * fetched STRUCTs into instances through the static factory and create, and turns instances back
 * into STRUCTs through toDatum.
 */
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
 * The class is both ORAData, turning an instance into a Datum, and ORADataFactory, turning a Datum
 * into an instance, so one shared static instance can act as the factory.
 */
public class MgwiSubscriber implements ORAData, ORADataFactory
{
  /**
   * Passed to MutableStruct.toDatum so the driver builds a STRUCT of this database type.
   */
  public static final String _SQL_NAME = "SYS.MGWI_SUBSCRIBER";
  /**
   * 2002 equals java.sql.Types.STRUCT.
   */
  public static final int _SQL_TYPECODE = 2002;
/**
 * Context used for database calls; it may stay null until getConnectionContext creates it on first
 * use.
 */
protected DefaultContext __tx = null;
/**
 * When set, release treats __tx as built over this connection and closes the context while keeping
 * the connection open.
 */
protected Connection __onn = null;
  protected MutableStruct _struct;

  /**
   * java.sql.Types codes, one per attribute in accessor order: 12 VARCHAR, 4 INTEGER, -2 BINARY,
   * so slot 7 (the guid) is binary and slots 1 and 8 are integers.
   */
  private static int[] _sqlType =  { 12,4,12,12,12,12,12,-2,4 };
  /**
   * All nine entries stay null here, since every attribute is a scalar and needs no nested
   * factory.
   */
  private static ORADataFactory[] _factory = new ORADataFactory[9];
  /**
   * Built with init false, so it has no struct of its own and serves only to create other
   * instances.
   */
  private final static MgwiSubscriber _MgwiSubscriberFactory = new MgwiSubscriber(false);
  public static ORADataFactory getORADataFactory()
  { return _MgwiSubscriberFactory; }
public void setConnectionContext(
  DefaultContext c) throws SQLException
  {
    // Releasing first closes a context that was built over __onn before the new context replaces
    // it.
    release();
    __tx = c;
  }
  public DefaultContext getConnectionContext() 
    throws SQLException
  {
    // Lazy choice: with neither field set, the process default context is used; with only a
    // connection, a new context wraps it. The result is cached in __tx.
    if (__tx == null)
      __tx = (__onn == null)
       ? DefaultContext.getDefaultContext()
       : new DefaultContext(__onn);
    return __tx;
  }
  public Connection getConnection() 
    throws SQLException
  {
    // A raw connection wins; otherwise the connection is taken from the context, and null comes
    // back when neither is set.
    return (__onn == null)
     ? (__tx==null?null:((ConnectionContextImpl)__tx).getConnection())
     : __onn;
  }
  public void release() 
    throws SQLException
  {
    // The context is closed only when both fields are set. close(false) leaves the underlying JDBC
    // connection open, which the caller still owns.
    if (__tx != null && __onn != null)
      ((ConnectionContextImpl)__tx).close(false);
    __onn = null;
    __tx = null;
  }
  /**
   * With init false, _struct stays null; the factory and create fill it in afterwards.
   */
  protected MgwiSubscriber(boolean init)
  { if (init) _struct = new MutableStruct(new Object[9], _sqlType, _factory); }
  public MgwiSubscriber()
  { this(true); 
    __tx = DefaultContext.getDefaultContext(); }
  public MgwiSubscriber(DefaultContext c) throws SQLException
  { this(true); 
    __tx = c; }
  public MgwiSubscriber(Connection c) throws SQLException
  { this(true); 
    __onn = c; }
  /**
   * Only the if-statement is guarded, so __onn is set to c every time. Example: __tx set and __onn
   * null, called with connection A, so release clears both without closing and __onn becomes A;
   * the next database call wraps A.
   */
  public Datum toDatum(Connection c) throws SQLException
  { 
    if ( __tx != null && __onn != c ) 
      release();
      __onn = c;
    return _struct.toDatum(c, _SQL_NAME); }
  /**
   * Entry point used by the driver; passing null makes create build a fresh instance.
   */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  /**
   * The struct is shared by reference, so later setter calls on either object change both.
   */
  public void setFrom(MgwiSubscriber o) throws SQLException
  {
    release();
    _struct = o._struct;
    __tx = o.__tx;
    __onn = o.__onn;
  }
  /**
   * Copies only the attribute values and leaves both connection fields untouched.
   */
  protected void setValueFrom(MgwiSubscriber o)  // changes value
  { this._struct = o._struct; }
  protected ORAData create(MgwiSubscriber o, Datum d, int sqlType) throws SQLException
  {
    // A SQL NULL Datum yields null and releases any context held by the reused instance.
    if (d == null) { if (o != null) o.release(); return null; }
    if (o == null) o = new MgwiSubscriber(false);
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    // Records the connection the STRUCT came from, so later database calls on this object wrap
    // that connection.
    o.__onn = ((STRUCT) d).getJavaSqlConnection();
    return o;
  }
  /* accessor methods */
  public String getMId() throws SQLException
  { return (String) _struct.getAttribute(0); }

  /**
   * Setters change only the local struct; nothing reaches the database until the object is bound
   * or converted by toDatum. Attribute indexes 0 to 8 must match the order of _sqlType.
   */
  public void setMId(String mId) throws SQLException
  { _struct.setAttribute(0, mId); }

  /**
   * The cast to Integer relies on slot 1 being typed INTEGER in _sqlType.
   */
  public Integer getMProptype() throws SQLException
  { return (Integer) _struct.getAttribute(1); }

  public void setMProptype(Integer mProptype) throws SQLException
  { _struct.setAttribute(1, mProptype); }

  public String getMSource() throws SQLException
  { return (String) _struct.getAttribute(2); }

  public void setMSource(String mSource) throws SQLException
  { _struct.setAttribute(2, mSource); }

  public String getMDestination() throws SQLException
  { return (String) _struct.getAttribute(3); }

  public void setMDestination(String mDestination) throws SQLException
  { _struct.setAttribute(3, mDestination); }

  public String getMRule() throws SQLException
  { return (String) _struct.getAttribute(4); }

  public void setMRule(String mRule) throws SQLException
  { _struct.setAttribute(4, mRule); }

  public String getMTransformation() throws SQLException
  { return (String) _struct.getAttribute(5); }

  public void setMTransformation(String mTransformation) throws SQLException
  { _struct.setAttribute(5, mTransformation); }

  public String getMExceptionqueue() throws SQLException
  { return (String) _struct.getAttribute(6); }

  public void setMExceptionqueue(String mExceptionqueue) throws SQLException
  { _struct.setAttribute(6, mExceptionqueue); }

  /**
   * Slot 7 is the one BINARY attribute, so the guid comes back as a byte array.
   */
  public byte[] getMGuid() throws SQLException
  { return (byte[]) _struct.getAttribute(7); }

  public void setMGuid(byte[] mGuid) throws SQLException
  { _struct.setAttribute(7, mGuid); }

  public Integer getMConfigstate() throws SQLException
  { return (Integer) _struct.getAttribute(8); }

  public void setMConfigstate(Integer mConfigstate) throws SQLException
  { _struct.setAttribute(8, mConfigstate); }

/**
 * Binds this object as parameter 1 and the guid as parameter 2, then reads parameter 1 back. The
 * updated subscriber is the returned object; this instance changes only if the caller copies it
 * in, for example with setFrom.
 */
public  MgwiSubscriber assignguid(  byte[] pGuid )
       throws SQLException
{ 
    // Holds this object for binding as an IN parameter.
    final MgwiSubscriber temp=this;
    ConnectionContext connCtx = getConnectionContext();
    if (connCtx == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext execCtx = connCtx.getExecutionContext();
    if (execCtx == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    // Locking the execution context keeps register, execute and release of one statement together
    // when several callers share the context. The finally block releases the statement even if
    // execution throws.
    synchronized (execCtx) {
      RTStatement stmt;
      // The last argument picks the statement within profile key 0. Each method uses its own index
      // from 0 to 13, so changing it runs different SQL.
      stmt = execCtx.registerStatement(connCtx,
          MgwiSubscriber_SJProfileKeys.getKey(0), 0);
    try {
        stmt.setObject(1,  temp );
        stmt.setBytes(2,  pGuid );
        execCtx.executeUpdate();
        // The Class object is resolved through classForName on first use and cached in
        // mgwiSubscriberClass after that; getObject uses it to map the returned STRUCT to this
        // class.
        return (MgwiSubscriber)  stmt.getObject (1, (mgwiSubscriberClass == null) ? (mgwiSubscriberClass = MgwiSubscriber.classForName("oracle.mgw.admin.sqlj.MgwiSubscriber")) : mgwiSubscriberClass);
      }
      finally { execCtx.releaseStatement(); }
      } // end synchronized 
}
/**
 * Lazily filled cache shared by every method that returns a MgwiSubscriber.
 */
static Class mgwiSubscriberClass;
 

/**
 * Statement 1 binds nothing and only reads parameter 1 as the new object.
 */
public  MgwiSubscriber construct()
       throws SQLException
{ 
    ConnectionContext connCtx = getConnectionContext();
    if (connCtx == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext execCtx = connCtx.getExecutionContext();
    if (execCtx == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    synchronized (execCtx) {
      RTStatement stmt;
      stmt = execCtx.registerStatement(connCtx,
          MgwiSubscriber_SJProfileKeys.getKey(0), 1);
    try {
        execCtx.executeUpdate();
        return (MgwiSubscriber)  stmt.getObject (1, (mgwiSubscriberClass == null) ? (mgwiSubscriberClass = MgwiSubscriber.classForName("oracle.mgw.admin.sqlj.MgwiSubscriber")) : mgwiSubscriberClass);
      }
      finally { execCtx.releaseStatement(); }
      } // end synchronized 
}
/**
 * The seven arguments go to parameters 2 to 8; parameter 1 is only read back. The guid and config
 * state are not passed here.
 */
public  MgwiSubscriber construct(  String pId,
   Integer pProptype,
   String pSource,
   String pDestination,
   String pRule,
   String pTransformation,
   String pExceptionqueue )
       throws SQLException
{ 
    ConnectionContext connCtx = getConnectionContext();
    if (connCtx == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext execCtx = connCtx.getExecutionContext();
    if (execCtx == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    synchronized (execCtx) {
      RTStatement stmt;
      stmt = execCtx.registerStatement(connCtx,
          MgwiSubscriber_SJProfileKeys.getKey(0), 2);
    try {
        stmt.setString(2,  pId );
        stmt.setIntWrapper(3,  pProptype );
        stmt.setString(4,  pSource );
        stmt.setString(5,  pDestination );
        stmt.setString(6,  pRule );
        stmt.setString(7,  pTransformation );
        stmt.setString(8,  pExceptionqueue );
        execCtx.executeUpdate();
        return (MgwiSubscriber)  stmt.getObject (1, (mgwiSubscriberClass == null) ? (mgwiSubscriberClass = MgwiSubscriber.classForName("oracle.mgw.admin.sqlj.MgwiSubscriber")) : mgwiSubscriberClass);
      }
      finally { execCtx.releaseStatement(); }
      } // end synchronized 
}
/**
 * Statement 3 binds this object as parameter 1 and returns what the routine left there.
 */
public  MgwiSubscriber deletedata()
       throws SQLException
{ 
    final MgwiSubscriber temp=this;
    ConnectionContext connCtx = getConnectionContext();
    if (connCtx == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext execCtx = connCtx.getExecutionContext();
    if (execCtx == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    synchronized (execCtx) {
      RTStatement stmt;
      stmt = execCtx.registerStatement(connCtx,
          MgwiSubscriber_SJProfileKeys.getKey(0), 3);
    try {
        stmt.setObject(1,  temp );
        execCtx.executeUpdate();
        return (MgwiSubscriber)  stmt.getObject (1, (mgwiSubscriberClass == null) ? (mgwiSubscriberClass = MgwiSubscriber.classForName("oracle.mgw.admin.sqlj.MgwiSubscriber")) : mgwiSubscriberClass);
      }
      finally { execCtx.releaseStatement(); }
      } // end synchronized 
}
/**
 * Uses execute rather than executeUpdate and reads no OUT parameter, so callers get no result
 * back.
 */
public  void deleteGuid(  byte[] pGuid )
       throws SQLException
{ 
    ConnectionContext connCtx = getConnectionContext();
    if (connCtx == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext execCtx = connCtx.getExecutionContext();
    if (execCtx == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    synchronized (execCtx) {
      RTStatement stmt;
      stmt = execCtx.registerStatement(connCtx,
          MgwiSubscriber_SJProfileKeys.getKey(0), 4);
    try {
        stmt.setBytes(1,  pGuid );
        execCtx.execute();
      }
      finally { execCtx.releaseStatement(); }
      } // end synchronized 
}
/**
 * The id goes to parameter 2 and the Integer answer comes from parameter 1; this object's
 * attributes are not sent.
 */
public  Integer entryExists(  String pId )
       throws SQLException
{ 
    ConnectionContext connCtx = getConnectionContext();
    if (connCtx == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext execCtx = connCtx.getExecutionContext();
    if (execCtx == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    synchronized (execCtx) {
      RTStatement stmt;
      stmt = execCtx.registerStatement(connCtx,
          MgwiSubscriber_SJProfileKeys.getKey(0), 5);
    try {
        stmt.setString(2,  pId );
        execCtx.executeUpdate();
        return  stmt.getIntWrapper (1);
      }
      finally { execCtx.releaseStatement(); }
      } // end synchronized 
}
/**
 * Same binding layout as entryExists, but parameter 1 is read as bytes.
 */
public  byte[] entryGuid(  String pId )
       throws SQLException
{ 
    ConnectionContext connCtx = getConnectionContext();
    if (connCtx == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext execCtx = connCtx.getExecutionContext();
    if (execCtx == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    synchronized (execCtx) {
      RTStatement stmt;
      stmt = execCtx.registerStatement(connCtx,
          MgwiSubscriber_SJProfileKeys.getKey(0), 6);
    try {
        stmt.setString(2,  pId );
        execCtx.executeUpdate();
        return stmt.getBytes (1);
      }
      finally { execCtx.releaseStatement(); }
      } // end synchronized 
}
/**
 * Statement 7 binds this object as parameter 1 and returns the object read back from it.
 */
public  MgwiSubscriber insertdata()
       throws SQLException
{ 
    final MgwiSubscriber temp=this;
    ConnectionContext connCtx = getConnectionContext();
    if (connCtx == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext execCtx = connCtx.getExecutionContext();
    if (execCtx == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    synchronized (execCtx) {
      RTStatement stmt;
      stmt = execCtx.registerStatement(connCtx,
          MgwiSubscriber_SJProfileKeys.getKey(0), 7);
    try {
        stmt.setObject(1,  temp );
        execCtx.executeUpdate();
        return (MgwiSubscriber)  stmt.getObject (1, (mgwiSubscriberClass == null) ? (mgwiSubscriberClass = MgwiSubscriber.classForName("oracle.mgw.admin.sqlj.MgwiSubscriber")) : mgwiSubscriberClass);
      }
      finally { execCtx.releaseStatement(); }
      } // end synchronized 
}
/**
 * Unlike the other object methods, this binds itself as parameter 2, because parameter 1 carries
 * the Integer result.
 */
public  Integer isoutbound()
       throws SQLException
{ 
    final MgwiSubscriber temp=this;
    ConnectionContext connCtx = getConnectionContext();
    if (connCtx == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext execCtx = connCtx.getExecutionContext();
    if (execCtx == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    synchronized (execCtx) {
      RTStatement stmt;
      stmt = execCtx.registerStatement(connCtx,
          MgwiSubscriber_SJProfileKeys.getKey(0), 8);
    try {
        stmt.setObject(2,  temp );
        execCtx.executeUpdate();
        return  stmt.getIntWrapper (1);
      }
      finally { execCtx.releaseStatement(); }
      } // end synchronized 
}
/**
 * Looks up by id in parameter 2 and returns the object read from parameter 1; this instance itself
 * is not filled in.
 */
public  MgwiSubscriber loadEntry(  String pId )
       throws SQLException
{ 
    ConnectionContext connCtx = getConnectionContext();
    if (connCtx == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext execCtx = connCtx.getExecutionContext();
    if (execCtx == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    synchronized (execCtx) {
      RTStatement stmt;
      stmt = execCtx.registerStatement(connCtx,
          MgwiSubscriber_SJProfileKeys.getKey(0), 9);
    try {
        stmt.setString(2,  pId );
        execCtx.executeUpdate();
        return (MgwiSubscriber)  stmt.getObject (1, (mgwiSubscriberClass == null) ? (mgwiSubscriberClass = MgwiSubscriber.classForName("oracle.mgw.admin.sqlj.MgwiSubscriber")) : mgwiSubscriberClass);
      }
      finally { execCtx.releaseStatement(); }
      } // end synchronized 
}
/**
 * Same as loadEntry, but the key is the guid bytes.
 */
public  MgwiSubscriber loadGuid(  byte[] pGuid )
       throws SQLException
{ 
    ConnectionContext connCtx = getConnectionContext();
    if (connCtx == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext execCtx = connCtx.getExecutionContext();
    if (execCtx == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    synchronized (execCtx) {
      RTStatement stmt;
      stmt = execCtx.registerStatement(connCtx,
          MgwiSubscriber_SJProfileKeys.getKey(0), 10);
    try {
        stmt.setBytes(2,  pGuid );
        execCtx.executeUpdate();
        return (MgwiSubscriber)  stmt.getObject (1, (mgwiSubscriberClass == null) ? (mgwiSubscriberClass = MgwiSubscriber.classForName("oracle.mgw.admin.sqlj.MgwiSubscriber")) : mgwiSubscriberClass);
      }
      finally { execCtx.releaseStatement(); }
      } // end synchronized 
}
/**
 * Statement 11 binds this object as parameter 1 and returns the object read back from it; this
 * instance keeps its old values.
 */
public  MgwiSubscriber normalizedata()
       throws SQLException
{ 
    final MgwiSubscriber temp=this;
    ConnectionContext connCtx = getConnectionContext();
    if (connCtx == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext execCtx = connCtx.getExecutionContext();
    if (execCtx == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    synchronized (execCtx) {
      RTStatement stmt;
      stmt = execCtx.registerStatement(connCtx,
          MgwiSubscriber_SJProfileKeys.getKey(0), 11);
    try {
        stmt.setObject(1,  temp );
        execCtx.executeUpdate();
        return (MgwiSubscriber)  stmt.getObject (1, (mgwiSubscriberClass == null) ? (mgwiSubscriberClass = MgwiSubscriber.classForName("oracle.mgw.admin.sqlj.MgwiSubscriber")) : mgwiSubscriberClass);
      }
      finally { execCtx.releaseStatement(); }
      } // end synchronized 
}
/**
 * Statement 12 uses the same layout: this object goes in as parameter 1 and the result comes back
 * through it.
 */
public  MgwiSubscriber updatedata()
       throws SQLException
{ 
    final MgwiSubscriber temp=this;
    ConnectionContext connCtx = getConnectionContext();
    if (connCtx == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext execCtx = connCtx.getExecutionContext();
    if (execCtx == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    synchronized (execCtx) {
      RTStatement stmt;
      stmt = execCtx.registerStatement(connCtx,
          MgwiSubscriber_SJProfileKeys.getKey(0), 12);
    try {
        stmt.setObject(1,  temp );
        execCtx.executeUpdate();
        return (MgwiSubscriber)  stmt.getObject (1, (mgwiSubscriberClass == null) ? (mgwiSubscriberClass = MgwiSubscriber.classForName("oracle.mgw.admin.sqlj.MgwiSubscriber")) : mgwiSubscriberClass);
      }
      finally { execCtx.releaseStatement(); }
      } // end synchronized 
}
/**
 * This object is parameter 1 and the new state is parameter 2; the returned object, not this one,
 * carries the routine's result.
 */
public  MgwiSubscriber updateConfigstate(  Integer pState )
       throws SQLException
{ 
    final MgwiSubscriber temp=this;
    ConnectionContext connCtx = getConnectionContext();
    if (connCtx == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext execCtx = connCtx.getExecutionContext();
    if (execCtx == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    synchronized (execCtx) {
      RTStatement stmt;
      stmt = execCtx.registerStatement(connCtx,
          MgwiSubscriber_SJProfileKeys.getKey(0), 13);
    try {
        stmt.setObject(1,  temp );
        stmt.setIntWrapper(2,  pState );
        execCtx.executeUpdate();
        return (MgwiSubscriber)  stmt.getObject (1, (mgwiSubscriberClass == null) ? (mgwiSubscriberClass = MgwiSubscriber.classForName("oracle.mgw.admin.sqlj.MgwiSubscriber")) : mgwiSubscriberClass);
      }
      finally { execCtx.releaseStatement(); }
      } // end synchronized 
}
/**
 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the lookup
 * can sit inline in the getObject expressions without a try block.
 */
static Class classForName(String className) {
   try {
     return Class.forName(className);
   } catch (ClassNotFoundException e) {
     throw new NoClassDefFoundError(e.getMessage());
   }
}
}
