package oracle.mgw.common;

/**
 * Raised for one message that can't be handled; msgid names that message.
 */
public class MessageException extends MGWException
{

public MessageException(MessageID mid, int code, String reason, Throwable ex)
{
   super(code, reason, ex);
   msgid = mid;
}

public MessageID msgid;

}
