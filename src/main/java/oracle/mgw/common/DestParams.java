package oracle.mgw.common;

import java.util.Hashtable;

/**
 * The <code>DestParams</code> is holder for the configuration parameters of a destination
 * (a foreign queue registered on a link, or a database queue).
 */
public class DestParams
{
  private String m_guid;
  private String m_destID;
  private String m_linkName;
  private String m_nativeName;
  /** Null when no domain was given; the link then decides. */
  private Boolean m_isTopic;
  private Hashtable m_options;

  public DestParams(String guid, String destID, String linkName, String nativeName, Boolean isTopic, Hashtable options)
  {
    m_guid = guid;
    m_destID = destID;
    m_linkName = linkName;
    m_nativeName = nativeName;
    m_isTopic = isTopic;
    m_options = options;
  }

  public String getGuid() { return m_guid; }
  public String getDestID() { return m_destID; }
  public String getLinkName() { return m_linkName; }
  public String getNativeName() { return m_nativeName; }
  public Boolean isTopic() { return m_isTopic; }
  public Hashtable getOptions() { return m_options; }
}
