/* Stand-in for the MQ client's MQQueueManager class: one connection to a queue manager, its unit
 * of work and queue access. No queue manager is reachable yet, so every call that needs one fails
 * with reason 2059 (project stub, not the vendor's code). */
package com.ibm.mq;

import java.util.Hashtable;

public class MQQueueManager
{
  // Open option bits, as the driver sets them.
  static final int OPEN_INPUT_SHARED = 0x2;
  static final int OPEN_BROWSE = 0x8;
  static final int OPEN_OUTPUT = 0x10;
  static final int OPEN_INQUIRE = 0x20;

  String name;
  /** Per-connection settings; MQEnvironment supplies the ones missing here. */
  Hashtable properties;
  boolean connected = false;

  public MQQueueManager(String queueManagerName, Hashtable properties) throws MQException
  {
    this.name = queueManagerName;
    this.properties = properties;
    throw unavailable();
  }

  public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName,
                             String dynamicQueueName, String alternateUserId) throws MQException
  {
    throw unavailable();
  }

  /** Makes this connection's syncpoint puts and gets final. */
  public void commit() throws MQException
  {
    throw unavailable();
  }

  /** Undoes this connection's syncpoint puts and gets. */
  public void backout() throws MQException
  {
    throw unavailable();
  }

  public void disconnect() throws MQException
  {
    connected = false;
  }

  public boolean isConnected()
  {
    return connected;
  }

  /** The failure of any call that needs the queue manager. */
  MQException unavailable()
  {
    return new MQException(MQException.CC_FAILED, MQException.RC_Q_MGR_NOT_AVAILABLE);
  }
}
