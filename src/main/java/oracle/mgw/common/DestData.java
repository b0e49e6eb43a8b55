package oracle.mgw.common;

/**
 * A destination as a link has registered it: its parameters and the link's private data.
 */
public abstract class DestData
{
  private DestParams m_params;
  private MsgLink m_link;
  private boolean m_isTx;
  private boolean m_isTopic;

  protected DestData(DestParams params, MsgLink link, boolean isTx, boolean isTopic)
  {
    m_params = params;
    m_link = link;
    m_isTx = isTx;
    m_isTopic = isTopic;
  }

  public DestParams getDestParams() { return m_params; }
  public String getDestID() { return m_params.getDestID(); }
  public MsgLink getLink() { return m_link; }
  public boolean isTx() { return m_isTx; }
  public boolean isTopic() { return m_isTopic; }
}
