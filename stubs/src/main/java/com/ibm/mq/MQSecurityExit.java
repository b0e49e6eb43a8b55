/* Stand-in for the MQ client's MQSecurityExit interface: the type a configured security exit class must
 * have; no channel exists to call it (project stub, not the vendor's code). */
package com.ibm.mq;

public interface MQSecurityExit
{
}
