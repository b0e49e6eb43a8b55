/* Stand-in for the MQ client's MQGetMessageOptions class: option bits and wait interval of one
 * get (project stub, not the vendor's code). */
package com.ibm.mq;

public class MQGetMessageOptions
{
  // Option bits, as the driver sets them.
  static final int NO_WAIT = 0;
  static final int WAIT = 0x1;
  static final int SYNCPOINT = 0x2;
  static final int NO_SYNCPOINT = 0x4;
  static final int BROWSE_FIRST = 0x10;
  static final int BROWSE_NEXT = 0x20;
  static final int CONVERT = 0x4000;

  public int options = NO_WAIT;
  /** Milliseconds a get with WAIT waits for a message. */
  public int waitInterval = 0;
}
