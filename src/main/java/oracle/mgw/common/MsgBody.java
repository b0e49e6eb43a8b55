package oracle.mgw.common;

public interface MsgBody
{
  /** Number of bytes in the body. */
  int size();
}
