/*
 * Integer message codes for informational, warning and error messages, kept as public static final
 * int constants in a class with no methods. The values fit the int msgCode parameter of the
 * MgwUtil factories, which pass the code to logger().getMsg to fetch the text and also store it in
 * the FatalException, GatewayException or MessageException they build. Values fall in bands (1–45,
 * 200–243, 400–436, 600–607, 701–730, 800–805) with gaps. They are compile-time constants, so
 * callers inline the value, and changing one means recompiling those callers.
 */
package oracle.mgw.common;

/**
 *
 *  The <code>MsgCodes</code> class is the dictionary of informational, warning and
 *  error message codes used by the agent.
 *
 */
public class MsgCodes
{
  /**
   * Codes 1 to 20 run without gaps and cover agent start-up and shutdown, changes to links,
   * queues, schedules and subscribers, and the log level.
   */
  public static final int AGENT_INITIATING = 1;

  public static final int AGENT_RUNNING = 2;

  public static final int AGENT_SHUTDOWN = 3;

  public static final int LINK_ADDED = 4;

  public static final int LINK_DELETED = 5;

  public static final int LINK_ALTERED = 6;

  public static final int QUEUE_REGISTERED = 7;

  public static final int QUEUE_UNREGISTERED = 8;

  public static final int SCHEDULE_ADDED = 9;

  public static final int SCHEDULE_DELETED = 10;

  public static final int SCHEDULE_ENABLED = 11;

  public static final int SCHEDULE_DISABLED = 12;

  public static final int SUBSCRIBER_ADDED = 13;

  public static final int SUBSCRIBER_DELETED = 14;

  public static final int SUBSCRIBER_ALTERED = 15;

  public static final int SUBSCRIBER_RESET = 16;

  public static final int SUBSCRIBER_PENDING = 17;

  public static final int SUB_ACTIVATED = 18;

  public static final int SUB_DEACTIVATED = 19;

  public static final int LOG_LEVEL_SET = 20;

  /**
   * The numbering jumps from 20 to 31; 31–34 cover creating or altering a link and per-type link
   * info.
   */
  public static final int CREATING_LINK = 31;

  public static final int ALTERING_LINK = 32;

  public static final int AQLINK_INFO = 33;

  public static final int MQLINK_INFO = 34;

  /**
   * 41–45 cover subscribers a link adds, reuses, removes, cannot find, or whose rule changes.
   */
  public static final int LINK_SUBS_ADDED = 41;

  public static final int LINK_SUBS_USE_EXISTING = 42;

  public static final int LINK_SUBS_REMOVED = 43;

  public static final int LINK_SUBS_NOT_EXIST = 44;

  public static final int LINK_SUBS_ALTERED_RULE = 45;

  /**
   * Error codes start at 200, with GENERIC and GENERIC_INTERNAL as the broad codes ahead of the
   * specific ones.
   */
  public static final int GENERIC = 200;

  public static final int GENERIC_INTERNAL = 201;

  public static final int LOGGING_FAILURE = 202;

  public static final int IS_NULL = 203;

  public static final int UNEXPECTED_CLASS = 204;

  public static final int CLASS_INST_ERR = 205;

  public static final int TOPICS_NOT_SUPPORTED = 211;

  public static final int DESTINATION_EXISTS = 212;

  public static final int DEST_UNAVAILABLE = 213;

  public static final int LOG_QUEUE_WRITE = 214;

  /**
   * COMMIT_ERROR and ROLLBACK_ERROR (215, 216) are different codes from ROLLBACK_ERR (428) further
   * down, so choose by value, not by the similar names.
   */
  public static final int COMMIT_ERROR = 215;

  public static final int ROLLBACK_ERROR = 216;

  public static final int SESSION_CLOSED = 217;

  public static final int INVALID_LINK = 218;

  public static final int QUEUE_ACCESS_ERR = 221;

  public static final int QUEUE_CLOSE_ERR = 222;

  public static final int QUEUE_SEND_ERR = 223;

  public static final int QUEUE_RECV_ERR = 224;

  public static final int MSG_READ_ERR = 225;

  public static final int MSG_WRITE_ERR = 226;

  public static final int MSG_TYPE_ERR = 227;

  public static final int MSG_COUNT_ERR = 228;

  public static final int ATTR_SIZE_ERR = 231;

  public static final int NATIVE_MSG_ERR = 232;

  public static final int BASIC_MSG_TEXT_RAW_ERR = 233;

  public static final int INVALID_SUBSCRIBER = 235;

  public static final int CREATE_SUBSCRIBER_ERR = 236;

  public static final int REMOVE_SUBSCRIBER_ERR = 237;

  public static final int ALTER_SUBSCRIBER_RULE_ERR = 238;

  /**
   * 241–243 cover database connections and SQL; the 600 band holds more database codes.
   */
  public static final int DBCONN_ERR = 241;

  public static final int DBCONN_CLOSE_ERR = 242;

  public static final int SQL_ERR = 243;

