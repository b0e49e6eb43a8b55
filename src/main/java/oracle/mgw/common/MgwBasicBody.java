/*
 * A message body that holds raw bytes, text, or both. A flag word records which setters have been
 * called, and reset clears both values and the flag.
 */
package oracle.mgw.common;

public class MgwBasicBody implements MsgBody
{


public MgwBasicBody()
{
}


public MgwBasicBody(byte[] rawValue)
{
    setRawValue(rawValue);
}

public MgwBasicBody(String textValue)
{
    setTextValue(textValue);
}
  
public MgwBasicBody(byte[] rawValue, String textValue)
{
    setRawValue(rawValue);
    setTextValue(textValue);
}


public void reset()
{
  m_rawValue = null;
  m_textValue = null;
  m_bodyType = 0;
}


public String getTextValue()
{
  return m_textValue;
}


public void setTextValue(String textValue)
{
  m_textValue = textValue;
  // The flag stays set even when textValue is null, so hasTextValue means text was set, not that
  // it is non-null. Only reset clears the flag.
  m_bodyType |= TEXT_VALUE;
}


public byte[] getRawValue()
{
  return m_rawValue;
}


public void setRawValue(byte[] rawValue)
{
  m_rawValue = rawValue;
  m_bodyType |= RAW_VALUE;
}


public int size()
{			// returns the total body size
    int totalSize = 0;

    if  (m_rawValue != null) totalSize += m_rawValue.length;
    // Adds the byte count to the char count. For example, 10 bytes plus the text "abc" gives 13.
    if  (m_textValue != null) totalSize += m_textValue.length();

    return totalSize;
}

public boolean hasTextValue()
{
	return (m_bodyType & TEXT_VALUE) != 0;
}

public boolean hasRawValue()
{
	return (m_bodyType & RAW_VALUE) != 0;
}


private byte[] m_rawValue;
private String m_textValue;

private int m_bodyType = 0;
private final static int TEXT_VALUE = 0x01;
private final static int RAW_VALUE = 0x02;

}
