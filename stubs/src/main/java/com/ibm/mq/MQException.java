/* Stand-in for the MQ client's MQException class: the completion and reason codes of a failed MQ
 * call, as the MQ driver reads them (project stub, not the vendor's code). */
package com.ibm.mq;

import java.io.PrintStream;

public class MQException extends Exception
{
  // Completion codes.
  static final int CC_WARNING = 1;
  static final int CC_FAILED = 2;

  // Reason codes the driver tests, and 2085 for a queue that does not exist.
  static final int RC_CONNECTION_BROKEN = 2009;
  static final int RC_NO_MSG_AVAILABLE = 2033;
  static final int RC_Q_MGR_NOT_AVAILABLE = 2059;
  static final int RC_UNKNOWN_OBJECT_NAME = 2085;
  static final int RC_FORMAT_ERROR = 2110;

  /** Where each new MQException writes its text; null (as the driver sets it) writes nothing. */
  public static PrintStream log = System.err;

  public int completionCode;
  public int reasonCode;

  public MQException(int completionCode, int reasonCode)
  {
    super("MQ call failed: completion code " + completionCode + ", reason " + reasonCode);
    this.completionCode = completionCode;
    this.reasonCode = reasonCode;
    PrintStream ps = log;
    if (ps != null)
      ps.println(getMessage());
  }
}
