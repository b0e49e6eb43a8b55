/* Stand-in for the MQ client's MQEnvironment class: process-wide connection settings used when a
 * queue manager connection's own property table lacks them (project stub, not the vendor's code). */
package com.ibm.mq;

import java.util.Hashtable;

public class MQEnvironment
{
  public static Hashtable properties = new Hashtable();
  public static String hostname;
  public static String channel;
  public static int port = 1414;
  public static String userID;
  public static String password;
  public static MQSendExit sendExit;
  public static MQReceiveExit receiveExit;
  public static MQSecurityExit securityExit;
}
