/*
 * Maps a ten-attribute database object type to Java and runs a fixed set of database statements
 * against it. The attribute values live in a MutableStruct that holds one slot per attribute.
 * Getters and setters read and write those slots by fixed index, and the ORAData and
 * ORADataFactory methods convert the struct to and from database STRUCT values. Each statement
 * method takes entries 0 to 11 of a single SQLJ profile, binds this object or its arguments, and
 * reads back result parameter 1. All of them run on the context from getConnectionContext, which
 * is built from __tx or __onn as those fields stand when the call is made.
 */
package oracle.mgw.admin.sqlj;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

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
 * Java mapping of the SYS.MGWI_SCHEDULE object type.
 */
public class MgwiSchedule implements ORAData, ORADataFactory {
    /**
     * Gets the corresponding SQL type for this class.
     */
    public static final String _SQL_NAME = "SYS.MGWI_SCHEDULE";
    public static final int _SQL_TYPECODE = 2002;

    /**
     * Default context constructed if SQLJ activity needed.
     */
    protected DefaultContext __tx = null;

    /**
     * Connection used for conversions performed by the generated code.
     */
    protected Connection __onn = null;

    /**
     * The struct holding the attribute values.
     */
    protected MutableStruct _struct;

    /**
     * A static array holding the types of the attribute fields.
     */
    private static int[] _sqlType = {12, 4, 12, 12, 91, 
                                                    2, 12, 2, 4, 
                                                    -2};

    /**
     * A static array holding factory references for attribute fields requiring
     * them.
     */
    private static ORADataFactory[] _factory = new ORADataFactory[10];

    /**
     * The shared factory instance returned by getORADataFactory().
     */
    private static final MgwiSchedule _MgwiScheduleFactory = new MgwiSchedule(false);

    /**
     * Sets the SQLJ connection context used for the convenience methods in this
     * class, releasing any previously held one.
     */
    public void setConnectionContext(DefaultContext ctx) throws SQLException {
        // Releasing first means a context that getConnectionContext built over __onn is closed
        // before it is replaced. It also clears __onn, so getConnection now reads the connection
        // from ctx.
        release();
        this.__tx = ctx;
    }

    /**
     * The convenience methods (ones that do not themselves specify a context)
     * all require a connection context. This method returns the binding default
     * connection context.
     */
    public DefaultContext getConnectionContext() throws SQLException {
        // The context is built only on first use and then cached. An explicit connection from the
        // constructor, toDatum or create wins over the process-wide default. After release() or
        // toDatum() with a new connection, the next call builds a fresh context.
        if (__tx == null)
            __tx = (__onn == null) ?
                    DefaultContext.getDefaultContext() :
                    new DefaultContext(__onn);
        return __tx;
    }

    /**
     * Returns __onn when it is set, otherwise the connection behind __tx, and null when neither is
     * set. No context is created here, unlike getConnectionContext.
     */
    public Connection getConnection() throws SQLException {
        return __onn == null ?
                __tx == null ? null : ((ConnectionContextImpl)__tx).getConnection() :
                __onn;
    }

    /**
     * The context is closed only when both fields are set, which is the case getConnectionContext
     * creates from __onn. close(false) keeps the JDBC connection open. When __onn is null, a
     * context passed in through the constructor or setConnectionContext is dropped without being
     * closed. Both fields are cleared in either case.
     */
    public void release() throws SQLException {
        if ((__tx != null) && (__onn != null))
            ((ConnectionContextImpl)__tx).close(false);
        __onn = null;
        __tx = null;
    }

    /**
     * The shared instance was built with init=false, so it has no attribute struct. It is meant
     * only to answer create() calls, not to hold values.
     */
    public static ORADataFactory getORADataFactory() {
        return _MgwiScheduleFactory;
    }

    /**
     * With init=false, _struct stays null until create() or setValueFrom() assigns one. Getters
     * and setters on such an instance fail until then.
     */
    protected MgwiSchedule(boolean init) {
        // A fresh array of ten nulls, one per attribute, indexed in the same order as _sqlType and
        // the getter and setter indexes.
        if (init)
            _struct = new MutableStruct(new Object[10], _sqlType, _factory);
    }

