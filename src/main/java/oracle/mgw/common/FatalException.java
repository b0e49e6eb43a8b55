/*
 * Passes an error code, reason and optional cause to MGWException unchanged.
 */
package oracle.mgw.common;

public class FatalException extends MGWException
{

public FatalException(int code, String reason)
{
   super(code, reason);
}

public FatalException(int code, String reason, Throwable ex)
{
   super(code, reason, ex);
}

}
