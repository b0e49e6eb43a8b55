/*
 * Maps a ten-attribute database object type, named by _SQL_NAME, to a Java object through the
 * ORAData and ORADataFactory interfaces, holding the attribute values in a MutableStruct whose
 * positions 0 to 9 follow sqlTypes. A shared instance with no struct acts as the factory: the JDBC
 * driver calls create to wrap a fetched STRUCT, and toDatum turns an object back into a STRUCT on
 * a given connection. Connection state is split between a SQLJ context and a raw connection, which
 * getConnectionContext, getConnection and release keep in step. construct and alterConstruct run
 * SQLJ profile statements through that context and return the object each statement outputs.
 */
package oracle.mgw.admin.sqlj;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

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

public class MgwMqseriesProperties implements ORAData, ORADataFactory
{

  public static final String _SQL_NAME = "SYS.MGW_MQSERIES_PROPERTIES";

  /**
   * Same value as java.sql.Types.STRUCT, marking the mapped type as a structured object type.
   */
  public static final int _SQL_TYPECODE = 2002;

  /**
   * SQLJ context used by construct and alterConstruct; when unset, getConnectionContext creates it
   * on demand.
   */
  protected DefaultContext __tx = null;

  /**
   * Raw JDBC connection, set by the Connection constructor, toDatum or create, and cleared by
   * release.
   */
  protected Connection __onn = null;

  protected MutableStruct _struct;

  /**
   * Declared JDBC type of each attribute by position; the index used by each getter and setter
   * below must match its slot here.
   */
  private static int[] sqlTypes = { Types.VARCHAR /* index 0 */
  , Types.VARCHAR /* index 1 */
  , Types.INTEGER /* index 2 */
  , Types.VARCHAR /* index 3 */
  , Types.INTEGER /* index 4 */
  , Types.INTEGER /* index 5 */
  , Types.VARCHAR /* index 6 */
  , Types.VARCHAR /* index 7 */
  , Types.VARCHAR/* index 8 */
  , Types.VARCHAR/* index 9 */
  };

  /**
   * None of the attributes is a nested custom object type, so every slot is left without a
   * factory.
   */
  private static ORADataFactory[] factories = new ORADataFactory[10]; // all elements
  // null

  private static final MgwMqseriesProperties _MgwMqseriesPropertiesFactory = new MgwMqseriesProperties(
      false);

  /**
   * Releases first, so a context created earlier over __onn is closed before being replaced.
   */
  public void setConnectionContext(DefaultContext ctx) throws SQLException
  {
    release();
    __tx = ctx;
  }

  public DefaultContext getConnectionContext() throws SQLException
  {
    // With no context yet, falls back to the default SQLJ context when there is no raw connection,
    // otherwise wraps that connection in a new context.
    if (__tx == null)
    {
      if (__onn == null)
      {
        __tx = DefaultContext.getDefaultContext();
      } else
      {
        __tx = new DefaultContext(__onn);
      }
    }

    return __tx;
  }

  public Connection getConnection() throws SQLException
  {
    // Prefers the raw connection; otherwise takes it from the context, which the cast requires to
    // be a ConnectionContextImpl, and returns null when neither field is set.
    if (__onn == null)
    {
      if (__tx == null)
      {
        return null;
      } else
      {
        ConnectionContextImpl ccImpl = (ConnectionContextImpl) __tx;
        return ccImpl.getConnection();
      }
    }

    return __onn;
  }

  public void release() throws SQLException
  {
    // Closes the context only when a raw connection is also held; close(false) keeps the
    // underlying JDBC connection open.
    if (__tx != null && __onn != null)
    {
      ConnectionContextImpl ccImpl = (ConnectionContextImpl) __tx;
      ccImpl.close(false);
    }

    __onn = null;
    __tx = null;
  }

  public static ORADataFactory getORADataFactory()
  {
    // The shared instance has a null _struct, so it is usable only through its create methods; its
    // accessors would throw NullPointerException.
    return _MgwMqseriesPropertiesFactory;
  }

  /* constructor */
  protected MgwMqseriesProperties(boolean init)
  {
    // With init false, _struct stays null; create assigns one immediately after building such an
    // object.
    if (init)
      _struct = new MutableStruct(new Object[10], sqlTypes, factories);
  }

  /* constructor */
  public MgwMqseriesProperties()
  {
    this(true);
    // Starts with ten null attributes and the default SQLJ context.
    __tx = DefaultContext.getDefaultContext();
  }

  /* constructor */
  public MgwMqseriesProperties(DefaultContext c) throws SQLException
  {
    this(true);
    __tx = c;
  }

  /* constructor */
  public MgwMqseriesProperties(Connection c) throws SQLException
  {
    this(true);
    this.__onn = c;
  }

  public Datum toDatum(Connection c) throws SQLException
  {
    // Binding to a different connection while a context exists releases that context first;
    // release also clears __tx, so a later getConnectionContext wraps c instead.
    if (__tx != null && __onn != c)
      // switching to a different connection implicitly releases
      // any temporary connection created for the life of this temporary struct
      release();

    __onn = c;

    return _struct.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // Passing a null target makes every driver call produce a fresh object.
    return create(null, d, sqlType);
  }

  protected ORAData create(MgwMqseriesProperties o, Datum d, int sqlType) throws SQLException
  {
    // A SQL NULL maps to a Java null; a non-null datum is wrapped as a STRUCT and its connection
    // recorded, and sqlType is not consulted.
    if (d == null)
    {
      if (o != null)
        o.release();
      return null;
    } else
    {
      if (o == null)
        o = new MgwMqseriesProperties(false);
      o._struct = new MutableStruct((STRUCT) d, sqlTypes, factories);

      o.__onn = ((STRUCT) d).getJavaSqlConnection();

      return o;
    }
  }

