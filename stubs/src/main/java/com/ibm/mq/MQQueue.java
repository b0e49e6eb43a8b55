/* Stand-in for the MQ client's MQQueue class: a queue opened through one queue manager
 * connection, whose messages are rows of mq.messages (see MQQueueManager) (project stub, not the
 * vendor's code). */
package com.ibm.mq;

public class MQQueue
{
  MQQueueManager qmgr;
  String name;
  int openOptions;
  boolean open;
  /** seq of the message last browsed; 0 before the first. */
  long browseCursor = 0;

  MQQueue(MQQueueManager qmgr, String name, int openOptions)
  {
    this.qmgr = qmgr;
    this.name = name;
    this.openOptions = openOptions;
    this.open = true;
  }

  /**
   * Fills msg from the next matching message, as the options say. With WAIT it tries again until
   * waitInterval milliseconds (-1: no end) have passed; then, or at once without WAIT, reason 2033.
   */
  public void get(MQMessage msg, MQGetMessageOptions gmo) throws MQException
  {
    long end = System.currentTimeMillis() + gmo.waitInterval;
    boolean wait = (gmo.options & MQGetMessageOptions.WAIT) != 0;
    while (!qmgr.get(this, msg, gmo.options))
    {
      long left = end - System.currentTimeMillis();
      if (!wait || (gmo.waitInterval >= 0 && left <= 0))
        throw new MQException(MQException.CC_FAILED, MQException.RC_NO_MSG_AVAILABLE);
      try
      {
        Thread.sleep(gmo.waitInterval >= 0 ? Math.min(left, 100) : 100);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
        throw new MQException(MQException.CC_FAILED, MQException.RC_NO_MSG_AVAILABLE);
      }
    }
  }

  /** Puts msg and writes its new message id back into msg.messageId. */
  public void put(MQMessage msg, MQPutMessageOptions pmo) throws MQException
  {
    qmgr.put(this, msg, pmo.options);
  }

  public int getCurrentDepth() throws MQException
  {
    return qmgr.depth(this);
  }

  public void close() throws MQException
  {
    open = false;
  }

  public String toString()
  {
    return "MQQueue(" + name + ")";
  }
}