    /**
     * The context is bound eagerly here, so getConnectionContext returns it without falling back
     * to __onn.
     */
    public MgwiSchedule() {
        this(true);
        __tx = DefaultContext.getDefaultContext();
    }

    public MgwiSchedule(DefaultContext c) throws SQLException {
        this(true);
        __tx = c;
    }

    /**
     * Only the connection is stored. getConnectionContext wraps it in a DefaultContext on first
     * use, and release() later closes that context while keeping c open.
     */
    public MgwiSchedule(Connection c) throws SQLException {
        this(true);
        __onn = c;
    }

    /**
     * Converts this object to a Datum on the given connection.
     * <br>The created Datum shares the attribute values with this instance.
     */
    public Datum toDatum(Connection c) throws SQLException {
        // A context tied to another connection must not survive a conversion on c. For example, an
        // object built with a DefaultContext and no __onn has null != c, so release() clears __tx
        // without closing it. Once __onn = c, the next statement call builds new
        // DefaultContext(c).
        if ((__tx != null) && (__onn != c))
            release();
        __onn = c;
        return _struct.toDatum(c, _SQL_NAME);
    }

    /**
     * Passing a null target makes the protected overload allocate a new uninitialized instance for
     * every non-null datum.
     */
    public ORAData create(Datum d, int sqlType) throws SQLException {
        return create(null, d, sqlType);
    }

    /**
     * The struct is shared, not copied, so a later setter on either object is seen by both. This
     * object drops its own context through release() and then takes over o's context and
     * connection.
     */
    public void setFrom(MgwiSchedule o) throws SQLException {
        release();
        _struct = o._struct;
        __tx = o.__tx;
        __onn = o.__onn;
    }

    /**
     * Shares the attribute struct only; this object's context and connection fields are left as
     * they were.
     */
    protected void setValueFrom(MgwiSchedule o) {
        _struct = o._struct;
    }

    /**
     * A null datum yields null and releases the target object, if one was given. Otherwise the
     * target is reused or newly allocated, and the datum must be a STRUCT, or the cast throws
     * ClassCastException.
     */
    protected ORAData create(MgwiSchedule o, Datum d, int sqlType) throws SQLException {
        if (d == null) {
            if (o != null)
                o.release();
            return null;
        }
        if (o == null)
            o = new MgwiSchedule(false);
        o._struct = new MutableStruct(((STRUCT)d), _sqlType, _factory);
        // Statement methods on the result then run over the connection that produced the STRUCT.
        // __tx is not touched here, so a context already held by a reused target stays in place.
        o.__onn = ((STRUCT)d).getJavaSqlConnection();
        return o;
    }

    /**
     * Gets the value of the MId field.
     *
     * @return MId field.
     */
    public String getMId() throws SQLException {
        // Attribute indexes 0 to 9 follow the order of _sqlType. Each getter casts the stored
        // slot, so a value of another Java type placed in the struct would throw
        // ClassCastException here.
        return (String)_struct.getAttribute(0);
    }

    public void setMId(String mId) throws SQLException {
        // The value goes into the struct shared with any object linked by setFrom or setValueFrom,
        // and into Datums made by toDatum.
        _struct.setAttribute(0, mId);
    }

    /**
     * Gets the value of the MProptype field.
     *
     * @return MProptype field.
     */
    public Integer getMProptype() throws SQLException {
        return (Integer)_struct.getAttribute(1);
    }

    public void setMProptype(Integer mProptype) throws SQLException {
        _struct.setAttribute(1, mProptype);
    }

    /**
     * Gets the value of the MSource field.
     *
     * @return MSource field.
     */
    public String getMSource() throws SQLException {
        return (String)_struct.getAttribute(2);
    }

    public void setMSource(String mSource) throws SQLException {
        _struct.setAttribute(2, mSource);
    }

