/*
 * Integer codes for the value type of each name/value entry sent to AQ, the integers booleans are
 * stored as, and a subscriber prefix.
 */
package oracle.mgw.drivers.aq;

/**
 * Package-level constants.
 */
public class MgwConstants
{
  public static final int TEXT_VALUE = 1;
  public static final int RAW_VALUE = 2;
  public static final int BOOLEAN_VALUE = 3;
  public static final int BYTE_VALUE = 4;
  public static final int SHORT_VALUE = 5;
  public static final int INTEGER_VALUE = 6;
  public static final int LONG_VALUE = 7;
  public static final int FLOAT_VALUE = 8;
  public static final int DOUBLE_VALUE = 9;
  public static final int DATE_VALUE = 10;

  /**
   * A Boolean is stored as integer value 1 or 0, while its type code stays 3.
   */
  public static final int BOOLEAN_FALSE = 0;
  public static final int BOOLEAN_TRUE = 1;

  public static final String MGW_SUBSCRIBER_PREFIX = "MGW_";

}