  /**
   * The 400 band has no gaps from 400 through LOW_MEMORY at 436.
   */
  public static final int ENGINE_INTERNAL_ERR = 400;

  public static final int UNEXPECTED_SEQNO = 401;

  public static final int DUPLICATED_SEQNO = 402;

  public static final int NONEXISTING_SEQNO = 403;

  public static final int TOO_MANY_RECV_LOGS = 404;

  public static final int INVALID_SCH_ACTION = 405;

  public static final int DUP_SUBSCRIBER_NAME = 406;

  public static final int ACTIVATE_DELETED_SUB = 407;

  public static final int SUBSCRIBING_ERR = 408;

  public static final int UNSUBSCRIBING_ERR = 409;

  public static final int SUB_PROCESSING_ERR = 410;

  public static final int SUB_ACTIVATING_ERR = 411;

  public static final int SUB_CLOSING_ERR = 412;

  public static final int DUP_SCHEDULE = 413;

  public static final int PENDING_MESSAGES = 414;

  public static final int MISSING_MESSAGES = 415;

  public static final int MISSING_RECV_LOG = 416;

  public static final int MISSING_SEND_LOG = 417;

  public static final int BAD_RECV_LOG = 418;

  public static final int BAD_SEND_LOG = 419;

  public static final int BAD_LOG_RECORD = 420;

  public static final int NO_RECOVERY_CONNECTION = 421;

  public static final int RECOVERY_ERR = 422;

  public static final int NONEXISTING_LINK = 423;

  public static final int NONEXISTING_QUEUE = 424;

  public static final int NONEXISTING_SUB = 425;

  public static final int NONEXISTING_SCH = 426;

  public static final int POLLING_ERR = 427;

  public static final int ROLLBACK_ERR = 428;

  public static final int SUB_CLEANING_ERR = 429;

  public static final int DB_UPDATE_ERR = 430;

  public static final int NO_EXCEPTION_QUEUE = 431;

  public static final int NO_INBOUND_LOG_QUEUE = 432;

  public static final int NO_OUTBOUND_LOG_QUEUE = 433;

  public static final int BAD_NATIVE_QUEUE = 434;

  public static final int JOB_INIT_ERR = 435;

  public static final int LOW_MEMORY = 436;

  /**
   * 600–607 cover database configuration, subscriber and agent updates, locks, queue type and
   * decryption.
   */
  public static final int DBCONFIG_ERR = 600;

  public static final int DBSUB_UPDATE_ERR = 601;

  public static final int DBAGENT_UPDATE_ERR = 602;

  public static final int DBSUB_DELETE_ERR = 603;

  public static final int DBLOCK_GET_ERR = 604;

  public static final int DBLOCK_REL_ERR = 605;

  public static final int QUEUE_NOT_OBJECT = 606;

  public static final int DECRYPT_ERR = 607;

  /**
   * The 700 band skips 704 and 709–718, so AQ_NOT_SUPPORTED_MCQ (708) is followed by
   * AQ_NO_MCQ_RECIPIENTS (719).
   */
  public static final int AQ_QUEUE_INFO_ERR = 701;

  public static final int AQ_QTABLE_INFO_ERR = 702;

  public static final int AQ_TRANSFORM_INFO_ERR = 703;

  public static final int AQ_DEQUEUE_SQL_ERR = 705;

  public static final int AQ_ENQUEUE_SQL_ERR = 706;

  public static final int AQ_NOT_SUPPORTED_SCQ = 707;

  public static final int AQ_NOT_SUPPORTED_MCQ = 708;

  public static final int AQ_NO_MCQ_RECIPIENTS = 719;

  public static final int AQ_PAYLOAD_TYPE_NOT_SUPPORTED = 720;

  public static final int AQ_TRANSFORM_ADT_NOT_SUPPORTED = 721;

  public static final int AQ_TRANSFORM_ERR = 722;

  public static final int AQ_GENERIC_CONVERSION_ERR = 723;

  public static final int AQ_MSGBODY_NOT_SUPPORTED = 724;

  public static final int AQ_RAW_NO_TEXT = 725;

  public static final int AQ_RAW_MESSAGE_TOO_BIG = 726;

  public static final int AQ_TEXTRAW_SMALL_LARGE_VALUE_SET = 727;

  public static final int AQ_NAMEVAL_NO_NAME = 728;

  public static final int AQ_NAMEVAL_NO_VALUETYPE = 729;

  public static final int AQ_NAMEVAL_INVALID_VALUETYPE = 730;

  public static final int CREATE_QMGR_FAILED = 800;

  public static final int DISCONNECT_QMGR_FAILED = 801;

  public static final int CHANNEL_NOT_SET = 802;

  public static final int MQ_PERSISTENCE = 803;

  public static final int UNSUPPORTED_CHAR_SET = 804;

  /**
   * 805 is the highest value. A new code needs a value that no constant here uses, because getMsg
   * receives only the int and cannot tell two constants with the same value apart.
   */
  public static final int MQ_ENQUEUE_ERR = 805;
}
