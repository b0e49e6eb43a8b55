package oracle.mgw.drivers.aq;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwNameValue;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValueArray_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwRawValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwTextValue_T;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * MapProducerMsg is the parent class for specific-type message mapping classes.
 *
 * <p>When subclassing, use the following guidelines:
 * <ul>
 *   <li>only override methods which actually need to be different from this implementation;</li>
 *   <li>if you override method <code>mapMessage()</code>, it must
 *       return an instance of <code>AQMessage</code>;</li>
 *   <li>temporary LOBs created while mapping are kept by the mapping
 *       instance until <code>freeTempLobs()</code> is called.</li>
 * </ul>
 */
abstract class MapProducerMsg
{
  /**
   * Name of Facility used for tracing.
   */
  protected final static String FACILITY = "AQD:MapProducerMsg";

  /**
   * Component for tracing.
   */
  protected final static int COMPONENT = MgwLog.AQDRIVER;

  /**
   * Because this is true, trace output below depends only on the logger level, and the LOB length
   * is queried only when that level is enabled.
   */
  protected final static boolean DEBUG = true;

  // Name of System property used to pass size value.
  protected final static String PROP_SMALL_TEXT_MAX_LENGTH = "oracle.mgw.small_text_max_length";

  // Default is 4000 characters ("small" TextValue size).
  protected static int s_smallTextMaxLength = 4000;

  /**
   * Runs once at class load, after the field initializer above, so a later change to the System
   * property has no effect on this class.
   */
  static
  {
    initSmallTextValueMaxLength();
  }

  // Logger.
  protected MgwLog m_logger = MgwLog.getMgwLogger();

  // JDBC connection.
  protected Connection m_connection;

  // List of temporary LOBs.
  private ArrayList m_lobList;

  /**
   * Constructor.
   */
  MapProducerMsg(Connection connection)
  {
    // A null connection is accepted here; it fails only when connection() is called, which happens
    // when a LOB has to be created.
    m_connection = connection;
  }

  /**
   * Map Message to AQMessage.
   *
   * @param msg Message to be mapped.
   *
   * @throws MessageException
   *    if method is unable to map message
   *
   * @throws GatewayException
   *    if method was unable to create the AQ payload
   */
  protected abstract AQMessage  mapMessage(Message msg)
    throws MessageException, GatewayException;

  /**
   * <p>Remap Payload of AQMessage to use LOB.</p>
   *
   * <p>The default implementation does nothing. The limit for "small" text
   * values can be lowered with the System property
   * <code>oracle.mgw.small_text_max_length</code>.</p>
   *
   * @return boolean true if message payload was remapped
   *
   * @throws GatewayException
   *    if method was unable to create AQ payload for message.
   */
  protected boolean remapPayloadUseLOB(AQMessage aqmsg)
    throws GatewayException
  {
    // The base mapping never moves anything into a LOB, so callers get false unless a subclass
    // overrides this.
    return false;
  }

  /**
   * Free temporary LOBS which have been created during the creation of the payload.
   */
  protected void freeTempLobs()
  {
    // Frees every LOB collected since the last call, then empties the list so the same LOB is
    // never freed twice. Entries that are neither BLOB nor CLOB are dropped without action. The
    // free helpers log failures instead of throwing, so one bad LOB does not stop the rest.
    if (null != m_lobList)
    {
      for (int i = 0; i < m_lobList.size(); i++)
      {
        Object lob = m_lobList.get(i);
        if (null != lob)
        {
          if (lob instanceof BLOB)
            freeTempBlob( (BLOB) lob);
          else if (lob instanceof CLOB)
            freeTempClob( (CLOB) lob);
        }
      }
      m_lobList.clear();
    }
  }

  /**
   * Add a temporary LOB to list for later cleanup.
   */
  protected void addTempLOB(Object lob)
  {
    if (null == m_lobList)
    {
      // The list is created on first use, so mappings that never create a LOB never allocate it.
      m_lobList = new ArrayList(5);
    }
    m_lobList.add(lob);
  }

