/*
 * Holds one schedule's identifiers, source and destination queue names, direction and enabled
 * flag, all set by the constructor.
 */
package oracle.mgw.common;

/**
 * The <code>SchParams</code> contains schedule parameters
 *
 */
public class SchParams
{
  private String  m_guid;
  private String  m_schID;
  private String  m_srcQName;
  private String  m_destQName;
  private boolean m_isInbound;
  private boolean m_enabled;

  public SchParams(String guid, String schID, String srcQName, String destQName,
                   boolean isInbound, boolean isEnabled)
  {
    m_guid = guid;
    m_schID = schID;
    m_srcQName = srcQName;
    m_destQName = destQName;
    m_isInbound = isInbound;
    m_enabled = isEnabled;
  }

  public String getGuid()          { return m_guid; }
  public String getScheduleID()    { return m_schID; }
  public String getSrcQueueName()  { return m_srcQName; }
  public String getDestQueueName() { return m_destQName; }
  public boolean isInbound()       { return m_isInbound; }
  public boolean isEnabled()       { return m_enabled; }
  /**
   * m_enabled is the only field that can change after construction, and only to true; no method
   * sets it back to false.
   */
  public void enable()             { m_enabled = true; }
}
