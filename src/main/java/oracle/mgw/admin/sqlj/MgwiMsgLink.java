/*
 * Maps the database object type SYS.MGWI_MSGLINK to Java and runs stored routines on it through
 * the SQLJ runtime. The six attribute values live in a MutableStruct, which converts them to and
 * from a database Datum through the ORAData and ORADataFactory methods. Connection state is split
 * between a SQLJ context and a JDBC connection, and each is derived lazily from the other. Every
 * database method follows one pattern: resolve the context, register statement N under profile key
 * 0, bind inputs, execute, read parameter 1 back, then release the statement.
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
 * One class both carries a value (ORAData) and builds values from Datums (ORADataFactory), so a
 * struct-less instance can act as the factory.
 */
public class MgwiMsgLink implements ORAData, ORADataFactory
{
  /**
   * Passed to MutableStruct.toDatum so the driver knows which database object type to build.
   */
  public static final String _SQL_NAME = "SYS.MGWI_MSGLINK";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;
  
  /**
   * Either field may be set on its own; getConnectionContext builds __tx from __onn, and
   * getConnection reads the connection out of __tx.
   */
  protected DefaultContext __tx = null;
  protected Connection __onn = null;
  
// ** Generic Constructors and methods required by ORAData interface **
  
  public void setConnectionContext(DefaultContext c) throws SQLException
  {
    // Any context built over __onn is released before the new one is stored, so the two fields
    // cannot refer to different sessions.
    release();
    __tx = c;
  }
  
  public DefaultContext getConnectionContext() throws SQLException
  {
    // Cached after the first call; when neither field is set, the process-wide default context is
    // used.
    if (__tx == null) 
      __tx = (__onn == null) ?
               DefaultContext.getDefaultContext() :
               new DefaultContext(__onn);
    return __tx;
  }
  
  public Connection getConnection() throws SQLException
  {
    // Returns null only when neither field is set; otherwise the cast assumes __tx is a
    // ConnectionContextImpl.
    if (__onn == null)
    {
      if (__tx==null)
        return null;
      else
        return (((ConnectionContextImpl)__tx).getConnection());
    }
    else return __onn;
  }

  public void release() throws SQLException
  {
    // Only when both fields are set is there a context wrapping __onn to close; close(false)
    // leaves the JDBC connection itself open. Both fields are then cleared.
    if ((__tx!=null) && (__onn!=null)) ((ConnectionContextImpl)__tx).close(false);
    __onn = null;
    __tx = null;
  }
  
  public static ORADataFactory getORADataFactory()
  {
    // Returns the shared instance built with init false, which holds no struct and serves only to
    // call create.
    return _MgwiMsgLinkFactory;
  }
  
  /* constructor */
  protected MgwiMsgLink(boolean init) 
  {
    // The six slots line up with _sqlType and _factory; with init false _struct stays null until
    // create or setValueFrom assigns one.
    if(init) _struct = new MutableStruct(new Object[6], _sqlType, _factory); 
  }

// ** Custom Constructors **

  public MgwiMsgLink()
  {
    this(true);
    // Bound to the default context at once, so database methods run without further setup.
    __tx = DefaultContext.getDefaultContext();
  }

  public MgwiMsgLink(DefaultContext c)
    throws SQLException
  {
    this(true);
    __tx = c;
  }
  
  public MgwiMsgLink(Connection c)
    throws SQLException
  {
    this(true);
    // No context is created here; getConnectionContext wraps this connection on first use.
    __onn = c;
  }
  
// ** Generic method required by ORAData interface **
  
  public Datum toDatum(Connection c)
    throws SQLException
  {
    // When the value is written to a different connection, the old context is dropped so later
    // calls go through c. Example: built with context D, then toDatum(c2) clears D and stores c2
    // in __onn.
    if ((__tx != null) && (__onn!=c)) release();
    __onn = c;
    return _struct.toDatum(c, _SQL_NAME);
  }
  
// ** Generic methods required by ORADataFactory interface **
  
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A null target makes the protected create allocate a fresh instance.
    return create(null,d,sqlType);
  }
  
// ** Custom methods required by ORAData and ORADataFactory interface **
  
  protected ORAData create(MgwiMsgLink o, Datum d, int sqlType)
    throws SQLException
  { 
    // SQL NULL maps to a Java null; a supplied target is released so it keeps no stale context.
    if (d==null)
    {
      if (o != null) o.release();
      return null;
    }
    if (o == null) o = new MgwiMsgLink(false);
    // The type codes and factories let attributes 2 and 3 be read back as MgwMqseriesProperties
    // and MgwProperties objects.
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    // Ties the new instance to the session the STRUCT came from, so its database methods run on
    // that connection.
    o.__onn = ((STRUCT) d).getJavaSqlConnection();
    return o;
  }
  
