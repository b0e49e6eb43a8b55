/* Stand-in for the MQ client's MQQueue class: a queue opened through one queue manager
 * connection. No queue manager is reachable yet, so get, put and getCurrentDepth fail with
 * reason 2059 (project stub, not the vendor's code). */
package com.ibm.mq;

public class MQQueue
{
  MQQueueManager qmgr;
  String name;
  int openOptions;
  boolean open;

  MQQueue(MQQueueManager qmgr, String name, int openOptions)
  {
    this.qmgr = qmgr;
    this.name = name;
    this.openOptions = openOptions;
    this.open = true;
  }

  /** Fills msg from the next matching message, as the options say. */
  public void get(MQMessage msg, MQGetMessageOptions gmo) throws MQException
  {
    throw qmgr.unavailable();
  }

  /** Puts msg and writes its new message id back into msg.messageId. */
  public void put(MQMessage msg, MQPutMessageOptions pmo) throws MQException
  {
    throw qmgr.unavailable();
  }

  public int getCurrentDepth() throws MQException
  {
    throw qmgr.unavailable();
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
