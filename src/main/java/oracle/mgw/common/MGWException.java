/*
 * Adds a numeric error code to LinkedException and prefixes it to the message. For example, code 5
 * with reason "x" gives "[5]  x", while getReason still returns the bare "x".
 */
package oracle.mgw.common;

public class MGWException extends LinkedException
{


public MGWException(int code, String reason)
{
   super(reason);
   m_code = code;
   m_reason = reason;
}


public MGWException(int code, String reason, Throwable ex)
{
   super(reason, ex);
   m_code = code;
   m_reason = reason;
}

public int getCode()
{
   return m_code;
}

public String getReason()
{
   return m_reason;
}

public String getMessage()
{
   return "[" + m_code + "]  " + super.getMessage();
}

protected int m_code;
protected String m_reason;

}
