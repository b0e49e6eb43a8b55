/*
 * Maps message-code numbers to the message patterns that the gateway logs and reports, using the
 * standard ResourceBundle lookup. Each key is the decimal string of a MsgCodes constant, so a
 * caller looks up Integer.toString(code) and not the int itself. Each value is a pattern whose
 * {0}, {1} and later placeholders are filled by argument position when the message is formatted.
 * MgwLog passes this class's fully qualified name to its base class as the bundle to use, so
 * renaming or moving the class means changing that string too.
 */
package oracle.mgw.common;

import java.util.ListResourceBundle;

// Resource bundle for message numbers
public class MgwBundle extends ListResourceBundle
{
    /**
     * Returns the contents of the ResourceBundle as an array of Object
     * arrays, one per entry.  Each Object array contains the
     * key as a String and the value as an Object.
     *
     * @return an array of Object arrays representing the ResourceBundle
     */
    public Object[][] getContents()
    {
        // Returns the single static table itself rather than a copy; every instance shares it, so
        // callers must treat the array as read-only. ListResourceBundle reads these rows to build
        // its key lookup, so a row appears in lookups only if it is in this array.
        return contents;
    }

    /**
     * Each row is a two-element {key, pattern} pair, and the keys must be unique: if two MsgCodes
     * constants held the same number, their rows would share a key and only one pattern could be
     * found. Placeholder numbers fix the order of arguments. For example, MQLINK_INFO needs nine
     * arguments, {0} to {8}, in the order link, queue manager, channel, host, port, user,
     * connections, inbound log queue and outbound log queue, and its embedded newlines make the
     * text span nine lines. GENERIC passes its single argument through unchanged.
     */
    static final Object[][] contents =
    {
        // Informational
        { Integer.toString(MsgCodes.AGENT_INITIATING), "Agent is initializing..." },
        { Integer.toString(MsgCodes.AGENT_RUNNING), "Agent is up and running."},
        { Integer.toString(MsgCodes.AGENT_SHUTDOWN), "Agent is shutdown." },
        { Integer.toString(MsgCodes.LINK_ADDED), "Link {0} has been created." },
        { Integer.toString(MsgCodes.LINK_DELETED), "Link {0} has been removed." },
        { Integer.toString(MsgCodes.LINK_ALTERED), "Link {0} has been altered." },
        { Integer.toString(MsgCodes.QUEUE_REGISTERED), "Queue {0} has been registered." },
        { Integer.toString(MsgCodes.QUEUE_UNREGISTERED), "Queue {0} has been unregistered." },
        { Integer.toString(MsgCodes.SCHEDULE_ADDED), "Propagation Schedule {0} has been added." },
        { Integer.toString(MsgCodes.SCHEDULE_DELETED), "Propagation Schedule {0} has been removed." },
        { Integer.toString(MsgCodes.SCHEDULE_ENABLED), "Propagation Schedule {0} has been enabled." },
        { Integer.toString(MsgCodes.SCHEDULE_DISABLED), "Propagation Schedule {0} has been disabled." },
        { Integer.toString(MsgCodes.SUBSCRIBER_ADDED), "MGW subscriber {0} has been created." },
        { Integer.toString(MsgCodes.SUBSCRIBER_DELETED), "MGW subscriber {0} has been removed." },
        { Integer.toString(MsgCodes.SUBSCRIBER_ALTERED), "MGW subscriber {0} has been altered." },
        { Integer.toString(MsgCodes.SUBSCRIBER_RESET), "MGW subscriber {0} has been reset." },
        { Integer.toString(MsgCodes.SUBSCRIBER_PENDING), "MGW subscriber {0} is in delete pending state." },
        { Integer.toString(MsgCodes.SUB_ACTIVATED), "MGW subscriber {0} has been activated." },
        { Integer.toString(MsgCodes.SUB_DEACTIVATED), "MGW subscriber {0} has been deactivated." },
        { Integer.toString(MsgCodes.LOG_LEVEL_SET), "Agent logging level is set to {0}." },

        { Integer.toString(MsgCodes.CREATING_LINK),    "Creating {0} messaging link:" },
        { Integer.toString(MsgCodes.ALTERING_LINK),    "Altering {0} messaging link:" },
        { Integer.toString(MsgCodes.MQLINK_INFO),
                         "  link          : {0}\n" +
                         "  queue manager : {1}\n" +
                         "  channel       : {2}\n" +
                         "  host          : {3}\n" +
                         "  port          : {4}\n" +
                         "  user          : {5}\n" +
                         "  connections   : {6}\n" +
                         "  inbound logQ  : {7}\n" +
                         "  outbound logQ : {8}" },
        { Integer.toString(MsgCodes.AQLINK_INFO),
                         "  link          : {0}\n" +
                         "  database      : {1}\n" +
                         "  user          : {2}\n" +
                         "  connections   : {3}\n" +
                         "  inbound logQ  : {4}\n" +
                         "  outbound logQ : {5}" },

        { Integer.toString(MsgCodes.LINK_SUBS_ADDED), "Added subscriber {0}; queue {1}, link {2}" },
        { Integer.toString(MsgCodes.LINK_SUBS_USE_EXISTING), "Using existing subscriber {0}; queue {1}, link {2}" },
        { Integer.toString(MsgCodes.LINK_SUBS_REMOVED), "Removed subscriber {0}; queue {1}, link {2}" },
        { Integer.toString(MsgCodes.LINK_SUBS_NOT_EXIST), "Subscriber {0} does not exist; queue {1}, link {2}" },
        { Integer.toString(MsgCodes.LINK_SUBS_ALTERED_RULE), "Altered filter for subscriber {0}; queue {1}, link {2}" },
        // Common problems

        { Integer.toString(MsgCodes.GENERIC), "{0}" },
        { Integer.toString(MsgCodes.GENERIC_INTERNAL), "Internal error: {0}" },
        { Integer.toString(MsgCodes.IS_NULL), "{0} is null" },
        { Integer.toString(MsgCodes.CLASS_INST_ERR), "Error instantiating class, {0}" },
        { Integer.toString(MsgCodes.UNEXPECTED_CLASS), "The class, {0}, is not of expected type, {1}" },
        { Integer.toString(MsgCodes.TOPICS_NOT_SUPPORTED), "{0} based topics are not supported." },
        { Integer.toString(MsgCodes.DESTINATION_EXISTS), "The queue, {0}, already exists." },
        { Integer.toString(MsgCodes.DEST_UNAVAILABLE), "The queue, {0}, is unavailable." },
        { Integer.toString(MsgCodes.LOG_QUEUE_WRITE), "Error writing to log queue" },
        { Integer.toString(MsgCodes.COMMIT_ERROR), "Commit of transaction failed" },
        { Integer.toString(MsgCodes.ROLLBACK_ERROR), "Rollback of transaction failed" },
        { Integer.toString(MsgCodes.SESSION_CLOSED), "The session has been closed" },
        { Integer.toString(MsgCodes.INVALID_LINK), "Link, {0}, is in an invalid state" },

        // Queue Access related
        { Integer.toString(MsgCodes.QUEUE_ACCESS_ERR), "Failure to access {0} queue: {1}" },
        { Integer.toString(MsgCodes.QUEUE_CLOSE_ERR), "Failure to close {0} queue: {1}" },
        { Integer.toString(MsgCodes.QUEUE_SEND_ERR), "Failure to send to queue {0}" },
        { Integer.toString(MsgCodes.QUEUE_RECV_ERR), "Failure to receive from queue {0}" },
        { Integer.toString(MsgCodes.MSG_READ_ERR), "Failure to read message on {0} queue: {1}" },
        { Integer.toString(MsgCodes.MSG_WRITE_ERR), "Failure to write message to {0} queue: {1}" },
        { Integer.toString(MsgCodes.MSG_TYPE_ERR), "Message type, {0}, is not supported by {1} driver" },
        { Integer.toString(MsgCodes.MSG_COUNT_ERR), "Failure to obtain message count on queue: {0}" },

        // MESSAGE converter related
        { Integer.toString(MsgCodes.BASIC_MSG_TEXT_RAW_ERR), "MGW_BASIC_MSG_T with both text and raw data is not supported by {0} driver" },

        // Driver related errors
        { Integer.toString(MsgCodes.INVALID_SUBSCRIBER), "Invalid subscriber {0}, for queue {1}" },
        { Integer.toString(MsgCodes.CREATE_SUBSCRIBER_ERR), "Failed to create subscriber {0}, for queue {1}" },
        { Integer.toString(MsgCodes.REMOVE_SUBSCRIBER_ERR), "Failed to remove subscriber {0}, for queue {1}" },
        { Integer.toString(MsgCodes.ALTER_SUBSCRIBER_RULE_ERR), "Failed to alter rule for subscriber {0}, queue {1}\nrule: {2}" },

        // JMS driver related
        { Integer.toString(MsgCodes.DBCONN_ERR), "Failed to connect to database. SQL error: {0}, connect string: {1}" },
        { Integer.toString(MsgCodes.DBCONN_CLOSE_ERR), "Error trying to close database connection; SQL error: {0}" },
        { Integer.toString(MsgCodes.SQL_ERR), "SQL error: {0}" },

        // Propagation Agent InternalErrors
        { Integer.toString(MsgCodes.ENGINE_INTERNAL_ERR), "Agent internal error: {0}" },
        { Integer.toString(MsgCodes.UNEXPECTED_SEQNO), "Unexpected request sequent number." },
        { Integer.toString(MsgCodes.DUPLICATED_SEQNO), "Duplicated request sequent number." },
        { Integer.toString(MsgCodes.NONEXISTING_SEQNO), "non-existing request sequent number." },
        { Integer.toString(MsgCodes.TOO_MANY_RECV_LOGS), "More than one receiving log records for subscriber {0}." },
        { Integer.toString(MsgCodes.INVALID_SCH_ACTION), "Invalid scheduled action: {0}" },
        { Integer.toString(MsgCodes.DUP_SUBSCRIBER_NAME), "Duplicated subsciber name: {0}" },
        { Integer.toString(MsgCodes.ACTIVATE_DELETED_SUB), "Cannot activate delete-pending subscriber {0}" },
        { Integer.toString(MsgCodes.SUBSCRIBING_ERR), "Failed to create native subscription for {0}" },
        { Integer.toString(MsgCodes.UNSUBSCRIBING_ERR), "Failed to remove native subscription for {0}" },
        { Integer.toString(MsgCodes.SUB_PROCESSING_ERR), "Errors occured during processing of subscriber {0} " },
        { Integer.toString(MsgCodes.SUB_ACTIVATING_ERR), "Failed to activate subscriber {0}" },
        { Integer.toString(MsgCodes.SUB_CLOSING_ERR), "Failed to cleanup subscriber {0}" },
        { Integer.toString(MsgCodes.DUP_SCHEDULE), "Duplicated propagation schedule {0}" },
        { Integer.toString(MsgCodes.PENDING_MESSAGES), "There are {0} uncommitted requests for subscriber {1}" },
        { Integer.toString(MsgCodes.MISSING_MESSAGES), "Missing messages from source queue of subscriber {0}" },
        { Integer.toString(MsgCodes.MISSING_RECV_LOG), "Missing log records in receiving log queue for subscriber {0}" },
        { Integer.toString(MsgCodes.MISSING_SEND_LOG), "Missing log records in sending log queue for subscriber {0}" },
        { Integer.toString(MsgCodes.BAD_RECV_LOG), "Failed to construct receiving log record." },
        { Integer.toString(MsgCodes.BAD_SEND_LOG), "Failed to construct sending log record." },
        { Integer.toString(MsgCodes.BAD_LOG_RECORD), "Bad log record." },
        { Integer.toString(MsgCodes.NO_RECOVERY_CONNECTION), "Unable to get connections to recover subscriber {0}" },
        { Integer.toString(MsgCodes.RECOVERY_ERR), "Errors occured during recovering subscriber {0}" },
        { Integer.toString(MsgCodes.NONEXISTING_LINK), "Link {0} used by queue {1} does not exist." },
        { Integer.toString(MsgCodes.NONEXISTING_QUEUE), "Queue {0} does not exist." },
        { Integer.toString(MsgCodes.NONEXISTING_SUB), "Subscriber {0} does not exist." },
        { Integer.toString(MsgCodes.NONEXISTING_SCH), "Propagation schedule {0} does not exist." },
        { Integer.toString(MsgCodes.POLLING_ERR), "Errors occured during polling source queue for {0}" },
        { Integer.toString(MsgCodes.ROLLBACK_ERR), "Errors occured during rollback transaction {0}" },
        { Integer.toString(MsgCodes.SUB_CLEANING_ERR), "Failed to cleanup log records of subscriber {0}" },
        { Integer.toString(MsgCodes.DB_UPDATE_ERR), "Failed to update database information for subscriber {0}" },
        { Integer.toString(MsgCodes.NO_EXCEPTION_QUEUE), "No propagation exception queue for {0}" },
        { Integer.toString(MsgCodes.NO_INBOUND_LOG_QUEUE), "No inbound log queue defined for link {0}" },
        { Integer.toString(MsgCodes.NO_OUTBOUND_LOG_QUEUE), "No outbound log queue defined for link {0}" },
        { Integer.toString(MsgCodes.BAD_NATIVE_QUEUE), "Bad native queue {0}" },
        { Integer.toString(MsgCodes.JOB_INIT_ERR), "Initialization failures for {0}" },
        { Integer.toString(MsgCodes.LOW_MEMORY), "LOW MEMORY WARNING: total_mem = {0}, free_mem = {1}" },

        // AgentAdminInfterface related
        { Integer.toString(MsgCodes.DBCONFIG_ERR), "Failed to read configuration information from database" },
        { Integer.toString(MsgCodes.DBSUB_UPDATE_ERR),    "Unable to update subscriber, {0}, information/statistics" },
        { Integer.toString(MsgCodes.DBAGENT_UPDATE_ERR),    "Unable to update Agent state" },
        { Integer.toString(MsgCodes.DBSUB_DELETE_ERR), "Unable to delete subscriber, {0}" },
        { Integer.toString(MsgCodes.DBLOCK_GET_ERR),   "Unable to obtain database administration lock" },
        { Integer.toString(MsgCodes.DBLOCK_REL_ERR), "Problem while attempting to release database administration lock" },
        { Integer.toString(MsgCodes.QUEUE_NOT_OBJECT), "Queue, {0}, is not an object type" },
        { Integer.toString(MsgCodes.DECRYPT_ERR),   "Problem decrypting string" },

        // AQ Driver related
        { Integer.toString(MsgCodes.AQ_QUEUE_INFO_ERR),            "Failed to retrieve information for AQ queue {0}" },
        { Integer.toString(MsgCodes.AQ_QTABLE_INFO_ERR),      "Failed to retrieve information for AQ queue table {0}" },
        { Integer.toString(MsgCodes.AQ_TRANSFORM_INFO_ERR),        "Failed to retrieve information for transformation {0}" },
        { Integer.toString(MsgCodes.AQ_DEQUEUE_SQL_ERR),        "Dequeue failed for {0}; SQL error: {1}" },
        { Integer.toString(MsgCodes.AQ_ENQUEUE_SQL_ERR),        "Enqueue failed for {0}; SQL error: {1}" },
        { Integer.toString(MsgCodes.AQ_NOT_SUPPORTED_SCQ),   "Operation not supported for AQ single consumer queue: {0}" },
        { Integer.toString(MsgCodes.AQ_NOT_SUPPORTED_MCQ),   "Operation not supported for AQ multiple consumer queue: {0}" },
        { Integer.toString(MsgCodes.AQ_NO_MCQ_RECIPIENTS),       "No message recipients for AQ multiple consumer queue: {0}" },
        { Integer.toString(MsgCodes.AQ_PAYLOAD_TYPE_NOT_SUPPORTED),   "AQ payload type {0} not supported; queue: {1}" },
        { Integer.toString(MsgCodes.AQ_TRANSFORM_ADT_NOT_SUPPORTED), "Tranformation type {0} not supported; queue: {1}, transform: {2}" },
        { Integer.toString(MsgCodes.AQ_TRANSFORM_ERR),      "Message transformation failed; queue: {0}, transform: {1}" },
        { Integer.toString(MsgCodes.AQ_GENERIC_CONVERSION_ERR),    "Message conversion failed: {0}" },
        { Integer.toString(MsgCodes.AQ_MSGBODY_NOT_SUPPORTED), "Message conversion not supported; to AQ payload type: {0}, from type: {1}"},
        { Integer.toString(MsgCodes.AQ_RAW_NO_TEXT),   "Text message not supported for RAW payload" },
        { Integer.toString(MsgCodes.AQ_RAW_MESSAGE_TOO_BIG),      "Message size {0} too large for RAW payload; maximum size is {1}" },
        { Integer.toString(MsgCodes.AQ_TEXTRAW_SMALL_LARGE_VALUE_SET),        "Both a small and large value set for {0}; only one value is allowed" },
        { Integer.toString(MsgCodes.AQ_NAMEVAL_NO_NAME),     "Name not specified for {0}" },
        { Integer.toString(MsgCodes.AQ_NAMEVAL_NO_VALUETYPE),     "Value type not specified for {0}" },
        { Integer.toString(MsgCodes.AQ_NAMEVAL_INVALID_VALUETYPE),     "Invalid value type {0} for {1}" },

        // MQSeries Driver related
        { Integer.toString(MsgCodes.CREATE_QMGR_FAILED),         "MQSeries queue manager, {0}, creation failed" },
        { Integer.toString(MsgCodes.DISCONNECT_QMGR_FAILED),           "MQSeries queue manager, {0}, disconnect failed" },
        { Integer.toString(MsgCodes.CHANNEL_NOT_SET), "MQSeries channel must be set for a client connection" },
        { Integer.toString(MsgCodes.MQ_PERSISTENCE), "MQSeries MQMessage.persistence must be one of MQC.MQPER_PERSISTENT, MQC.MQPER_NOT_PERSISTENT, MQC.MQPER_PERSISTENCE_AS_Q_DEF" },
        { Integer.toString(MsgCodes.UNSUPPORTED_CHAR_SET), "The character set, {0}, is unsupported on this system.  MQSeries correlationIds will not be preserved"},
        { Integer.toString(MsgCodes.ATTR_SIZE_ERR), "{0} driver: {1} exceeds maximum supported length, {2}"},
        { Integer.toString(MsgCodes.NATIVE_MSG_ERR), "Format error in foreign message -- driver, {0}"},
        { Integer.toString(MsgCodes.MQ_ENQUEUE_ERR), "MQSeries Message error while enqueueing to queue: {0}" },

    };
}
