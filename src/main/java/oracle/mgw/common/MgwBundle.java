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
        // Returns the shared static array itself, not a copy, so every instance of this bundle
        // hands out the same entries.
        return contents;
    }

    static final Object[][] contents =
    {
        // Informational
        { Integer.toString(1), "Agent is initializing..." },
        { Integer.toString(2), "Agent is up and running."},
        { Integer.toString(3), "Agent is shutdown." },
        { Integer.toString(4), "Link {0} has been created." },
        { Integer.toString(5), "Link {0} has been removed." },
        { Integer.toString(6), "Link {0} has been altered." },
        { Integer.toString(7), "Queue {0} has been registered." },
        { Integer.toString(8), "Queue {0} has been unregistered." },
        { Integer.toString(9), "Propagation Schedule {0} has been added." },
        { Integer.toString(10), "Propagation Schedule {0} has been removed." },
        { Integer.toString(11), "Propagation Schedule {0} has been enabled." },
        { Integer.toString(12), "Propagation Schedule {0} has been disabled." },
        { Integer.toString(13), "MGW subscriber {0} has been created." },
        { Integer.toString(14), "MGW subscriber {0} has been removed." },
        { Integer.toString(15), "MGW subscriber {0} has been altered." },
        { Integer.toString(16), "MGW subscriber {0} has been reset." },
        { Integer.toString(17), "MGW subscriber {0} is in delete pending state." },
        { Integer.toString(18), "MGW subscriber {0} has been activated." },
        { Integer.toString(19), "MGW subscriber {0} has been deactivated." },
        { Integer.toString(20), "Agent logging level is set to {0}." },

        { Integer.toString(31),    "Creating {0} messaging link:" },
        { Integer.toString(32),    "Altering {0} messaging link:" },
        { Integer.toString(34),
                         "  link          : {0}\n" +
                         "  queue manager : {1}\n" +
                         "  channel       : {2}\n" +
                         "  host          : {3}\n" +
                         "  port          : {4}\n" +
                         "  user          : {5}\n" +
                         "  connections   : {6}\n" +
                         "  inbound logQ  : {7}\n" +
                         "  outbound logQ : {8}" },
        { Integer.toString(33),
                         "  link          : {0}\n" +
                         "  database      : {1}\n" +
                         "  user          : {2}\n" +
                         "  connections   : {3}\n" +
                         "  inbound logQ  : {4}\n" +
                         "  outbound logQ : {5}" },

        { Integer.toString(41), "Added subscriber {0}; queue {1}, link {2}" },
        { Integer.toString(42), "Using existing subscriber {0}; queue {1}, link {2}" },
        { Integer.toString(43), "Removed subscriber {0}; queue {1}, link {2}" },
        { Integer.toString(44), "Subscriber {0} does not exist; queue {1}, link {2}" },
        { Integer.toString(45), "Altered filter for subscriber {0}; queue {1}, link {2}" },
        // Common problems

        { Integer.toString(200), "{0}" },
        { Integer.toString(201), "Internal error: {0}" },
        { Integer.toString(203), "{0} is null" },
        { Integer.toString(205), "Error instantiating class, {0}" },
        { Integer.toString(204), "The class, {0}, is not of expected type, {1}" },
        { Integer.toString(211), "{0} based topics are not supported." },
        { Integer.toString(212), "The queue, {0}, already exists." },
        { Integer.toString(213), "The queue, {0}, is unavailable." },
        { Integer.toString(214), "Error writing to log queue" },
        { Integer.toString(215), "Commit of transaction failed" },
        { Integer.toString(216), "Rollback of transaction failed" },
        { Integer.toString(217), "The session has been closed" },
        { Integer.toString(218), "Link, {0}, is in an invalid state" },

        // Queue Access related
        { Integer.toString(221), "Failure to access {0} queue: {1}" },
        { Integer.toString(222), "Failure to close {0} queue: {1}" },
        { Integer.toString(223), "Failure to send to queue {0}" },
        { Integer.toString(224), "Failure to receive from queue {0}" },
        { Integer.toString(225), "Failure to read message on {0} queue: {1}" },
        { Integer.toString(226), "Failure to write message to {0} queue: {1}" },
        { Integer.toString(227), "Message type, {0}, is not supported by {1} driver" },
        { Integer.toString(228), "Failure to obtain message count on queue: {0}" },

        // MESSAGE converter related
        { Integer.toString(233), "MGW_BASIC_MSG_T with both text and raw data is not supported by {0} driver" },

        // Driver related errors
        { Integer.toString(235), "Invalid subscriber {0}, for queue {1}" },
        { Integer.toString(236), "Failed to create subscriber {0}, for queue {1}" },
        { Integer.toString(237), "Failed to remove subscriber {0}, for queue {1}" },
        { Integer.toString(238), "Failed to alter rule for subscriber {0}, queue {1}\nrule: {2}" },

        // JMS driver related
        { Integer.toString(241), "Failed to connect to database. SQL error: {0}, connect string: {1}" },
        { Integer.toString(242), "Error trying to close database connection; SQL error: {0}" },
        { Integer.toString(243), "SQL error: {0}" },

        // Propagation Agent InternalErrors
        { Integer.toString(400), "Agent internal error: {0}" },
        { Integer.toString(401), "Unexpected request sequent number." },
        { Integer.toString(402), "Duplicated request sequent number." },
        { Integer.toString(403), "non-existing request sequent number." },
        { Integer.toString(404), "More than one receiving log records for subscriber {0}." },
        { Integer.toString(405), "Invalid scheduled action: {0}" },
        { Integer.toString(406), "Duplicated subsciber name: {0}" },
        { Integer.toString(407), "Cannot activate delete-pending subscriber {0}" },
        { Integer.toString(408), "Failed to create native subscription for {0}" },
        { Integer.toString(409), "Failed to remove native subscription for {0}" },
        { Integer.toString(410), "Errors occured during processing of subscriber {0} " },
        { Integer.toString(411), "Failed to activate subscriber {0}" },
        { Integer.toString(412), "Failed to cleanup subscriber {0}" },
        { Integer.toString(413), "Duplicated propagation schedule {0}" },
        { Integer.toString(414), "There are {0} uncommitted requests for subscriber {1}" },
        { Integer.toString(415), "Missing messages from source queue of subscriber {0}" },
        { Integer.toString(416), "Missing log records in receiving log queue for subscriber {0}" },
        { Integer.toString(417), "Missing log records in sending log queue for subscriber {0}" },
        { Integer.toString(418), "Failed to construct receiving log record." },
        { Integer.toString(419), "Failed to construct sending log record." },
        { Integer.toString(420), "Bad log record." },
        { Integer.toString(421), "Unable to get connections to recover subscriber {0}" },
        { Integer.toString(422), "Errors occured during recovering subscriber {0}" },
        { Integer.toString(423), "Link {0} used by queue {1} does not exist." },
        { Integer.toString(424), "Queue {0} does not exist." },
        { Integer.toString(425), "Subscriber {0} does not exist." },
        { Integer.toString(426), "Propagation schedule {0} does not exist." },
        { Integer.toString(427), "Errors occured during polling source queue for {0}" },
        { Integer.toString(428), "Errors occured during rollback transaction {0}" },
        { Integer.toString(429), "Failed to cleanup log records of subscriber {0}" },
        { Integer.toString(430), "Failed to update database information for subscriber {0}" },
        { Integer.toString(431), "No propagation exception queue for {0}" },
        { Integer.toString(432), "No inbound log queue defined for link {0}" },
        { Integer.toString(433), "No outbound log queue defined for link {0}" },
        { Integer.toString(434), "Bad native queue {0}" },
        { Integer.toString(435), "Initialization failures for {0}" },
        { Integer.toString(436), "LOW MEMORY WARNING: total_mem = {0}, free_mem = {1}" },

        // AgentAdminInfterface related
        { Integer.toString(600), "Failed to read configuration information from database" },
        { Integer.toString(601),    "Unable to update subscriber, {0}, information/statistics" },
        { Integer.toString(602),    "Unable to update Agent state" },
        { Integer.toString(603), "Unable to delete subscriber, {0}" },
        { Integer.toString(604),   "Unable to obtain database administration lock" },
        { Integer.toString(605), "Problem while attempting to release database administration lock" },
        { Integer.toString(606), "Queue, {0}, is not an object type" },
        { Integer.toString(607),   "Problem decrypting string" },

        // AQ Driver related
        { Integer.toString(701),            "Failed to retrieve information for AQ queue {0}" },
        { Integer.toString(702),      "Failed to retrieve information for AQ queue table {0}" },
        { Integer.toString(703),        "Failed to retrieve information for transformation {0}" },
        { Integer.toString(705),        "Dequeue failed for {0}; SQL error: {1}" },
        { Integer.toString(706),        "Enqueue failed for {0}; SQL error: {1}" },
        { Integer.toString(707),   "Operation not supported for AQ single consumer queue: {0}" },
        { Integer.toString(708),   "Operation not supported for AQ multiple consumer queue: {0}" },
        { Integer.toString(719),       "No message recipients for AQ multiple consumer queue: {0}" },
        { Integer.toString(720),   "AQ payload type {0} not supported; queue: {1}" },
        { Integer.toString(721), "Tranformation type {0} not supported; queue: {1}, transform: {2}" },
        { Integer.toString(722),      "Message transformation failed; queue: {0}, transform: {1}" },
        { Integer.toString(723),    "Message conversion failed: {0}" },
        { Integer.toString(724), "Message conversion not supported; to AQ payload type: {0}, from type: {1}"},
        { Integer.toString(725),   "Text message not supported for RAW payload" },
        { Integer.toString(726),      "Message size {0} too large for RAW payload; maximum size is {1}" },
        { Integer.toString(727),        "Both a small and large value set for {0}; only one value is allowed" },
        { Integer.toString(728),     "Name not specified for {0}" },
        { Integer.toString(729),     "Value type not specified for {0}" },
        { Integer.toString(730),     "Invalid value type {0} for {1}" },

        // MQSeries Driver related
        { Integer.toString(800),         "MQSeries queue manager, {0}, creation failed" },
        { Integer.toString(801),           "MQSeries queue manager, {0}, disconnect failed" },
        { Integer.toString(802), "MQSeries channel must be set for a client connection" },
        { Integer.toString(803), "MQSeries MQMessage.persistence must be one of MQC.MQPER_PERSISTENT, MQC.MQPER_NOT_PERSISTENT, MQC.MQPER_PERSISTENCE_AS_Q_DEF" },
        { Integer.toString(804), "The character set, {0}, is unsupported on this system.  MQSeries correlationIds will not be preserved"},
        { Integer.toString(231), "{0} driver: {1} exceeds maximum supported length, {2}"},
        { Integer.toString(232), "Format error in foreign message -- driver, {0}"},
        { Integer.toString(805), "MQSeries Message error while enqueueing to queue: {0}" },

    };
}
