/*
 * A message ID, readable as raw bytes or as a string.
 */
package oracle.mgw.common;

public interface MessageID
{
  byte[] getIDAsBytes();

  String getIDAsString();
}