  /**
   * Returns Connection which was passed to the constructor.
   */
  protected Connection connection() throws GatewayException
  {
    if (null == m_connection)
    {
      // A mapper built with a null connection gets error 203 here the first time a LOB is needed.
      throw MgwUtil.GatewayException(null, MsgCodes.IS_NULL,
                                   "JDBC Connection");
    }
    return m_connection;
  }

  /**
   * Fill properties which are common to the various AQ payload types.
   */
  protected MgwAqMessageProps_T stdAQMessageProps(Message msg)
    throws SQLException
  {
    MgwAqMessageProps_T aqMsgProps = new MgwAqMessageProps_T();
    // These defaults (priority 1, delay 0, expiration -1) remain when msg or its header is null,
    // and correlation and exception queue stay unset in that case.
    aqMsgProps.setPriority(new Integer(AQQueueConstants.DEFAULT_PRIORITY));
    aqMsgProps.setDelay(new Integer(AQQueueConstants.DEFAULT_DELAY));
    aqMsgProps.setExpiration(new Integer(AQQueueConstants.DEFAULT_EXPIRATION));
    if (null != msg)
    {
      MsgHeader msgHdr = msg.getMsgHeader();
      if (null != msgHdr)
      {
        aqMsgProps.setPriority(new Integer(msgHdr.getPriority()));
        aqMsgProps.setDelay(new Integer(msgHdr.getDelay()));
        aqMsgProps.setExpiration(new Integer( (int) msgHdr.getExpiration()));
        aqMsgProps.setCorrelation(msgHdr.getCorrelationId());
        aqMsgProps.setExceptionQueue(msgHdr.getExceptionQueue());
      }
    }
    return aqMsgProps;
  }

  /**
   * Convert JMS Message ExtHeader object to AQ NameValueArray_T object.
   */
  protected MgwNameValueArray_T iExtHdr_to_adtNameValueArray(MsgExtHeader extHdr,
    MessageID midError)
    throws SQLException, MessageException, GatewayException
  {
    // Both a null and an empty header map to null, so the payload header stays unset rather than
    // holding an empty array.
    if (null == extHdr)
    {
      return null;
    }
    int count = extHdr.size();
    if (0 == count)
    {
      return null;
    }
    // Each key yields a non-null entry or an exception, so when the loop ends all count slots are
    // filled.
    MgwNameValue_T[] adtArray = new MgwNameValue_T[count];

    // iterate the MsgExtHeader collection
    Enumeration enumeration = extHdr.keys();
    int idx = 0;
    while (enumeration.hasMoreElements())
    {
      String name = ( (String) enumeration.nextElement());
      Object element = extHdr.get(name);
      if (null == element)
      {
        // cannot pass a NULL NameValue object
        String errm = MgwUtil.format("NULL element value; name: {0}", name);
        throw MgwUtil.MessageException(midError, null, MsgCodes.GENERIC_INTERNAL, errm);
      }
      if (element instanceof MgwNameValue)
      {
        MgwNameValue_T adtNV = iNameValue_to_adtNameValue( (MgwNameValue) element, midError);
        adtArray[idx] = adtNV;
        idx++;
      }
      else
      {
        String errm = MgwUtil.format("unknown element type; name: {0}, type: {1}", name,
                                element.getClass().getName());
        throw MgwUtil.MessageException(midError, null, MsgCodes.GENERIC_INTERNAL, errm);
      }
    }

    return new MgwNameValueArray_T(adtArray);
  }

