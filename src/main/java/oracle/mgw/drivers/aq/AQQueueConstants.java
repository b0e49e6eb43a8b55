package oracle.mgw.drivers.aq;

/**
 *  Constants for AQ queue operations.
 *<p>
 *  The AQQueueConstants class provides AQ queue-specific JMS constant values
 *  populated as static variables for convenience.  The basic operational modes
 *  for messaging are also represented.
 */

public class AQQueueConstants
{

// queue payload specification
  public static final int UNKNOWN_PAYLOAD = 0;
  public static final int VARIANT_PAYLOAD = 1;
  public static final int OBJECT_PAYLOAD = 2;
  /**
   * RAW is 3 here, but AQMsgProducer chooses its enqueuer from AQMessageType codes, where RAW is
   * 0. The two code sets are separate.
   */
  public static final int RAW_PAYLOAD = 3;

// record infinite value used for either expiration and delivery
  public static final int INFINITE = -1,
       DONT_CHANGE = -2;

// record type get_queue_info
  public static final int TRANSACTIONAL = 1,
       NONE = 0;

// queue types for get_queue_info
  public static final int UNKNOWN_QUEUE = 0,
       NORMAL_QUEUE = 1,
       EXCEPTION_QUEUE = 2,
       NON_PERSISTENT_QUEUE = 3;

// storage attributes get_queue_info
  public static final int PCTFREE = 6,
       PCTUSED = 7,
       INITRANS = 8,
       MAXTRANS = 9,
       TABLESPACE = 10,
       LOB = 11;

// visibility modes
  public static final int IMMEDIATE = 1,
       ON_COMMIT = 2;

// visibilty
  static final int DEFAULT_VISIBILITY = ON_COMMIT;

// dequeue modes
  public static final int BROWSE = 1,
       LOCKED = 2,
       REMOVE = 3,
       REMOVE_NODATA = 4;
  /**
   * Package-private defaults for the driver. AQMsgProducer sets DEFAULT_VISIBILITY on every
   * enqueue, so enqueues take effect on commit.
   */
  static final int DEFAULT_DEQ_MODE = REMOVE;

// navigation
  public static final int FIRST_MESSAGE = 1,
       NEXT_TRANSACTION = 2,
       NEXT_MESSAGE = 3;
  static final int DEFAULT_NAVIGATION = FIRST_MESSAGE;

// return readiness status
  public static final int READY = 0,
       WAITING = 1,
       PROCESSED = 2,
       EXPIRED = 3;

// when to enqueue message(s)
  public static final int BEFORE = 2,
       TOP = 3;
  
  /**
   * FOREVER, NEVER and INFINITE all share -1, meaning unbounded. A zero wait, delay or attempt
   * count means none.
   */
  public static final int FOREVER = -1,
		  	NO_WAIT = 0;
  static final int DEFAULT_WAIT = NO_WAIT;
    
  public static final int NO_DELAY = 0,
		  	DEFAULT_DELAY = NO_DELAY;
    
  public static final int NEVER = -1,
		  	DEFAULT_EXPIRATION = NEVER;
	
  /**
   * The default priority is MINIMUM, which is 1.
   */
  public static final int MINIMUM = 1,
		  	DEFAULT_PRIORITY = MINIMUM;
  
  public static final int NO_ATTEMPTS = 0,
		  	DEFAULT_ATTEMPTS = NO_ATTEMPTS;
}
