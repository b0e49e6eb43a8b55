package oracle.mgw.drivers.aq;

/**
 * *************************************************************************
 * Contains Oracle AQ transformation data.
 * 
 *      *************************************************************************
 **/
public class TransformData
{
    // transformation data
    long    m_transformId;
    String  m_name;
    String  m_owner;
    String  m_sourceType;
    String  m_targetType;

    /**
     * Create AQ transformation data holder
     * 
     * @param name name
     * @param owner owner
     * @param transformId transformation ID
     * @param sourceType source type
     * @param targetType target type
     */
    TransformData(String name, String owner, long transformId, String sourceType, String targetType)
    {
        // Parameter order is name, owner, then the ID, unlike the field order, so callers must
        // pass transformId third.
        m_name = name;
        m_owner = owner;
        m_transformId = transformId;
        m_sourceType = sourceType;
        m_targetType = targetType;
    }

    /**
     * Return fully qualified transformation name
     * 
     * @return Fully qualified transformation name
     */
    public String getFullName()
    {
        // Passes owner first and name second to AQUtil.fullName.
        return AQUtil.fullName(m_owner, m_name);
    }

    @SuppressWarnings("javadoc")
    public String getName()
    {
        return m_name;
    }

    @SuppressWarnings("javadoc")
    public String getOwner()
    {
        return m_owner;
    }

    @SuppressWarnings("javadoc")
    public long getTransformId()
    {
        return m_transformId;
    }

    @SuppressWarnings("javadoc")
    public String getSourceType()
    {
        return m_sourceType;
    }

    @SuppressWarnings("javadoc")
    public String getTargetType()
    {
        return m_targetType;
    }

    /**
     * Return transformation details as string
     * 
     * @return string with transformation data
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(300);
        // Here the name is joined with a plain dot, not through AQUtil.fullName. A null owner or
        // name prints as "null".
        sb.append("Transformation: ")
          .append("name=").append(m_owner).append(".").append(m_name)
          .append(", TransformID=").append(m_transformId)
          .append(", From Type=").append(m_sourceType)
          .append(", To Type=").append(m_targetType);
        return sb.toString();
    }

}