  /**
   * Convert JMS Message NameValue object to AQ NameValue_T object.
   */
  protected MgwNameValue_T iNameValue_to_adtNameValue(MgwNameValue mgwNV,
    MessageID midError)
    throws SQLException, MessageException
  {
    MgwNameValue_T adtNV = null;

    if (null == mgwNV)
    {
      return null;
    }
    adtNV = new MgwNameValue_T();
    String s = mgwNV.getName();
    if (null == s)
    {
      // a NameValue without a name cannot be mapped
      String errm =  "name is NULL";
      throw MgwUtil.MessageException(midError, null, MsgCodes.GENERIC_INTERNAL, errm);
    }
    adtNV.setName(s);

    Object mgwValue = mgwNV.getValue();
    int mgwType = mgwNV.getValueType();
    int adtType;

    try
    {
      // A null value is accepted for every known type: only the type code is set and the value
      // field stays empty. Boolean, byte and short go into the integer field, and double, long and
      // float go into the number field, each keeping its own type code. For example, Boolean.TRUE
      // is stored as integer 1 with type BOOLEAN_VALUE.
      switch (mgwType)
      {
        case MgwConstants.DATE_VALUE:
          // java.sql.Timestamp
          if (null != mgwValue)
          {
            adtNV.setDateValue( (Timestamp) mgwValue);
          }
          adtType = MgwConstants.DATE_VALUE;
          break;

        case MgwConstants.INTEGER_VALUE:
          // java.lang.Integer
          if (null != mgwValue)
          {
            adtNV.setIntegerValue( (Integer) mgwValue);
          }
          adtType = MgwConstants.INTEGER_VALUE;
          break;

        case MgwConstants.TEXT_VALUE:
          // java.lang.String
          if (null != mgwValue)
          {
            adtNV.setTextValue( (String) mgwValue);
          }
          adtType = MgwConstants.TEXT_VALUE;
          break;

        case MgwConstants.RAW_VALUE:
          // byte[]
          if (null != mgwValue)
          {
            // setRawValue() accepts java byte[]
            adtNV.setRawValue( (byte[]) mgwValue);
          }
          adtType = MgwConstants.RAW_VALUE;
          break;

        case MgwConstants.BOOLEAN_VALUE:
          // java.lang.Boolean
          if (null != mgwValue)
          {
            int ival = ( (Boolean) mgwValue).booleanValue() ?
                MgwConstants.BOOLEAN_TRUE : MgwConstants.BOOLEAN_FALSE;
            adtNV.setIntegerValue(new Integer(ival));
          }
          adtType = MgwConstants.BOOLEAN_VALUE;
          break;

        case MgwConstants.BYTE_VALUE:
          // java.lang.Byte
          if (null != mgwValue)
          {
            int ival = ( (Byte) mgwValue).intValue();
            adtNV.setIntegerValue(new Integer(ival));
          }
          adtType = MgwConstants.BYTE_VALUE;
          break;

        case MgwConstants.SHORT_VALUE:
          // java.lang.Short
          if (null != mgwValue)
          {
            int ival = ( (Short) mgwValue).intValue();
            adtNV.setIntegerValue(new Integer(ival));
          }
          adtType = MgwConstants.SHORT_VALUE;
          break;

        case MgwConstants.DOUBLE_VALUE:
          // java.lang.Double
          if (null != mgwValue)
          {
            BigDecimal value = new BigDecimal( ( (Double) mgwValue).doubleValue());
            adtNV.setNumberValue(value);
          }
          adtType = MgwConstants.DOUBLE_VALUE;
          break;

        case MgwConstants.LONG_VALUE:
          // java.lang.Long
          if (null != mgwValue)
          {
            BigDecimal value = new BigDecimal( ( (Long) mgwValue).longValue());
            adtNV.setNumberValue(value);
          }
          adtType = MgwConstants.LONG_VALUE;
          break;

        case MgwConstants.FLOAT_VALUE:
          // java.lang.Float
          if (null != mgwValue)
          {
            BigDecimal value = new BigDecimal( ( (Float) mgwValue).doubleValue());
            adtNV.setNumberValue(value);
          }
          adtType = MgwConstants.FLOAT_VALUE;
          break;

        default:
          String errm = MgwUtil.format("unknown value type: {0}",
                                String.valueOf(mgwType));
          throw MgwUtil.MessageException(midError,  null,
                                MsgCodes.GENERIC_INTERNAL, errm);
      }
    }
    catch (ClassCastException castE)
    {
      // This is reached only when the value is non-null but is not of the class its type code
      // names, so getClass() always has an object here.
      String errm = MgwUtil.format("value for type {0} is instance of: {1}",
                                   String.valueOf(mgwType), mgwValue.getClass().getName());
      throw MgwUtil.MessageException(midError, castE,
                                MsgCodes.GENERIC_INTERNAL, errm);
    }

    // The default case throws, so adtType is always assigned by the time this runs.
    adtNV.setType(new Integer(adtType));

    return adtNV;
  }

