/* Stand-in for the MQ client's MQSendExit interface: the type a configured send exit class must
 * have; no channel exists to call it (project stub, not the vendor's code). */
package com.ibm.mq;

public interface MQSendExit
{
}
