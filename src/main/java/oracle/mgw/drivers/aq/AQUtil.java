package oracle.mgw.drivers.aq;

import java.sql.SQLException;

import oracle.mgw.common.DestData;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.common.MsgCodes;

/**
 * Common utilities for MGW/AQ.
 */

public class AQUtil
{
  /**
   * Header name (and value) marking a message conversion error.
   */
  static final String MSG_CONVERSION_ERROR = "mgw_<!#MSGConversionError#!>";

  /**
   * Return the complete object name, consisting of the parts schema name and object name, separated by a single dot character.
   * 
   * @param schema the name of the object's schema
   * @param name the name of the object
   * @return the complete name
   */
  public static String fullName(String schema, String name)
  {
    // A null schema returns the name unchanged, even when it is null. A null name returns the
    // schema alone, with no trailing dot. For example, ("S", "Q") gives "S.Q".
    String full;
    if (null != schema)
    {
      if (null == name)
      {
        full = schema;
      }
      else
      {
        StringBuffer sb = new StringBuffer(100);
        sb.append(schema).append(".").append(name);
        full = sb.toString();
      }
    }
    else
    {
      full = name;
    }
    return full;
  }

  /**
   * Parses a complete object name and returns the parts schema name and object name. The input name is expected to consist
   * of two parts, which are separated by a single dot character.
   * 
   * @param str the complete name as input
   * @return an array of strings, consisting of the parts schema name and object name
   */
  public static String[] parseFullName(String str)
  {
    // Splits at the first dot only: "A.B.C" gives {"A", "B.C"}. Returns null for null input.
    String schema = null;
    String name = null;

    if (null == str)
      return null;

    // Parse str for a schema qualified object name: <schema>.<object>
    int idx = str.indexOf('.');
    // With no dot, the schema stays null. This is distinct from ".Q", which gives an empty schema
    // {"", "Q"}. Likewise "S." gives {"S", ""}.
    if (-1 == idx)
    {
      name = str;
    }
    else
    {
      name = "";
      schema = "";
      if (idx > 0)
      {
        schema = str.substring(0, idx);
      }
      if (idx < str.length() - 1)
      {
        name = str.substring(idx + 1);
      }
    }

    return new String[] { schema, name };
  }

  /**
   * Extract the message ID from an ORA-25229 message.
   * 
   * @param sqlMessage the complete SQL exception message
   * @return the message ID if it could be extracted from the argument; null otherwise
   */
  public static AQMessageID msgIdFromSQL25229(String sqlMessage)
  {
    // Returns null instead of throwing when the hex text is missing or cannot be converted to a
    // message ID.
    AQMessageID msgId = null;
    String hexid = hexIdFromSQL25229(sqlMessage);
    if (null != hexid && hexid.length() > 0)
    {
      try
      {
        msgId = new AQMessageID(MgwUtil.hexToBytes(hexid));
      }
      catch (IllegalArgumentException iaE)
      {
        msgId = null;
      }
      catch (GatewayException gwE)
      {
        msgId = null;
      }
    }
    
    return msgId;
  }

  /**
   * Extract the message ID (in hexadecimal digits) from an ORA-25229 message.
   * 
   * @param sqlMessage the complete SQL exception message
   * @return extracted message ID in hexadecimal digits; null if the message is known to not include a message ID.
   */
  public static String hexIdFromSQL25229(String sqlMessage)
  {
    String hexid = null;

    if (null == sqlMessage)
      return null;

    // Locate ORA-25229 section
    String searchStr = "ORA-25229";
    int searchIdx = sqlMessage.indexOf(searchStr);
    if (searchIdx >= 0)
    {
      String strOra;
      // Locate next ORA- message
      int idx = sqlMessage.indexOf("ORA-", searchIdx + searchStr.length());
      // Cuts the section at the next "ORA-" after the ORA-25229 code. A "msgid:" belonging to a
      // later error in the chain is therefore never picked up.
      if (idx > 0)
      {
        strOra = sqlMessage.substring(searchIdx, idx);
      }
      else
      {
        strOra = sqlMessage.substring(searchIdx);
      }

      // Find msgid:
      searchStr = "msgid:";
      // Takes the last "msgid:" in the section. Everything after it, trimmed, is the ID. The
      // length check requires at least one character after the marker.
      searchIdx = strOra.lastIndexOf(searchStr);
      if (searchIdx >= 0 && strOra.length() > searchIdx + searchStr.length())
      {
        hexid = strOra.substring(searchIdx + searchStr.length());
        hexid = hexid.trim();
        if (0 == hexid.length())
          hexid = null;
      }
    }

    return hexid;
  }