    /**
     * Gets the value of the MDestination field.
     *
     * @return MDestination field.
     */
    public String getMDestination() throws SQLException {
        return (String)_struct.getAttribute(3);
    }

    public void setMDestination(String mDestination) throws SQLException {
        _struct.setAttribute(3, mDestination);
    }

    /**
     * Gets the value of the MStarttime field.
     *
     * @return MStarttime field.
     */
    public Timestamp getMStarttime() throws SQLException {
        return (Timestamp)_struct.getAttribute(4);
    }

    public void setMStarttime(Timestamp mStarttime) throws SQLException {
        _struct.setAttribute(4, mStarttime);
    }

    /**
     * Gets the value of the MDuration field.
     *
     * @return MDuration field.
     */
    public BigDecimal getMDuration() throws SQLException {
        return (BigDecimal)_struct.getAttribute(5);
    }

    public void setMDuration(BigDecimal mDuration) throws SQLException {
        _struct.setAttribute(5, mDuration);
    }

    /**
     * Gets the value of the MNexttime field.
     *
     * @return MNexttime field.
     */
    public String getMNexttime() throws SQLException {
        return (String)_struct.getAttribute(6);
    }

    public void setMNexttime(String mNexttime) throws SQLException {
        _struct.setAttribute(6, mNexttime);
    }

    /**
     * Gets the value of the MLatency field.
     *
     * @return MLatency field.
     */
    public BigDecimal getMLatency() throws SQLException {
        return (BigDecimal)_struct.getAttribute(7);
    }

    public void setMLatency(BigDecimal mLatency) throws SQLException {
        _struct.setAttribute(7, mLatency);
    }

    /**
     * Gets the value of the MState field.
     *
     * @return MState field.
     */
    public Integer getMState() throws SQLException {
        return (Integer)_struct.getAttribute(8);
    }

    public void setMState(Integer mState) throws SQLException {
        _struct.setAttribute(8, mState);
    }

    /**
     * Gets the value of the MGuid field.
     *
     * @return MGuid field.
     */
    public byte[] getMGuid() throws SQLException {
        return (byte[])_struct.getAttribute(9);
    }

    public void setMGuid(byte[] mGuid) throws SQLException {
        _struct.setAttribute(9, mGuid);
    }

