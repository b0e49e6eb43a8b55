package oracle.mgw.drivers.aq;

/**
 * *************************************************************************
 * Oracle AQ subscribers data
 * 
 *      *************************************************************************
 **/
public class SubscriberData
{
    /**
     * Fields are package-private and not final, so code in this package can change them after
     * construction.
     */
    long    m_subsId;
    String  m_qname;
    String  m_name;
    String  m_address;
    int     m_protocol;
    int     m_subsType;
    String  m_transformation;
    String  m_ruleName;

    /**
     * Creates new SubscriberData instance
     * 
     * @param subsId subscriber ID
     * @param qname queue name
     * @param name subscriber name
     * @param address notification address
     * @param protocol notification protocol
     * @param subsType subscriber type
     * @param transformation transformation name or null if no transformation
     * @param ruleName rule name if subscriber has rule or null
     */
    public SubscriberData(long subsId, String qname, String name, String address, int protocol,
            int subsType, String transformation, String ruleName)
    {
        // Values are stored as given with no checks; a null transformation or rule name means the
        // subscriber has none.
        m_subsId = subsId;
        m_qname = qname;
        m_name = name;
        m_address = address;
        m_protocol = protocol;
        m_subsType = subsType;
        m_transformation = transformation;
        m_ruleName = ruleName;
    }

    /**
     * Subscriber ID
     * 
     * @return subscriber ID
     */
    public long getSubscriberId()
    {
        return m_subsId;
    }

    /**
     * queue name
     */
    public String getQueueName()
    {
        return m_qname;
    }

    /**
     * Subscriber name
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Subscriber address
     */
    public String getAddress()
    {
        return m_address;
    }

    /**
     * Notification protocol
     */
    public int getProtocol()
    {
        return m_protocol;
    }

    /**
     * Subscriber type
     */
    public int getSubscriberType()
    {
        return m_subsType;
    }

    /**
     * Transformation name or null if no transformation
     */
    public String getTransformation()
    {
        return m_transformation;
    }

    /**
     * Rule name if subscriber has rule or null
     */
    public String getRuleName()
    {
        return m_ruleName;
    }

    /**
     * Return true if subscriber has a rule.
     */
    public boolean hasRule()
    {
        // Only null counts as no rule; an empty rule name still returns true.
        return (null != m_ruleName);
    }

    /**
     * Subscriber info displayed as string
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(250);
        // Address and protocol are left out of this text. A null transformation or rule name
        // prints as "null".
        sb.append("AQ subscriber: ")
          .append("subsId=").append(m_subsId)
          .append(", name=").append(m_name)
          .append(", queue=").append(m_qname)
          .append(", subsType=").append(m_subsType)
          .append(", transformation=").append(m_transformation)
          .append(", ruleName=").append(m_ruleName);
        return sb.toString();
    }

}
