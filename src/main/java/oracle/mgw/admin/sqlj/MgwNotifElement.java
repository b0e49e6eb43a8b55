/*
 * Maps the database object type SYS.MGW_NOTIF_ELEMENT to a Java object whose six attributes sit in
 * a MutableStruct and are read and written by position through typed getters and setters. toDatum
 * packs the attributes into a database STRUCT. create, called on the shared factory instance,
 * wraps a fetched STRUCT in a new instance bound to that STRUCT's connection. The construct
 * methods run statements from the SQLJ profile whose key comes from MgwNotifElement_SJProfileKeys,
 * on the _Ctx connection context held in _ctx, and return the object the database builds.
 */
package oracle.mgw.admin.sqlj;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Dictionary;
import java.util.Properties;

import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.RuntimeContext;
import sqlj.runtime.error.RuntimeRefErrors;
import sqlj.runtime.profile.Loader;
import sqlj.runtime.profile.Profile;
import sqlj.runtime.profile.RTStatement;
import sqlj.runtime.ref.ConnectionContextImpl;
import sqlj.runtime.ref.DefaultContext;
import sqlj.runtime.ref.ProfileGroup;

/*
** SQLj object type class: MgwNotifElement
**
*/

public class MgwNotifElement implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_NOTIF_ELEMENT";
  public static final int _SQL_TYPECODE = 2002;

  /**
   * Connection context used by the construct methods. It is null when the no-argument constructor
   * could not wrap a default context, and then those methods report the missing context through
   * RuntimeRefErrors.
   */
  protected _Ctx _ctx;
  protected MutableStruct _struct;

  /**
   * SQL type code for each of the six attributes, in the same positional order the accessors use
   * (0 name through 5 valType). It is shared by every instance and handed to each MutableStruct.
   */
  static int[] _sqlType =  { 12,12,2,91,-2,4, };
  /**
   * One factory slot per attribute, shared by all instances; no slot is filled anywhere in this
   * class.
   */
  static ORADataFactory[] _factory = new ORADataFactory [6];
  /**
   * Shared instance handed out by getORADataFactory so that callers can invoke create on it.
   */
  static final MgwNotifElement _MgwNotifElementFactory = new MgwNotifElement();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwNotifElementFactory; }
  /* constructor */
  public MgwNotifElement()
  {
    _struct = new MutableStruct(new Object [6], _sqlType, _factory);
    // Any exception while wrapping the default context is swallowed and leaves _ctx null, so the
    // object still works as a plain attribute holder.
    try {
      _ctx = new MgwNotifElement._Ctx(DefaultContext.getDefaultContext());
    }
    catch (Exception _ex)
    { _ctx = null; }
  }
  /* constructors based on connection contexts */
  public MgwNotifElement(ConnectionContext _ctx)
    throws SQLException
  {
    // A null context falls back to the process-wide default SQLJ context.
    this._ctx = new MgwNotifElement._Ctx(_ctx == null? DefaultContext.getDefaultContext() : _ctx);
    _struct = new MutableStruct(new Object [6], _sqlType, _factory);
  }
  public MgwNotifElement(Connection _conn)
    throws SQLException
  {
    _ctx = new MgwNotifElement._Ctx(_conn);
    _struct = new MutableStruct(new Object [6], _sqlType, _factory);
  }
  /* ORAData interface */
  public Datum toDatum(Connection _conn)
    throws SQLException
  {
    // Rebinds _ctx to the target connection before converting, so later construct calls use the
    // connection this object was last written to.
    _ctx = new MgwNotifElement._Ctx(_conn);
    return _struct.toDatum(_conn, _SQL_NAME);
  }
  /* ORADataFactory interface */
  public ORAData create(Datum _d, int sqlType)
    throws SQLException
  { 
    // A SQL NULL maps to a Java null rather than to an empty object.
    if (_d == null) return null;
    // The no-argument constructor is reused here; its default context and empty struct are
    // replaced on the next two lines.
    MgwNotifElement _r = new MgwNotifElement();
    _r._struct = new MutableStruct((STRUCT) _d, _sqlType, _factory);
    // Binds the result to the connection the STRUCT came from, so construct calls on it run there.
    _r._ctx = new MgwNotifElement._Ctx(((STRUCT) _d).getJavaSqlConnection());
    return _r;
  }
  /* accessor methods */
  public String getName()
    throws SQLException
  {
    // Attribute position 0. Every getter and setter uses a fixed position that must match the
    // order in _sqlType, so reordering attributes means changing both.
    return (String) _struct.getAttribute(0);
  }

  public void setName(String name)
    throws SQLException
  {
    _struct.setAttribute(0, name);
  }

  public String getStrVal()
    throws SQLException
  {
    return (String) _struct.getAttribute(1);
  }

  public void setStrVal(String strVal)
    throws SQLException
  {
    _struct.setAttribute(1, strVal);
  }

  public BigDecimal getNumVal()
    throws SQLException
  {
    return (BigDecimal) _struct.getAttribute(2);
  }

  public void setNumVal(BigDecimal numVal)
    throws SQLException
  {
    _struct.setAttribute(2, numVal);
  }

  public Timestamp getDateVal()
    throws SQLException
  {
    return (Timestamp) _struct.getAttribute(3);
  }

  public void setDateVal(Timestamp dateVal)
    throws SQLException
  {
    _struct.setAttribute(3, dateVal);
  }

  public byte[] getRawVal()
    throws SQLException
  {
    return (byte[]) _struct.getAttribute(4);
  }

  public void setRawVal(byte[] rawVal)
    throws SQLException
  {
    _struct.setAttribute(4, rawVal);
  }

  public Integer getValType()
    throws SQLException
  {
    return (Integer) _struct.getAttribute(5);
  }

  public void setValType(Integer valType)
    throws SQLException
  {
    _struct.setAttribute(5, valType);
  }

  /* object factory methods */
  public MgwNotifElement construct()
    throws SQLException
  {
    // A null connection or execution context is reported through RuntimeRefErrors before any
    // statement is registered.
    ConnectionContext _cc = _ctx;
    if (_cc == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext _ec = _cc.getExecutionContext();
    if (_ec == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    // Locking the execution context keeps register, execute, read and release together for threads
    // sharing that context.
    synchronized (_ec)
    {
      // Entry 0 of the profile identified by key 0. The other construct methods use entries 1 to 5
      // of the same profile.
      RTStatement _stmt = _ec.registerStatement(_cc, MgwNotifElement_SJProfileKeys.getKey(0), 0);
      try
      {
        _ec.executeUpdate();
        // Output parameter 1 carries the built object. The Class is resolved by name once and then
        // cached in mgwNotifElementClass.
        MgwNotifElement _result = (MgwNotifElement) _stmt.getObject(1, mgwNotifElementClass!=null? mgwNotifElementClass : (mgwNotifElementClass=classForName("oracle.mgw.admin.sqlj.MgwNotifElement")));
        return _result;
      }
      finally
      {
        // Releasing in finally frees the execution context even when execution or the cast throws.
        _ec.releaseStatement();
      }

    }
  }

  /**
   * Same flow as construct, using profile entry 1, with the name bound to parameter 2 and the
   * timestamp to parameter 3.
   */
  public MgwNotifElement constructDate(String name, Timestamp value)
    throws SQLException
  {
    ConnectionContext _cc = _ctx;
    if (_cc == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext _ec = _cc.getExecutionContext();
    if (_ec == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    String _name = name;
    Timestamp _value = value;
    synchronized (_ec)
    {
      RTStatement _stmt = _ec.registerStatement(_cc, MgwNotifElement_SJProfileKeys.getKey(0), 1);
      try
      {
        _stmt.setString(2, _name);
        _stmt.setTimestamp(3, _value);
        _ec.executeUpdate();
        MgwNotifElement _result = (MgwNotifElement) _stmt.getObject(1, mgwNotifElementClass!=null? mgwNotifElementClass : (mgwNotifElementClass=classForName("oracle.mgw.admin.sqlj.MgwNotifElement")));
        return _result;
      }
      finally
      {
        _ec.releaseStatement();
      }

    }
  }

  /**
   * Same flow as construct, using profile entry 2, with the name bound to parameter 2 and the
   * Integer value to parameter 3.
   */
  public MgwNotifElement constructInt(String name, Integer value)
    throws SQLException
  {
    ConnectionContext _cc = _ctx;
    if (_cc == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext _ec = _cc.getExecutionContext();
    if (_ec == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    String _name = name;
    Integer _value = value;
    synchronized (_ec)
    {
      RTStatement _stmt = _ec.registerStatement(_cc, MgwNotifElement_SJProfileKeys.getKey(0), 2);
      try
      {
        _stmt.setString(2, _name);
        _stmt.setIntWrapper(3, _value);
        _ec.executeUpdate();
        MgwNotifElement _result = (MgwNotifElement) _stmt.getObject(1, mgwNotifElementClass!=null? mgwNotifElementClass : (mgwNotifElementClass=classForName("oracle.mgw.admin.sqlj.MgwNotifElement")));
        return _result;
      }
      finally
      {
        _ec.releaseStatement();
      }

    }
  }

  /**
   * Same flow as construct, using profile entry 3, with the name bound to parameter 2 and the
   * BigDecimal value to parameter 3.
   */
  public MgwNotifElement constructNum(String name, BigDecimal value)
    throws SQLException
  {
    ConnectionContext _cc = _ctx;
    if (_cc == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext _ec = _cc.getExecutionContext();
    if (_ec == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    String _name = name;
    BigDecimal _value = value;
    synchronized (_ec)
    {
      RTStatement _stmt = _ec.registerStatement(_cc, MgwNotifElement_SJProfileKeys.getKey(0), 3);
      try
      {
        _stmt.setString(2, _name);
        _stmt.setBigDecimal(3, _value);
        _ec.executeUpdate();
        MgwNotifElement _result = (MgwNotifElement) _stmt.getObject(1, mgwNotifElementClass!=null? mgwNotifElementClass : (mgwNotifElementClass=classForName("oracle.mgw.admin.sqlj.MgwNotifElement")));
        return _result;
      }
      finally
      {
        _ec.releaseStatement();
      }

    }
  }

  /**
   * Same flow as construct, using profile entry 4, with the name bound to parameter 2 and the byte
   * array to parameter 3.
   */
  public MgwNotifElement constructRaw(String name, byte[] value)
    throws SQLException
  {
    ConnectionContext _cc = _ctx;
    if (_cc == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext _ec = _cc.getExecutionContext();
    if (_ec == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    String _name = name;
    byte[] _value = value;
    synchronized (_ec)
    {
      RTStatement _stmt = _ec.registerStatement(_cc, MgwNotifElement_SJProfileKeys.getKey(0), 4);
      try
      {
        _stmt.setString(2, _name);
        _stmt.setBytes(3, _value);
        _ec.executeUpdate();
        MgwNotifElement _result = (MgwNotifElement) _stmt.getObject(1, mgwNotifElementClass!=null? mgwNotifElementClass : (mgwNotifElementClass=classForName("oracle.mgw.admin.sqlj.MgwNotifElement")));
        return _result;
      }
      finally
      {
        _ec.releaseStatement();
      }

    }
  }

  /**
   * Same flow as construct, using profile entry 5, with the name bound to parameter 2 and the
   * string value to parameter 3.
   */
  public MgwNotifElement constructStr(String name, String value)
    throws SQLException
  {
    ConnectionContext _cc = _ctx;
    if (_cc == null)
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext _ec = _cc.getExecutionContext();
    if (_ec == null)
      RuntimeRefErrors.raise_NULL_EXEC_CTX();
    String _name = name;
    String _value = value;
    synchronized (_ec)
    {
      RTStatement _stmt = _ec.registerStatement(_cc, MgwNotifElement_SJProfileKeys.getKey(0), 5);
      try
      {
        _stmt.setString(2, _name);
        _stmt.setString(3, _value);
        _ec.executeUpdate();
        MgwNotifElement _result = (MgwNotifElement) _stmt.getObject(1, mgwNotifElementClass!=null? mgwNotifElementClass : (mgwNotifElementClass=classForName("oracle.mgw.admin.sqlj.MgwNotifElement")));
        return _result;
      }
      finally
      {
        _ec.releaseStatement();
      }

    }
  }

  /**
   *  context class incorporating SQLj profile management
   */
  static class _Ctx extends ConnectionContextImpl implements ConnectionContext
  {
    /**
     * Every constructor passes the single static ProfileGroup, so all _Ctx instances resolve the
     * same profiles.
     */
    public _Ctx(Connection _conn)
      throws SQLException
    {
      super(profiles, _conn);
    }
    public _Ctx(String _url, String _user, String _password, boolean _autoCommit)
      throws SQLException
    {
      super(profiles, _url, _user, _password, _autoCommit);
    }
    public _Ctx(String _url, Properties _info, boolean _autoCommit)
      throws SQLException
    {
      super(profiles, _url, _info, _autoCommit);
    }
    public _Ctx(String _url, boolean _autoCommit)
      throws SQLException
    {
      super(profiles, _url, _autoCommit);
    }
    public _Ctx(ConnectionContext ctx)
      throws SQLException
    {
      super(profiles, ctx);
    }
    public Dictionary getTypeMap()
    {
      // m_typeMap is only ever null, so this context supplies no custom type map.
      return m_typeMap;
    }
    private static Dictionary m_typeMap = null;
    public static _Ctx getDefaultContext()
    {
      // Built lazily from the runtime's default connection. If there is none, or wrapping it
      // throws, null is returned and the next call tries again.
      if (defaultContext == null)
      {
        Connection conn = RuntimeContext.getRuntime().getDefaultConnection();
        if (conn != null)
        {
          try
          {
            defaultContext = new _Ctx(conn);
          }
          catch (SQLException e)
          {
          }
        }
      }
      return defaultContext;
    }
    public static void setDefaultContext(_Ctx _ctx)
    {
      // Replaces the cached default. Setting it to null makes the next getDefaultContext call
      // rebuild it.
      defaultContext = _ctx;
    }
    private static _Ctx defaultContext = null;
    public static Object getProfileKey(Loader _loader, String _resourceName)
      throws SQLException
    {
      // Resolves the named profile resource through the given loader in the shared group;
      // MgwNotifElement_SJProfileKeys stores the key returned here.
      return profiles.getProfileKey(_loader, _resourceName);
    }
    private static final ProfileGroup profiles = new ProfileGroup();
    public static Profile getProfile(Object _key)
    {
      return profiles.getProfile(_key);
    }
  }
  /**
   * Class used to read result objects, filled by classForName on the first construct call.
   */
  static Class mgwNotifElementClass;

  static Class classForName(String className) {
      try {
          return Class.forName(className);
      }
      catch(ClassNotFoundException e) {
          // A missing class becomes an Error, so callers get an unchecked failure instead of a
          // SQLException.
          throw new NoClassDefFoundError(e.getMessage());
      }
  }
}