  /** Cast argument to AQLinkParamsNFactory. This will throw an exception when the argument has the wrong type. */
  public static AQLinkParamsNFactory castAQ(MsgLinkParamsNFactory obj) throws GatewayException
  {
    // Every castAQ overload passes null through as null. A wrong subtype raises GatewayException
    // 204 with the expected base and AQ type names.
    if (null == obj)
      return null;
    if (!(obj instanceof AQLinkParamsNFactory))
    {
      throw MgwUtil.GatewayException(null, MsgCodes.UNEXPECTED_CLASS, "MsgLinkParamsNFactory", "AQLinkParamsNFactory");
    }
    return (AQLinkParamsNFactory) obj;
  }

  /** Cast argument to AQDestData. This will throw an exception when the argument has the wrong type. */
  public static AQDestData castAQ(DestData obj) throws GatewayException
  {
    if (null == obj)
      return null;
    if (!(obj instanceof AQDestData))
    {
      throw MgwUtil.GatewayException(null, MsgCodes.UNEXPECTED_CLASS, "DestData", "AQDestData");
    }
    return (AQDestData) obj;
  }

  /** Cast argument to AQMsgProducer. This will throw an exception when the argument has the wrong type. */
  public static AQMsgProducer castAQ(MsgProducer obj) throws GatewayException
  {
    if (null == obj)
      return null;
    if (!(obj instanceof AQMsgProducer))
    {
      throw MgwUtil.GatewayException(null, MsgCodes.UNEXPECTED_CLASS, "MsgProducer", "AQMsgProducer");
    }
    return (AQMsgProducer) obj;
  }

  /** Cast argument to AQMsgConsumer. This will throw an exception when the argument has the wrong type. */
  public static AQMsgConsumer castAQ(MsgConsumer obj) throws GatewayException
  {
    if (null == obj)
      return null;
    if (!(obj instanceof AQMsgConsumer))
    {
      throw MgwUtil.GatewayException(null, MsgCodes.UNEXPECTED_CLASS, "MsgConsumer", "AQMsgConsumer");
    }
    return (AQMsgConsumer) obj;
  }

  /** Cast argument to AQOPHandle. This will throw an exception when the argument has the wrong type. */
  public static AQOPHandle castAQ(OPHandle obj) throws GatewayException
  {
    if (null == obj)
      return null;
    if (!(obj instanceof AQOPHandle))
    {
      throw MgwUtil.GatewayException(null, MsgCodes.UNEXPECTED_CLASS, "OPHandle", "AQOPHandle");
    }
    return (AQOPHandle) obj;
  }

  /** Cast argument to AQMessageID. This will throw an exception when the argument has the wrong type. */
  public static AQMessageID castAQ(MessageID obj) throws GatewayException
  {
    if (null == obj)
      return null;
    if (!(obj instanceof AQMessageID))
    {
      throw MgwUtil.GatewayException(null, MsgCodes.UNEXPECTED_CLASS, "MessageID", "AQMessageID");
    }
    return (AQMessageID) obj;
  }

  /**
   * Checks for a message conversion error.
   * 
   * @param msg the AQ message to be checked
   * @throws MessageException if a message conversion error is found
   */
  public static void checkMsgConversionError(Message msg) throws MessageException
  {
    if (null == msg)
      return;

    // This is the same text as MSG_CONVERSION_ERROR. It is an error only when this header's value
    // equals the header name itself.
    String errorId = "mgw_<!#MSGConversionError#!>";
    MsgExtHeader extHdr = msg.getExtHeader();
    if (null != extHdr)
    {
      String value = (String) extHdr.getValue(errorId);
      if (null != value && value.equals(errorId))
      {
        String errm = MgwUtil.format("illegal header value for {0}", errorId);
        throw MgwUtil.MessageException(msg.getMsgId(), null, 723, errm);
      }
    }
  }

  /**
   * Writes the complete exception chain to a trace log.
   * 
   * @param logger the logger to use
   * @param facility name of the facility reporting
   * @param sqlE the SQL exception to trace
   * @param msg a text to add to the trace message
   * @param component debugging component
   */
  public static void traceSQLException(MgwLog logger, String facility, SQLException sqlE, String msg, int component)
  {
    StringBuffer sb = new StringBuffer();
    if (null != msg)
    {
      sb.append(msg).append('\n');
    }
    sb.append("SQLException class name: ").append(sqlE.getClass().getName());
    // Walks the chain until getNextException returns null or a non-SQLException. The last logged
    // entry is therefore "null" or that other class. Only class names are traced, not messages.
    Exception e = sqlE;
    while (e instanceof SQLException)
    {
      e = ((SQLException) e).getNextException();
      sb.append("\nSQLException.getNextException: ").append(null == e ? "null" : e.getClass().getName());
    }
    logger.trace(facility, sb.toString(), MgwLog.TRACE_DEBUG, component);
  }
}