  /**
   * Convert java byte array to Objectified Relational MgwRawValue_T object.
   */
  protected MgwRawValue_T toMgwRawValue_T(byte[] data, boolean alwaysLarge )
    throws SQLException, GatewayException
  {
    MgwRawValue_T adt = new MgwRawValue_T();
    if (null != data)
    {
      // Exactly 2000 bytes stays inline. 2001 or more, or alwaysLarge, goes to a temporary BLOB
      // that is registered for freeTempLobs(). Null data yields an object with neither value set.
      if (alwaysLarge || (data.length > 2000))
      {
        BLOB large = bytesToBlob(data, connection());
        adt.setLargeValue(large);
      }
      else
      {
        adt.setSmallValue(data);
      }
    }
    return adt;
  }

  /**
   * Convert java String to Objectified Relational MgwTextValue_T object.
   */
  protected MgwTextValue_T toMgwTextValue_T(String data, boolean alwaysLarge )
    throws SQLException, GatewayException
  {
    MgwTextValue_T adt = new MgwTextValue_T();
    if (null != data)
    {
      // The limit is s_smallTextMaxLength characters (default 4000, range 0 to 4000). With a limit
      // of 0, every string of one or more characters goes to a CLOB.
      if (alwaysLarge || data.length() > s_smallTextMaxLength)
      {
        CLOB large = stringToClob(data, connection());
        adt.setLargeValue(large);
      }
      else
      {
        adt.setSmallValue(data);
      }
    }
    return adt;
  }

  /**
   * Create temporary BLOB and add java byte array data to it.
   */
  protected BLOB bytesToBlob(byte[] data, Connection connection)
    throws SQLException, GatewayException
  {
    BLOB blob = null;
    IOException saveEx = null;

    if (null == data)
      return null;

    blob = BLOB.createTemporary(connection, false, 1);
    OutputStream outstream = blob.getBinaryOutputStream();
    try
    {
      // Only the first IOException is kept; a close failure is recorded only if the write itself
      // succeeded.
      outstream.write(data, 0, data.length);
    }
    catch (IOException ioe)
    {
      saveEx = ioe;
    }
    finally
    {
      try
      {
        outstream.close();
      }
      catch (IOException ioe)
      {
        if (null == saveEx)
          saveEx = ioe;
      }
    }

    if (null != saveEx)
    {
      try
      {
        // On failure the BLOB is freed here and never registered, so freeTempLobs() never sees it.
        // A failure to free it is ignored so that the write error is the one reported.
        blob.freeTemporary();
      }
      catch (SQLException sqlE)
      {
        // ignore
      }
      String errm = MgwUtil.format("error writing {0} bytes to temporary BLOB",
                                String.valueOf(data.length));
      throw MgwUtil.GatewayException(saveEx, MsgCodes.GENERIC_INTERNAL, errm);
    }

    if (DEBUG && m_logger.isTRACE_DEBUG(COMPONENT))
    {
      String trcm = MgwUtil.format("created temp BLOB: size={0} for class={1}",
                                 String.valueOf(blob.length()), this);
      m_logger.trace(FACILITY, trcm, MgwLog.TRACE_DEBUG, COMPONENT);
    }

    // The BLOB is registered only after a successful write; the caller owns its cleanup through
    // freeTempLobs().
    addTempLOB(blob);
    return blob;
  }

