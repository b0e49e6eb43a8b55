/*
 * Passes an error code, reason and optional cause to MGWException.
 */
package oracle.mgw.common;

public class LogException extends MGWException
{

public LogException(int code, String reason)
{
   super(code, reason);
}

public LogException(int code, String reason, Throwable ex)
{
   super(code, reason, ex);
}

}
