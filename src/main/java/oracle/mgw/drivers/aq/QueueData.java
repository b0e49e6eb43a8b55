package oracle.mgw.drivers.aq;

/**
 * *************************************************************************
 * Contains Oracle AQ queue data.
 * 
 *      *************************************************************************
 **/
public class QueueData
{
   // basic queue data
    String  m_queueName;
    /**
     * Fields are package-private and not final, so code in this package can read and change them
     * after construction.
     */
    String  m_qtableName;
    String  m_owner;
    long    m_qid;
    int     m_queueType;

    // detailed queue data
    int     m_maxRetries;
    int     m_retryDelay;
    boolean m_enqEnabled;
    boolean m_deqEnabled;
    int     m_retention;

    /**
     * Create AQ queue data holder
     * 
     * @param queueName queue name
     * @param owner schema owner
     * @param qtableName queue table name
     * @param qid queue qid
     * @param queueType queue type
     */
    QueueData(String queueName, String owner, String qtableName, long qid, int queueType)
    {
        // Only the basic fields are set here; retries, retry delay, the enqueue and dequeue flags
        // and retention keep the Java defaults 0 and false until package code assigns them.
        m_queueName = queueName;
        m_owner = owner;
        m_qtableName = qtableName;
        m_qid = qid;
        m_queueType = queueType;
    }

    /**
     * Return fully qualified queue name
     * 
     * @return fully qualified queue name (e.g. MYSCHEMA.MTDEV_QUEUEA)
     */
    public String getFullName()
    {
        // Joins owner and queue name with a dot, e.g. owner MYSCHEMA and queue MTDEV_QUEUEA give
        // MYSCHEMA.MTDEV_QUEUEA. A null part is appended as the text "null". The capacity of 100
        // is only an initial size and grows for longer names.
        return new StringBuffer(100).append(m_owner).append(".").append(m_queueName).toString();
    }

    @SuppressWarnings("javadoc")
    public String getQueueName()
    {
        return m_queueName;
    }

    @SuppressWarnings("javadoc")
    public String getOwner()
    {
        return m_owner;
    }

    @SuppressWarnings("javadoc")
    public String getQueueTable()
    {
        return m_qtableName;
    }

    @SuppressWarnings("javadoc")
    public long getQid()
    {
        return m_qid;
    }

    @SuppressWarnings("javadoc")
    public int getQueueType()
    {
        return m_queueType;
    }

    /**
     * Return true if queue type is normal queue
     * 
     * @return true if normal queue
     */
    public boolean isNormalQueue()
    {
        // Code 1 is the one toString labels "normal"; keep the two in step.
        return (AQQueueConstants.NORMAL_QUEUE == m_queueType);
    }

    /**
     * Return queue details as string
     * 
     * @return string with queue name, owner, qtable, qid, retries, etc.
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        String qtype;
        // Codes other than 1, 2 and 3 print as "unknown" rather than failing.
        switch (m_queueType)
        {
            case AQQueueConstants.NORMAL_QUEUE:
                qtype = "normal";
                break;
            case AQQueueConstants.EXCEPTION_QUEUE:
                qtype = "exception";
                break;
            case AQQueueConstants.NON_PERSISTENT_QUEUE:
                qtype = "non-persistent";
                break;
            default:
                qtype = "unknown";
                break;
        }

        // The detailed fields are printed even if never assigned, so they show 0 and false.
        StringBuffer sb = new StringBuffer(250).append("Queue name=").append(m_queueName).append(
                ", Owner=").append(m_owner).append(", QTable=").append(m_qtableName).append(
                ", QID=").append(m_qid).append(", Queue Type=").append(qtype).append(
                ", Max Retries=").append(m_maxRetries).append(", Retry Delay=").append(m_retryDelay)
                .append(", Enqueue Enabled=").append(m_enqEnabled).append(", Dequeue Enabled=")
                .append(m_deqEnabled).append(", Retention=").append(m_retention);

        return sb.toString();
    }

}
