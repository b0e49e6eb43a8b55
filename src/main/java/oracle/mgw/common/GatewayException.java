/*
 * Passes a code, reason and optional cause to MGWException; MQLink wraps failures in it.
 */
package oracle.mgw.common;

public class GatewayException extends MGWException
{

public GatewayException(int code, String reason)
{
   super(code, reason);
}

public GatewayException(int code, String reason, Throwable ex)
{
   super(code, reason, ex);
}

}
