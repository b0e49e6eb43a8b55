/*
 * Shared integer and string codes for the admin code. They cover agent lifecycle states, main-only
 * commands, value types, propagation directions, schedule states, notification request codes 1 to
 * 23 with the response code 101, the notify queue and pipe names, the message property prefix and
 * separator, and queue or topic flags. Values repeat across groups, so each code's meaning depends
 * on where it is used.
 */
package oracle.mgw.admin;

public class DBConstants 
{
  /**
   * Lifecycle states; the values 1 and 2 are not defined in this group.
   */
  static public final int NOT_STARTED            = 0x0;
  static public final int INITIALIZING           = 0x3;
  static public final int RUNNING                = 0x4;
  static public final int SHUTTING_DOWN          = 0x5;

  /**
   * One time main only commands.
   */
  static public final Integer CREATE_USER        = new Integer(0x1);
  /**
   * Boxed Integer objects rather than int; DELETE_PENDING shares the value 3 with INITIALIZING.
   */
  static public final Integer CREATE_AGENT       = new Integer(0x2);
  static public final Integer DELETE_PENDING     = new Integer(0x3);
  
  public static final int TRANSACTIONAL          = 1;

  /**
   * Type codes 1 to 5 for values: string, integer, number, date and raw.
   */
  public static final int VAL_TYPE_STRING        = 1;
  public static final int VAL_TYPE_INTEGER       = 2;
  public static final int VAL_TYPE_NUMBER        = 3;
  public static final int VAL_TYPE_DATE          = 4;
  public static final int VAL_TYPE_RAW           = 5;

  /**
   * Propagation directions
   */   
  public static final int OUTBOUND_PROPAGATION   = 1;
  /**
   * Direction codes: 1 for outbound and 2 for inbound.
   */
  public static final int INBOUND_PROPAGATION    = 2;

  /**
   * Schedule constants
   */
  public static final int SCHED_DISABLED         = 0;
  /**
   * A schedule is either disabled (0) or enabled (1).
   */
  public static final int SCHED_ENABLED          = 1;

  /**
   * Notification message constants.
   */
  public static final int SHUTDOWN               = 1;
  /**
   * Request codes run from 1 to 23 with no repeats.
   */
  public static final int PING                   = 2;
  public static final int UPDATE_CONNECTION      = 3;
  public static final int UPDATE_CONFIG          = 4;
  
  public static final int CREATE_MQ_LINK         = 5;
  public static final int CREATE_TIBCO_LINK      = 6;
  public static final int CREATE_MSMQ_LINK       = 7;
  
  public static final int ALTER_MQ_LINK          = 8;
  public static final int ALTER_TIBCO_LINK       = 9;
  public static final int ALTER_MSMQ_LINK        = 10;
  
  /**
   * Link removal has one code for every link kind, while create and alter have one code per kind.
   */
  public static final int REMOVE_LINK            = 11;
  
  public static final int ADD_FQUEUE             = 12;
  public static final int REMOVE_FQUEUE          = 13;
  public static final int ADD_SUBSCRIBER         = 14;
  public static final int ALTER_SUBSCRIBER       = 15;
  public static final int REMOVE_SUBSCRIBER      = 16;
  public static final int RESET_SUBSCRIBER       = 17;
  
  public static final int ADD_SCHEDULE           = 18;
  public static final int ALTER_SCHEDULE         = 19;
  
  public static final int REMOVE_SCHEDULE        = 20;
  public static final int ENABLE_SCHEDULE        = 21;
  public static final int DISABLE_SCHEDULE       = 22;
  
  public static final int SET_LOG_LEVEL          = 23;
  
  /**
   * Responses
   */
  public static final int PING_RESPONSE          = 101;

  /**
   * The queue name is schema-qualified; the two pipe names are not.
   */
  public static final String  NOTIFY_QUEUE       = "SYS.Mgw_Notify_Queue";
  public static final String  NOTIFY_PIPE        = "Mgw_Notify_Pipe";
  public static final String  RESPONSE_PIPE      = "Mgw_Response_Pipe";
 
 /**
   * Prefix and separator used in message properties.
   */
  public static final String  PROP_PREFIX        = "[MPR]";
  /**
   * The prefix and the separator are separate strings, one "[MPR]" and one ":".
   */
  public static final String  PROP_SEPARATOR     = ":";

  /**
   * Used to determine queue or topic type.
   */
  public static final int IS_QUEUE = 1;
  /**
   * A queue is 1 and a topic is 2.
   */
  public static final int IS_TOPIC = 2;
  
}