  public void setFrom(MgwMqseriesProperties o) throws SQLException
  {
    // The struct reference is assigned, not copied, so both objects read and write the same
    // attribute values afterwards.
    release();
    _struct = o._struct;

    __tx = o.__tx;
    __onn = o.__onn;
  }

  protected void setValueFrom(MgwMqseriesProperties o)
  {
    // Shares the attribute values but leaves this object's connection fields untouched.
    _struct = o._struct;
  }

  public String getQueueManager() throws SQLException
  {
    return (String) _struct.getAttribute(0);
  }

  public void setQueueManager(String queueManager) throws SQLException
  {
    _struct.setAttribute(0, queueManager);
  }

  public String getHostname() throws SQLException
  {
    return (String) _struct.getAttribute(1);
  }

  public void setHostname(String hostname) throws SQLException
  {
    _struct.setAttribute(1, hostname);
  }

  public Integer getPort() throws SQLException
  {
    return (Integer) _struct.getAttribute(2);
  }

  public void setPort(Integer port) throws SQLException
  {
    _struct.setAttribute(2, port);
  }

  public String getChannel() throws SQLException
  {
    return (String) _struct.getAttribute(3);
  }

  public void setChannel(String channel) throws SQLException
  {
    _struct.setAttribute(3, channel);
  }

  public Integer getInterfaceType() throws SQLException
  {
    return (Integer) _struct.getAttribute(4);
  }

  public void setInterfaceType(Integer interfaceType) throws SQLException
  {
    _struct.setAttribute(4, interfaceType);
  }

  public Integer getMaxConnections() throws SQLException
  {
    return (Integer) _struct.getAttribute(5);
  }

  public void setMaxConnections(Integer maxConnections) throws SQLException
  {
    _struct.setAttribute(5, maxConnections);
  }

  public String getUsername() throws SQLException
  {
    return (String) _struct.getAttribute(6);
  }

  public void setUsername(String username) throws SQLException
  {
    _struct.setAttribute(6, username);
  }

  public String getPassword() throws SQLException
  {
    return (String) _struct.getAttribute(7);
  }

  public void setPassword(String password) throws SQLException
  {
    _struct.setAttribute(7, password);
  }

	public String getInboundLogQueue() throws SQLException
  {
    return (String) _struct.getAttribute(8);
  }

  public void setInboundLogQueue(String inboundLogQueue) throws SQLException
  {
    _struct.setAttribute(8, inboundLogQueue);
  }

  public String getOutboundLogQueue() throws SQLException
  {
    return (String) _struct.getAttribute(9);
  }

  public void setOutboundLogQueue(String outboundLogQueue) throws SQLException
  {
    _struct.setAttribute(9, outboundLogQueue);
  }

  /**
   * Class object for the output cast, looked up once through classForName and then reused.
   */
  static Class mgwMqseriesPropertiesClass;

  public MgwMqseriesProperties alterConstruct() throws SQLException
  {
    ConnectionContext connCtx = getConnectionContext();
    // A missing connection or execution context is reported through the SQLJ runtime's error
    // helpers before any statement is registered.
    if (connCtx == null)
      sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext execCtx = connCtx.getExecutionContext();
    if (execCtx == null)
      sqlj.runtime.error.RuntimeRefErrors.raise_NULL_EXEC_CTX();
    // Holding the execution context's lock keeps the register, execute, read and release steps
    // together against other threads using the same context.
    synchronized (execCtx)
    {
      // Runs statement 0 of the profile found by key 0 and reads the resulting object from output
      // parameter 1.
      RTStatement stmt = execCtx.registerStatement(connCtx,
          MgwMqseriesProperties_SJProfileKeys.getKey(0), 0);
      try
      {
        execCtx.executeUpdate();
        return (MgwMqseriesProperties) stmt
            .getObject(
                1,
                ((mgwMqseriesPropertiesClass != null) ? mgwMqseriesPropertiesClass
                    : (mgwMqseriesPropertiesClass = MgwMqseriesProperties
                        .classForName("oracle.mgw.admin.sqlj.MgwMqseriesProperties"))));
      } finally
      {
        execCtx.releaseStatement();
      }
    }
  }

  public MgwMqseriesProperties construct() throws SQLException
  {
    ConnectionContext connCtx = getConnectionContext();
    if (connCtx == null)
      sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
    ExecutionContext execCtx = connCtx.getExecutionContext();
    if (execCtx == null)
      sqlj.runtime.error.RuntimeRefErrors.raise_NULL_EXEC_CTX();
    synchronized (execCtx)
    {
      // Same sequence as alterConstruct but runs statement 1 of the same profile.
      RTStatement stmt = execCtx.registerStatement(connCtx,
          MgwMqseriesProperties_SJProfileKeys.getKey(0), 1);
      try
      {
        execCtx.executeUpdate();
        return (MgwMqseriesProperties) stmt
            .getObject(
                1,
                ((mgwMqseriesPropertiesClass != null) ? mgwMqseriesPropertiesClass
                    : (mgwMqseriesPropertiesClass = MgwMqseriesProperties
                        .classForName("oracle.mgw.admin.sqlj.MgwMqseriesProperties"))));
      } finally
      {
        execCtx.releaseStatement();
      }
    }
  }

  static Class classForName(String className)
  {
    try
    {
      // A ClassNotFoundException is rethrown as NoClassDefFoundError, which is unchecked, so
      // callers need no handler.
      return Class.forName(className);
    } catch (ClassNotFoundException e)
    {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }
}