// ** Copies value and connection state from another instance **
  
  public void setFrom(MgwiMsgLink o) throws SQLException
  {
    release();
    // The MutableStruct reference is shared rather than copied, so a setter on either object
    // changes what both return.
    _struct = o._struct;
    __tx = o.__tx;
    __onn = o.__onn;
  }
  
// ** Copies only the value from another instance **
  
  protected void setValueFrom(MgwiMsgLink o)
  {
    // Connection fields are kept; only the attribute values are taken from o.
    _struct = o._struct;
  }
  
// ** Remaining Methods **
  
  public String getMLinkname()
    throws java.sql.SQLException
  {
    
    // Attribute indexes 0 to 5 follow the order in _sqlType; index 0 has type code 12, read as a
    // String.
    return (String) _struct.getAttribute(0);
  }


  public void setMLinkname(String m_linkname)
    throws java.sql.SQLException
  {
    
    _struct.setAttribute(0, m_linkname);
  }


  public Integer getMLinktype()
    throws java.sql.SQLException
  {
    
    // Index 1 has type code 4 and is read as an Integer, which is null when the attribute is SQL
    // NULL.
    return (Integer) _struct.getAttribute(1);
  }


  public void setMLinktype(Integer m_linktype)
    throws java.sql.SQLException
  {
    
    _struct.setAttribute(1, m_linktype);
  }


  public MgwMqseriesProperties getMMqseriesprop()
    throws java.sql.SQLException
  {
    
    // Index 2 is a nested object, turned into a Java object by _factory[2].
    return (MgwMqseriesProperties) _struct.getAttribute(2);
  }


  public void setMMqseriesprop(MgwMqseriesProperties m_mqseriesprop)
    throws java.sql.SQLException
  {
    
    _struct.setAttribute(2, m_mqseriesprop);
  }


  public MgwProperties getMOptions()
    throws java.sql.SQLException
  {
    
    // Index 3 is a collection, turned into a Java object by _factory[3].
    return (MgwProperties) _struct.getAttribute(3);
  }


  public void setMOptions(MgwProperties m_options)
    throws java.sql.SQLException
  {
    
    _struct.setAttribute(3, m_options);
  }


  public String getMComment()
    throws java.sql.SQLException
  {
    
    return (String) _struct.getAttribute(4);
  }


  public void setMComment(String m_comment)
    throws java.sql.SQLException
  {
    
    _struct.setAttribute(4, m_comment);
  }


  public byte[] getMGuid()
    throws java.sql.SQLException
  {
    
    // Index 5 has type code -2, a raw binary value returned as a byte array.
    return (byte []) _struct.getAttribute(5);
  }


  public void setMGuid(byte[] m_guid)
    throws java.sql.SQLException
  {
    
    _struct.setAttribute(5, m_guid);
  }

/**
 * Passes this value as parameter 1 and pGuid as parameter 2 to statement 0. The result is whatever
 * parameter 1 holds afterwards, so callers must use the return value to see the change.
 */
public MgwiMsgLink assignguid(byte[] pGuid)
throws SQLException
{
  MgwiMsgLink temp = this;
  ConnectionContext connCtx = getConnectionContext();
  // Throws through the SQLJ runtime rather than continuing with a null context.
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  MgwiMsgLink self = temp;
  // Locking the execution context keeps register, bind, execute and release of one statement from
  // mixing with another thread using the same context.
  synchronized(execCtx)
  {
    // The entry index, 0 here and 0 to 17 across the methods, picks the SQL text from the profile
    // and must agree with how the parameters are bound below.
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 0);
    try
    {
      // Binding the object goes through toDatum, which can replace this instance's __onn with the
      // statement's connection.
      stmt.setObject(1, self);
      stmt.setBytes(2, pGuid);
      execCtx.executeUpdate();
      // Parameter 1 is read back as a MgwiMsgLink through the ORAData mapping, using create to
      // wrap the returned STRUCT.
      temp = (MgwiMsgLink) stmt.getObject(1, MgwiMsgLink.class);
    } finally
    {
      // Runs even when executeUpdate throws, so the context is free for the next statement.
      execCtx.releaseStatement();
    }
  }
  return temp;
}

/**
 * Statement 1 takes no input; parameter 1 only receives the value that the database builds.
 */
