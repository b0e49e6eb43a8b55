/* Stand-in for the MQ client's MQPutMessageOptions class: option bits of one put (project stub,
 * not the vendor's code). */
package com.ibm.mq;

public class MQPutMessageOptions
{
  // Option bits, as the driver sets them.
  static final int SYNCPOINT = 0x2;
  static final int NO_SYNCPOINT = 0x4;

  public int options = 0;
}
