package oracle.mgw.common;

import java.text.MessageFormat;

/**
 * The <code>MgwUtil</code> class provides utility methods for
 * various purposes within the Messaging Gateway module
 *
 */
public class MgwUtil
{
  public static final String EMPTY = "";

  /**
   * Only static members exist, so the private constructor keeps the class from being instantiated.
   */
  private MgwUtil()
  {
  }

  /** null value substitution: if obj1 is non-null, return obj1; otherwise return obj2 */
  public static Object nvl(Object obj1, Object obj2) { return (null == obj1) ? obj2 : obj1; }

  /** converts a byte array to a hex string representation */
  public static String bytesToHex(byte[] bytes)
  {
    // A null array gives null, not an empty string. An empty array gives "".
    if (null == bytes)
      return null;
    int lenBytes = bytes.length;
    // Each byte becomes exactly two characters, so 3 bytes give 6 characters.
    char[] ca = new char[2*lenBytes];
    int cidx = 0;
    for (int bidx = 0; bidx < lenBytes; bidx++)
    {
      byte by = bytes[bidx];
      // A byte is sign-extended before the shift, so the mask is needed. For 0xAB (-85), by>>4 is
      // -6, and -6 & 0xF is 10, which gives 'a'.
      ca[cidx++] = toHexChar((by>>4) & 0xF);
      ca[cidx++] = toHexChar(by & 0xF);
    }
    return new String(ca);
  }

  /** converts a hex string to a byte array */
  public static byte[] hexToBytes(String str)
  {
    if (null == str)
      return null;
    int lenChars = str.length();
    // An odd length returns null instead of throwing. An empty string returns a zero-length array.
    if (lenChars%2 == 1)
      return null; // length is incorrect
    byte[] bytes = new byte[lenChars/2];
    int bidx = 0;
    for (int cidx = 0; cidx < lenChars;)
    {
      // The high nibble comes first: "a1" gives 10*16+1 = 161. A non-hex character throws
      // IllegalArgumentException from valueOfHexChar, so a partly filled array is never returned.
      int ival = 16*valueOfHexChar(str.charAt(cidx++));
      ival += valueOfHexChar(str.charAt(cidx++));
      // The cast wraps 128..255 to negative bytes (161 becomes -95), so hexToBytes(bytesToHex(b))
      // gives back the same bytes.
      bytes[bidx++] = (byte)ival;
    }
    return bytes;
  }

  /** convert an integer to its correspondent hex character representation */
  public static char toHexChar(int i)
  {
    // Only 0..15 is accepted. Digits map to ASCII '0'..'9' and 10..15 map to lowercase 'a'..'f'.
    if (i < 0 || i > 15)
      throw new IllegalArgumentException();
    else if (i < 10)
      return (char)(0x30+i);
    else
      return (char)(0x61+(i-10));
  }

  /** convert a character into its correspondent hex value */
  public static int valueOfHexChar(char c)
  {
    int val;
    // Lowercase and uppercase hex letters are both accepted, although bytesToHex only produces
    // lowercase.
    if (c >= 0x30 && c <= 0x39)
      val = c-0x30;
    else if (c >= 0x61 && c <= 0x66)
      val = c-0x61+10;
    else if (c >= 0x41 && c <= 0x46)
      val = c-0x41+10;
    else
      throw new IllegalArgumentException();
    return val;
  }

  /** checks the equality of two strings considering null values */
  public static boolean isEqual(String str1, String str2, boolean caseSensitive)
  {
    boolean result = false;
    // Two nulls count as equal. A null and a non-null string are unequal in either order, because
    // equals and equalsIgnoreCase return false for a null argument.
    if (null == str1 && null == str2)
    {
      result = true;
    }
    else if (null != str1)
    {
      result = (caseSensitive) ? str1.equals(str2) : str1.equalsIgnoreCase(str2);
    }
    return result;
  }

  /** formats a string - replaces placeholders with objects from args */
  static public String format(String pattern, Object[] args)
  {
    // The pattern follows MessageFormat rules: {0}, {1} are replaced by args in position order,
    // and a single quote starts quoted text, so a literal apostrophe must be doubled.
    return MessageFormat.format(pattern, args);
  }

  static public String format(String pattern, Object arg)
  {
    return format(pattern, new Object[] { arg });
  }

  static public String format(String pattern, Object arg0, Object arg1)
  {
    return format(pattern, new Object[] { arg0, arg1 });
  }