  /**
   * Create temporary CLOB and add java String data to it.
   */
  protected CLOB stringToClob(String data, Connection connection)
    throws SQLException, GatewayException
  {
    CLOB clob = null;
    IOException saveEx = null;

    if (null == data)
      return null;

    clob = CLOB.createTemporary(connection, false, 1);
    Writer writer = clob.getCharacterOutputStream();

    try
    {
      // Same handling as bytesToBlob: the first IOException wins, the CLOB is freed on failure,
      // and it is registered only on success.
      writer.write(data, 0, data.length());
    }
    catch (IOException ioe)
    {
      saveEx = ioe;
    }
    finally
    {
      try
      {
        writer.close();
      }
      catch (IOException ioe)
      {
        if (null == saveEx)
          saveEx = ioe;
      }
    }

    if (null != saveEx)
    {
      try
      {
        clob.freeTemporary();
      }
      catch (SQLException sqlE)
      {
        // ignore
      }
      String errm = MgwUtil.format("error writing {0} characters to temporary CLOB",
                                String.valueOf(data.length()));
      throw MgwUtil.GatewayException(saveEx, MsgCodes.GENERIC_INTERNAL, errm);
    }

    if (DEBUG && m_logger.isTRACE_DEBUG(COMPONENT))
    {
      String trcm = MgwUtil.format("created temp CLOB: size={0} for class:{1}",
                                 String.valueOf(clob.length()), this);
      m_logger.trace(FACILITY, trcm, MgwLog.TRACE_DEBUG, COMPONENT);
    }

    addTempLOB(clob);
    return clob;
  }

  /**
   * Free a temporary BLOB; SQL exceptions are logged.
   *
   * @param blob to be freed
   */
  void freeTempBlob(BLOB blob)
  {
    if (null == blob)
    {
      return;
    }

    try
    {
      // Only temporary LOBs are freed. SQL errors are logged, not thrown, so freeTempLobs() goes
      // on with the remaining entries.
      if (blob.isTemporary())
      {
        if (DEBUG && m_logger.isTRACE_DEBUG(COMPONENT))
        {
          String trcm = MgwUtil.format("freeing temp BLOB: size={0} for class:{1}",
                                     String.valueOf(blob.length()), this);
          m_logger.trace(FACILITY, trcm, MgwLog.TRACE_DEBUG, COMPONENT);
        }
        blob.freeTemporary();
      }
    }
    catch (SQLException sqlE)
    {
      m_logger.exception(FACILITY, sqlE);
    }
  }

  /**
   * Free a temporary CLOB; SQL exceptions are logged.
   *
   * @param clob to be freed
   */
  void freeTempClob(CLOB clob)
  {
    if (null == clob)
    {
      return;
    }

    try
    {
      // Same rule as freeTempBlob: non-temporary LOBs are skipped and SQL errors are only logged.
      if (clob.isTemporary())
      {
        if (DEBUG && m_logger.isTRACE_DEBUG(COMPONENT))
        {
          String trcm = MgwUtil.format("freeing temp CLOB: size={0} for class:{1}",
                                     String.valueOf(clob.length()), this);
          m_logger.trace(FACILITY, trcm, MgwLog.TRACE_DEBUG, COMPONENT);
        }
        clob.freeTemporary();
      }
    }
    catch (SQLException sqlE)
    {
      m_logger.exception(FACILITY, sqlE);
    }
  }

  // Initialize max length of small text values.
  private static void initSmallTextValueMaxLength()
  {
    s_smallTextMaxLength = 4000;

    // The value is clamped to 0 to 4000: for example, "-5" gives 0 and "10000" gives 4000. A
    // non-numeric value leaves the default of 4000.
    String s = System.getProperty(PROP_SMALL_TEXT_MAX_LENGTH);
    if (null != s)
    {
      try
      {
        s_smallTextMaxLength = Integer.parseInt(s);
        // silently enforce a valid range
        if (s_smallTextMaxLength < 0)
        {
          s_smallTextMaxLength = 0;
        }
        else if (s_smallTextMaxLength > 4000)
        {
          s_smallTextMaxLength = 4000;
        }
      }
      catch (NumberFormatException nfe)
      {
        // keep the default
      }
    }
  }

}