    /**
     * Binds this object to parameter 1 and pGuid to parameter 2, runs profile entry 0, and returns
     * the object read back from parameter 1. This instance's own fields are not reassigned, so
     * callers must use the returned value.
     */
    public MgwiSchedule assignguid(byte[] pGuid) throws SQLException {
        MgwiSchedule __jPt_temp = this;

        ConnectionContext __sJT_connCtx = getConnectionContext();
        // getConnectionContext can return null when no default context is installed.
        // raise_NULL_CONN_CTX reports that as a SQLJ runtime error instead of letting a
        // NullPointerException surface later.
        if (__sJT_connCtx == null)
            RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
        if (__sJT_execCtx == null)
            RuntimeRefErrors.raise_NULL_EXEC_CTX();

        MgwiSchedule __sJT_1 = __jPt_temp;
        byte[] __sJT_2 = pGuid;

        // registerStatement, executeUpdate and releaseStatement work on state held in the
        // execution context. Locking it keeps two threads that share a context from interleaving
        // their statements.
        synchronized (__sJT_execCtx)
        {
            // Key 0 selects the single profile, and the last argument picks the entry within it.
            // Entries 0 to 11 map one-to-one to the statement methods in the order they appear
            // here, so that numbering must stay in step with the profile.
            RTStatement __sJT_stmt =
               __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiSchedule_SJProfileKeys.getKey(0), 0);
            try
            {
                __sJT_stmt.setObject(1, __sJT_1);
                __sJT_stmt.setBytes(2, __sJT_2);
                __sJT_execCtx.executeUpdate();
                // Parameter 1 is both input and output. The read-back object replaces __jPt_temp,
                // and the same class lookup is cached in mgwiScheduleClass.
                __jPt_temp = (oracle.mgw.admin.sqlj.MgwiSchedule)
                      __sJT_stmt.getObject(1, oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass == null
                                              ? (oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass = oracle.mgw.admin.sqlj.MgwiSchedule.classForName("oracle.mgw.admin.sqlj.MgwiSchedule"))
                                              : oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass);
            } finally {
                // Releasing in finally frees the execution context for the next statement even
                // when the update or the read-back throws.
                __sJT_execCtx.releaseStatement();
            }
        }
        return __jPt_temp;
    }
    /**
     * The class is resolved lazily on the first read-back of a schedule object. Concurrent first
     * calls may each look it up and store the same Class object.
     */
    static Class mgwiScheduleClass;

    /**
     * Runs profile entry 1 with no inputs bound and returns the object produced in parameter 1.
     */
    public MgwiSchedule construct() throws SQLException {
        oracle.mgw.admin.sqlj.MgwiSchedule __jPt_result;

        ConnectionContext __sJT_connCtx = getConnectionContext();
        if (__sJT_connCtx == null)
            RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
        if (__sJT_execCtx == null)
            RuntimeRefErrors.raise_NULL_EXEC_CTX();

        synchronized (__sJT_execCtx)
        {
            RTStatement __sJT_stmt =
               __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiSchedule_SJProfileKeys.getKey(0), 1);
            try
            {
  {
    
    __sJT_execCtx.executeUpdate();
    oracle.mgw.admin.sqlj.MgwiSchedule __sJT_result =    (oracle.mgw.admin.sqlj.MgwiSchedule)
      __sJT_stmt.getObject(1, oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass == null
                              ? (oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass = oracle.mgw.admin.sqlj.MgwiSchedule.classForName("oracle.mgw.admin.sqlj.MgwiSchedule"))
                              : oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass);
    __jPt_result = __sJT_result;
    
  }
            } finally {
                __sJT_execCtx.releaseStatement();
            }
        }
        return __jPt_result;
    }

    /**
     * Runs profile entry 2. The nine arguments bind to positions 2 to 10 in attribute order, and
     * parameter 1 carries the resulting object. The guid attribute (index 9) has no argument here.
     */
    public MgwiSchedule construct(String pId, Integer pProptype, String pSource, String pDestination, Timestamp pStarttime, BigDecimal pDuration, String pNexttime, BigDecimal pLatency, Integer pState) throws SQLException {
        oracle.mgw.admin.sqlj.MgwiSchedule __jPt_result;

        ConnectionContext __sJT_connCtx = getConnectionContext();
        if (__sJT_connCtx == null)
            RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
        if (__sJT_execCtx == null)
            RuntimeRefErrors.raise_NULL_EXEC_CTX();

        String __sJT_2 = pId;
        Integer __sJT_3 = pProptype;
        String __sJT_4 = pSource;
        String __sJT_5 = pDestination;
        Timestamp __sJT_6 = pStarttime;
        BigDecimal __sJT_7 = pDuration;
        String __sJT_8 = pNexttime;
        BigDecimal __sJT_9 = pLatency;
        Integer __sJT_10 = pState;

        synchronized (__sJT_execCtx)
        {
            RTStatement __sJT_stmt =
               __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiSchedule_SJProfileKeys.getKey(0), 2);
            try
            {
                // Binding starts at 2 because position 1 is the output parameter that receives the
                // result.
                __sJT_stmt.setString(2, __sJT_2);
                __sJT_stmt.setIntWrapper(3, __sJT_3);
                __sJT_stmt.setString(4, __sJT_4);
                __sJT_stmt.setString(5, __sJT_5);
                __sJT_stmt.setTimestamp(6, __sJT_6);
                __sJT_stmt.setBigDecimal(7, __sJT_7);
                __sJT_stmt.setString(8, __sJT_8);
                __sJT_stmt.setBigDecimal(9, __sJT_9);
                __sJT_stmt.setIntWrapper(10, __sJT_10);
                __sJT_execCtx.executeUpdate();
                oracle.mgw.admin.sqlj.MgwiSchedule __sJT_result =    (oracle.mgw.admin.sqlj.MgwiSchedule)
                    __sJT_stmt.getObject(1, oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass == null
                                            ? (oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass = oracle.mgw.admin.sqlj.MgwiSchedule.classForName("oracle.mgw.admin.sqlj.MgwiSchedule"))
                                            : oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass);
                __jPt_result = __sJT_result;
            } finally {
                __sJT_execCtx.releaseStatement();
            }
        }
        return __jPt_result;
    }

    /**
     * Runs profile entry 3 with this object as in/out parameter 1 and returns the read-back
     * object, not this.
     */
    public MgwiSchedule deletedata() throws SQLException {
        MgwiSchedule __jPt_temp = this;

        ConnectionContext __sJT_connCtx = getConnectionContext();
        if (__sJT_connCtx == null)
            RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
        if (__sJT_execCtx == null)
            RuntimeRefErrors.raise_NULL_EXEC_CTX();

        MgwiSchedule __sJT_1 = __jPt_temp;

        synchronized (__sJT_execCtx)
        {
            RTStatement __sJT_stmt =
               __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiSchedule_SJProfileKeys.getKey(0), 3);
            try
            {
                __sJT_stmt.setObject(1, __sJT_1);
                __sJT_execCtx.executeUpdate();
                __jPt_temp = (oracle.mgw.admin.sqlj.MgwiSchedule)
                      __sJT_stmt.getObject(1, oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass == null
                                              ? (oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass = oracle.mgw.admin.sqlj.MgwiSchedule.classForName("oracle.mgw.admin.sqlj.MgwiSchedule"))
                                              : oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass);
            } finally {
                __sJT_execCtx.releaseStatement();
            }
        }
        return __jPt_temp;
    }

    /**
     * Runs profile entry 4 with pId at position 2 and returns the Integer output at position 1,
     * which may be null when the database returns NULL.
     */
    public Integer entryExists(String pId) throws SQLException {
        Integer __jPt_result;

        ConnectionContext __sJT_connCtx = getConnectionContext();
        if (__sJT_connCtx == null)
            RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
        if (__sJT_execCtx == null)
            RuntimeRefErrors.raise_NULL_EXEC_CTX();

        String __sJT_2 = pId;

        synchronized (__sJT_execCtx)
        {
            RTStatement __sJT_stmt =
               __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiSchedule_SJProfileKeys.getKey(0), 4);
            try
            {
                __sJT_stmt.setString(2, __sJT_2);
                __sJT_execCtx.executeUpdate();
                Integer __sJT_result = __sJT_stmt.getIntWrapper(1);
                __jPt_result = __sJT_result;
            } finally {
                __sJT_execCtx.releaseStatement();
            }
        }
        return __jPt_result;
    }

    /**
     * Runs profile entry 5 with pId at position 2 and returns the byte array output at position 1.
     */
    public byte[] entryGuid(String pId) throws SQLException {
        byte[] __jPt_result;

        ConnectionContext __sJT_connCtx = getConnectionContext();
        if (__sJT_connCtx == null)
            RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
        if (__sJT_execCtx == null)
            RuntimeRefErrors.raise_NULL_EXEC_CTX();

        String __sJT_2 = pId;

        synchronized (__sJT_execCtx)
        {
            RTStatement __sJT_stmt =
               __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiSchedule_SJProfileKeys.getKey(0), 5);
            try
            {
                __sJT_stmt.setString(2, __sJT_2);
                __sJT_execCtx.executeUpdate();
                byte[] __sJT_result = __sJT_stmt.getBytes(1);
                __jPt_result = __sJT_result;
            } finally {
                __sJT_execCtx.releaseStatement();
            }
        }
        return __jPt_result;
    }

    /**
     * Runs profile entry 6 with this object as in/out parameter 1. The returned object carries
     * whatever the statement wrote back.
     */
    public MgwiSchedule insertdata() throws SQLException {
        MgwiSchedule __jPt_temp = this;

        ConnectionContext __sJT_connCtx = getConnectionContext();
        if (__sJT_connCtx == null)
            RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
        if (__sJT_execCtx == null)
            RuntimeRefErrors.raise_NULL_EXEC_CTX();

        MgwiSchedule __sJT_1 = __jPt_temp;

        synchronized (__sJT_execCtx)
        {
            RTStatement __sJT_stmt =
               __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiSchedule_SJProfileKeys.getKey(0), 6);
            try
            {
                __sJT_stmt.setObject(1, __sJT_1);
                __sJT_execCtx.executeUpdate();
                __jPt_temp = (oracle.mgw.admin.sqlj.MgwiSchedule)
                      __sJT_stmt.getObject(1, oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass == null
                                              ? (oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass = oracle.mgw.admin.sqlj.MgwiSchedule.classForName("oracle.mgw.admin.sqlj.MgwiSchedule"))
                                              : oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass);
            } finally {
                __sJT_execCtx.releaseStatement();
            }
        }
        return __jPt_temp;
    }

    /**
     * Runs profile entry 7 with pId at position 2 and reads the resulting schedule object from
     * position 1.
     */
    public MgwiSchedule loadEntry(String pId) throws SQLException {
        oracle.mgw.admin.sqlj.MgwiSchedule __jPt_result;

        ConnectionContext __sJT_connCtx = getConnectionContext();
        if (__sJT_connCtx == null)
            RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
        if (__sJT_execCtx == null)
            RuntimeRefErrors.raise_NULL_EXEC_CTX();

        String __sJT_2 = pId;

        synchronized (__sJT_execCtx)
        {
            RTStatement __sJT_stmt =
               __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiSchedule_SJProfileKeys.getKey(0), 7);
            try
            {
                __sJT_stmt.setString(2, __sJT_2);
                __sJT_execCtx.executeUpdate();
                oracle.mgw.admin.sqlj.MgwiSchedule __sJT_result =    (oracle.mgw.admin.sqlj.MgwiSchedule)
                    __sJT_stmt.getObject(1, oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass == null
                                            ? (oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass = oracle.mgw.admin.sqlj.MgwiSchedule.classForName("oracle.mgw.admin.sqlj.MgwiSchedule"))
                                            : oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass);
                __jPt_result = __sJT_result;
            } finally {
                __sJT_execCtx.releaseStatement();
            }
        }
        return __jPt_result;
    }

    /**
     * Runs profile entry 8 with pGuid bound as bytes at position 2 and reads the resulting object
     * from position 1.
     */
    public MgwiSchedule loadGuid(byte[] pGuid) throws SQLException {
        oracle.mgw.admin.sqlj.MgwiSchedule __jPt_result;

        ConnectionContext __sJT_connCtx = getConnectionContext();
        if (__sJT_connCtx == null)
            RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
        if (__sJT_execCtx == null)
            RuntimeRefErrors.raise_NULL_EXEC_CTX();

        byte[] __sJT_2 = pGuid;

        synchronized (__sJT_execCtx)
        {
            RTStatement __sJT_stmt =
               __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiSchedule_SJProfileKeys.getKey(0), 8);
            try
            {
                __sJT_stmt.setBytes(2, __sJT_2);
                __sJT_execCtx.executeUpdate();
                oracle.mgw.admin.sqlj.MgwiSchedule __sJT_result =    (oracle.mgw.admin.sqlj.MgwiSchedule)
                    __sJT_stmt.getObject(1, oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass == null
                                            ? (oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass = oracle.mgw.admin.sqlj.MgwiSchedule.classForName("oracle.mgw.admin.sqlj.MgwiSchedule"))
                                            : oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass);
                __jPt_result = __sJT_result;
            } finally {
                __sJT_execCtx.releaseStatement();
            }
        }
        return __jPt_result;
    }

    /**
     * Runs profile entry 9 with this object as in/out parameter 1 and returns the object read
     * back, so any changes appear only in the returned instance.
     */
    public MgwiSchedule normalizedata() throws SQLException {
        MgwiSchedule __jPt_temp = this;

        ConnectionContext __sJT_connCtx = getConnectionContext();
        if (__sJT_connCtx == null)
            RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
        if (__sJT_execCtx == null)
            RuntimeRefErrors.raise_NULL_EXEC_CTX();

        MgwiSchedule __sJT_1 = __jPt_temp;

        synchronized (__sJT_execCtx)
        {
            RTStatement __sJT_stmt =
               __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiSchedule_SJProfileKeys.getKey(0), 9);
            try
            {
                __sJT_stmt.setObject(1, __sJT_1);
                __sJT_execCtx.executeUpdate();
                __jPt_temp = (oracle.mgw.admin.sqlj.MgwiSchedule)
                      __sJT_stmt.getObject(1, oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass == null
                                              ? (oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass = oracle.mgw.admin.sqlj.MgwiSchedule.classForName("oracle.mgw.admin.sqlj.MgwiSchedule"))
                                              : oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass);
            } finally {
                __sJT_execCtx.releaseStatement();
            }
        }
        return __jPt_temp;
    }

    /**
     * Runs profile entry 10 with this object as in/out parameter 1 and returns the read-back
     * object.
     */
    public MgwiSchedule updatedata() throws SQLException {
        MgwiSchedule __jPt_temp = this;

        ConnectionContext __sJT_connCtx = getConnectionContext();
        if (__sJT_connCtx == null)
            RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
        if (__sJT_execCtx == null)
            RuntimeRefErrors.raise_NULL_EXEC_CTX();

        MgwiSchedule __sJT_1 = __jPt_temp;

        synchronized (__sJT_execCtx)
        {
            RTStatement __sJT_stmt =
               __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiSchedule_SJProfileKeys.getKey(0), 10);
            try
            {
                __sJT_stmt.setObject(1, __sJT_1);
                __sJT_execCtx.executeUpdate();
                __jPt_temp = (oracle.mgw.admin.sqlj.MgwiSchedule)
                      __sJT_stmt.getObject(1, oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass == null
                                              ? (oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass = oracle.mgw.admin.sqlj.MgwiSchedule.classForName("oracle.mgw.admin.sqlj.MgwiSchedule"))
                                              : oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass);
            } finally {
                __sJT_execCtx.releaseStatement();
            }
        }
        return __jPt_temp;
    }

    /**
     * Runs profile entry 11 with this object as in/out parameter 1, the last of the twelve profile
     * entries, and returns the read-back object.
     */
    public MgwiSchedule updatestate() throws SQLException {
        MgwiSchedule __jPt_temp = this;

        ConnectionContext __sJT_connCtx = getConnectionContext();
        if (__sJT_connCtx == null)
            RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext __sJT_execCtx = __sJT_connCtx.getExecutionContext();
        if (__sJT_execCtx == null)
            RuntimeRefErrors.raise_NULL_EXEC_CTX();

        MgwiSchedule __sJT_1 = __jPt_temp;

        synchronized (__sJT_execCtx)
        {
            RTStatement __sJT_stmt =
               __sJT_execCtx.registerStatement(__sJT_connCtx, MgwiSchedule_SJProfileKeys.getKey(0), 11);
            try
            {
                __sJT_stmt.setObject(1, __sJT_1);
                __sJT_execCtx.executeUpdate();
                __jPt_temp = (oracle.mgw.admin.sqlj.MgwiSchedule)
                      __sJT_stmt.getObject(1, oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass == null
                                              ? (oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass = oracle.mgw.admin.sqlj.MgwiSchedule.classForName("oracle.mgw.admin.sqlj.MgwiSchedule"))
                                              : oracle.mgw.admin.sqlj.MgwiSchedule.mgwiScheduleClass);
            } finally {
                __sJT_execCtx.releaseStatement();
            }
        }
        return __jPt_temp;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * lookup can sit inside the read-back expressions without a try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