  static public String format(String pattern, Object arg0, Object arg1, Object arg2)
  {
    return format(pattern, new Object[] { arg0, arg1, arg2});
  }

  static public String format(String pattern, Object arg0, Object arg1, Object arg2, Object arg3)
  {
    return format(pattern, new Object[] { arg0, arg1, arg2, arg3 });
  }

  static public String format(String pattern, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
  {
    return format(pattern, new Object[] { arg0, arg1, arg2, arg3, arg4 });
  }

  /** creates an instance of FatalException for the given message code and cause exception */
  public static FatalException FatalException(Throwable ex, int msgCode)
  {
    // These factories return the exception rather than throw it, so callers write "throw
    // MgwUtil.GatewayException(e, code)". The text comes from the logger for msgCode, and the code
    // is also stored in the exception.
    String errm = logger().getMsg(msgCode);
    return new FatalException(msgCode, errm, ex);
  }

  /** creates an instance of FatalException for the given message code and cause exception */
  public static FatalException FatalException(Throwable ex, int msgCode, String arg)
  {
    String errm = logger().getMsg(msgCode, arg);
    return new FatalException(msgCode, errm, ex);
  }

  /** creates an instance of FatalException for the given message code and cause exception */
  public static FatalException FatalException(Throwable ex, int msgCode, String arg0, String arg1)
  {
    String errm = logger().getMsg(msgCode, arg0, arg1);
    return new FatalException(msgCode, errm, ex);
  }

  /** creates an instance of FatalException for the given message code and cause exception */
  public static FatalException FatalException(Throwable ex, int msgCode, String arg0, String arg1, String arg2)
  {
    String errm = logger().getMsg(msgCode, arg0, arg1, arg2);
    return new FatalException(msgCode, errm, ex);
  }

  /** creates an instance of GatewayException for the given message code and cause exception */
  public static GatewayException GatewayException(Throwable ex, int msgCode)
  {
    String errm = logger().getMsg(msgCode);
    return new GatewayException(msgCode, errm, ex);
  }

  /** creates an instance of GatewayException for the given message code and cause exception */
  public static GatewayException GatewayException(Throwable ex, int msgCode, String arg)
  {
    String errm = logger().getMsg(msgCode, arg);
    return new GatewayException(msgCode, errm, ex);
  }

  /** creates an instance of GatewayException for the given message code and cause exception */
  public static GatewayException GatewayException(Throwable ex, int msgCode, String arg0, String arg1)
  {
    String errm = logger().getMsg(msgCode, arg0, arg1);
    return new GatewayException(msgCode, errm, ex);
  }

  /** creates an instance of GatewayException for the given message code and cause exception */
  public static GatewayException GatewayException(Throwable ex, int msgCode, String arg0, String arg1, String arg2)
  {
    String errm = logger().getMsg(msgCode, arg0, arg1, arg2);
    return new GatewayException(msgCode, errm, ex);
  }

  /** creates an instance of MessageException for the given message code and cause exception */
  public static MessageException MessageException(MessageID mid, Throwable ex, int msgCode)
  {
    // Unlike the other factories, MessageException also carries the MessageID of the message
    // concerned.
    String errm = logger().getMsg(msgCode);
    return new MessageException(mid, msgCode, errm, ex);
  }

  /** creates an instance of MessageException for the given message code and cause exception */
  public static MessageException MessageException(MessageID mid, Throwable ex, int msgCode, String arg)
  {
    String errm = logger().getMsg(msgCode, arg);
    return new MessageException(mid, msgCode, errm, ex);
  }

  /** creates an instance of MessageException for the given message code and cause exception */
  public static MessageException MessageException(MessageID mid, Throwable ex, int msgCode, String arg0, String arg1)
  {
    String errm = logger().getMsg(msgCode, arg0, arg1);
    return new MessageException(mid, msgCode, errm, ex);
  }

  /** creates an instance of MessageException for the given message code and cause exception */
  public static MessageException MessageException(MessageID mid, Throwable ex, int msgCode, String arg0, String arg1, String arg2)
  {
    String errm = logger().getMsg(msgCode, arg0, arg1, arg2);
    return new MessageException(mid, msgCode, errm, ex);
  }

  /** returns the instance of the Agent's logger */
  public static MgwLog logger() { return MgwLog.getMgwLogger(); }
}
