package oracle.mgw.common;

/**
 * The <code>SubParams</code> is holder for the subscription related configuration parameters.
 *
 */
public class SubParams
{
  private String m_guid;
  private String m_subID;
  private String m_srcQName;
  private String m_destQName;
  private String m_selector;
  private String m_transformation;
  private boolean m_isInbound;
  /**
   * This field is returned by getExQueueName, even though the field name ends in ID.
   */
  private String m_exQueueID;
  private boolean m_isValid;

  /**
   * The arguments are stored in parameter order. Passing true for isInbound marks the subscriber as
   * inbound. No field has a setter, so the values are fixed after construction.
   */
  public SubParams(String guid, String sid, String src, String dest, String sel, String tran, boolean isInbound, String exq, boolean isValid)
  {
    m_guid = guid;
    m_subID = sid;
    m_srcQName = src;
    m_destQName = dest;
    m_selector = sel;
    m_transformation = tran;
    m_isInbound = isInbound;
    m_exQueueID = exq;
    m_isValid = isValid;
  }

  public String getGuid() { return m_guid; }
  public String getSubscriberID() { return m_subID; }
  public String getSrcQueueName() { return m_srcQName; }
  public String getDestQueueName() { return m_destQName; }
  public String getSelector() { return m_selector; }
  public String getTransformation() { return m_transformation; }
  public boolean isInbound() { return m_isInbound; }
  public String getExQueueName() { return m_exQueueID; }
  public boolean isValid() { return m_isValid; }
}