public MgwiMsgLink construct()
throws SQLException
{
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  MgwiMsgLink result;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 1);
    try
    {
      execCtx.executeUpdate();
      result = (MgwiMsgLink) stmt.getObject(1, MgwiMsgLink.class);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return result;
}

/**
 * Statement 2 binds the four arguments as parameters 2 to 5; slot 1 carries the result, and the
 * guid and type attributes are left for the database to fill.
 */
public MgwiMsgLink construct(String pLinkname, MgwMqseriesProperties pProperties, MgwProperties pOptions, String pComment)
throws SQLException
{
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  MgwiMsgLink result;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 2);
    try
    {
      stmt.setString(2, pLinkname);
      stmt.setObject(3, pProperties);
      stmt.setObject(4, pOptions);
      stmt.setString(5, pComment);
      execCtx.executeUpdate();
      result = (MgwiMsgLink) stmt.getObject(1, MgwiMsgLink.class);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return result;
}

/**
 * Statement 3 receives this value plus two byte arrays of key material and returns the value read
 * back from parameter 1.
 */
public MgwiMsgLink decryptdata(byte[] pKeytext, byte[] pKeyraw)
throws SQLException
{
  MgwiMsgLink temp = this;
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  MgwiMsgLink self = temp;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 3);
    try
    {
      stmt.setObject(1, self);
      stmt.setBytes(2, pKeytext);
      stmt.setBytes(3, pKeyraw);
      execCtx.executeUpdate();
      temp = (MgwiMsgLink) stmt.getObject(1, MgwiMsgLink.class);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return temp;
}

/**
 * Like decryptdata, but statement 4 takes the key text as a String rather than bytes.
 */
public MgwiMsgLink decryptmqseries(String pKeytext, byte[] pKeyraw)
throws SQLException
{
  MgwiMsgLink temp = this;
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  MgwiMsgLink self = temp;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 4);
    try
    {
      stmt.setObject(1, self);
      stmt.setString(2, pKeytext);
      stmt.setBytes(3, pKeyraw);
      execCtx.executeUpdate();
      temp = (MgwiMsgLink) stmt.getObject(1, MgwiMsgLink.class);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return temp;
}

/**
 * Statement 5 sends this value as parameter 1; only the returned object reflects any change the
 * routine made.
 */
public MgwiMsgLink deletedata()
throws SQLException
{
  MgwiMsgLink temp = this;
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  MgwiMsgLink self = temp;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 5);
    try
    {
      stmt.setObject(1, self);
      execCtx.executeUpdate();
      temp = (MgwiMsgLink) stmt.getObject(1, MgwiMsgLink.class);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return temp;
}

/**
 * Statement 6, with the same single in-out binding as deletedata.
 */
public MgwiMsgLink deletemqseries()
throws SQLException
{
  MgwiMsgLink temp = this;
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  MgwiMsgLink self = temp;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 6);
    try
    {
      stmt.setObject(1, self);
      execCtx.executeUpdate();
      temp = (MgwiMsgLink) stmt.getObject(1, MgwiMsgLink.class);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return temp;
}

/**
 * Statement 7 looks up by name alone and uses none of this instance's attributes; getIntWrapper
 * yields null when the function returns SQL NULL.
 */
public Integer entryExists(String pLinkname)
throws SQLException
{
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  Integer result;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 7);
    try
    {
      stmt.setString(2, pLinkname);
      execCtx.executeUpdate();
      result = stmt.getIntWrapper(1);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return result;
}

/**
 * Statement 8 returns parameter 1 as raw bytes, which may be null.
 */
public byte[] entryGuid(String pLinkname)
throws SQLException
{
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  byte[] result;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 8);
    try
    {
      stmt.setString(2, pLinkname);
      execCtx.executeUpdate();
      result = stmt.getBytes(1);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return result;
}

/**
 * Statement 9 sends this value in parameter 1 and returns what parameter 1 holds after the call.
 */
public MgwiMsgLink insertdata()
throws SQLException
{
  MgwiMsgLink temp = this;
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  MgwiMsgLink self = temp;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 9);
    try
    {
      stmt.setObject(1, self);
      execCtx.executeUpdate();
      temp = (MgwiMsgLink) stmt.getObject(1, MgwiMsgLink.class);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return temp;
}

/**
 * Statement 10, with the same in-out pattern as insertdata.
 */
public MgwiMsgLink insertmqseries()
throws SQLException
{
  MgwiMsgLink temp = this;
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  MgwiMsgLink self = temp;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 10);
    try
    {
      stmt.setObject(1, self);
      execCtx.executeUpdate();
      temp = (MgwiMsgLink) stmt.getObject(1, MgwiMsgLink.class);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return temp;
}

