/*
 * Admin error that carries a message code, a reason and an optional cause.
 */
package oracle.mgw.admin;

import oracle.mgw.common.MGWException;

public class MgwAdminException extends MGWException
{

  MgwAdminException(int code, String reason, Throwable ex)
  {
    super(code, reason, ex);
  }
    
  MgwAdminException(int code, String reason)
  {
    super(code, reason, null);
  }
}