/**
 * Statement 11 passes this value in and returns the filled-in result.
 */
public MgwiMsgLink loadmqseries()
throws SQLException
{
  MgwiMsgLink temp = this;
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  MgwiMsgLink self = temp;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 11);
    try
    {
      stmt.setObject(1, self);
      execCtx.executeUpdate();
      temp = (MgwiMsgLink) stmt.getObject(1, MgwiMsgLink.class);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return temp;
}

/**
 * Statement 12 uses this instance only for its connection context; the loaded entry comes back as
 * a separate object.
 */
public MgwiMsgLink loadEntry(String pLinkname)
throws SQLException
{
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  MgwiMsgLink result;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 12);
    try
    {
      stmt.setString(2, pLinkname);
      execCtx.executeUpdate();
      result = (MgwiMsgLink) stmt.getObject(1, MgwiMsgLink.class);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return result;
}

/**
 * Statement 13 binds the name as parameter 2 and key bytes as parameter 3; parameter 1 receives
 * the loaded entry.
 */
public MgwiMsgLink loadEntryDecryptText(String pLinkname, byte[] pKey)
throws SQLException
{
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  MgwiMsgLink result;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 13);
    try
    {
      stmt.setString(2, pLinkname);
      stmt.setBytes(3, pKey);
      execCtx.executeUpdate();
      result = (MgwiMsgLink) stmt.getObject(1, MgwiMsgLink.class);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return result;
}

/**
 * Statement 14 looks the entry up by guid bytes instead of by name.
 */
public MgwiMsgLink loadGuid(byte[] pGuid)
throws SQLException
{
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  MgwiMsgLink result;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 14);
    try
    {
      stmt.setBytes(2, pGuid);
      execCtx.executeUpdate();
      result = (MgwiMsgLink) stmt.getObject(1, MgwiMsgLink.class);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return result;
}

/**
 * Statement 15 passes this value in parameter 1 and returns the value read back from it.
 */
public MgwiMsgLink normalizedata()
throws SQLException
{
  MgwiMsgLink temp = this;
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  MgwiMsgLink self = temp;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 15);
    try
    {
      stmt.setObject(1, self);
      execCtx.executeUpdate();
      temp = (MgwiMsgLink) stmt.getObject(1, MgwiMsgLink.class);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return temp;
}

/**
 * Statement 16, with the same in-out pattern; the receiver's struct reference is not replaced.
 */
public MgwiMsgLink updatedata()
throws SQLException
{
  MgwiMsgLink temp = this;
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  MgwiMsgLink self = temp;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 16);
    try
    {
      stmt.setObject(1, self);
      execCtx.executeUpdate();
      temp = (MgwiMsgLink) stmt.getObject(1, MgwiMsgLink.class);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return temp;
}

/**
 * Statement 17, the last entry index used in this class.
 */
public MgwiMsgLink updatemqseries()
throws SQLException
{
  MgwiMsgLink temp = this;
  ConnectionContext connCtx = getConnectionContext();
  if(connCtx == null) 
    RuntimeRefErrors.raise_NULL_CONN_CTX();
  ExecutionContext execCtx = connCtx.getExecutionContext();
  if(execCtx == null) 
    RuntimeRefErrors.raise_NULL_EXEC_CTX();
  MgwiMsgLink self = temp;
  synchronized(execCtx)
  {
    RTStatement stmt = execCtx.registerStatement(connCtx, MgwiMsgLink_SJProfileKeys.getKey(0), 17);
    try
    {
      stmt.setObject(1, self);
      execCtx.executeUpdate();
      temp = (MgwiMsgLink) stmt.getObject(1, MgwiMsgLink.class);
    } finally
    {
      execCtx.releaseStatement();
    }
  }
  return temp;
}

  
  /**
   * Standard java.sql.Types codes per attribute: 12 VARCHAR, 4 INTEGER, then STRUCT, ARRAY,
   * VARCHAR and -2 BINARY.
   */
  private static int[] _sqlType = { 12,4,OracleTypes.STRUCT,OracleTypes.ARRAY,12,-2 };
  /**
   * Only the struct and array slots get factories; the other four stay null.
   */
  private static ORADataFactory[] _factory = new ORADataFactory[6];
  static
  {
    _factory[2] = MgwMqseriesProperties.getORADataFactory();
    _factory[3] = MgwProperties.getORADataFactory();
  }
  protected MutableStruct _struct;
  
  /**
   * Declared after the arrays and static block, though with init false it reads neither of them.
   */
  private static final MgwiMsgLink _MgwiMsgLinkFactory = new MgwiMsgLink(false); 
}
