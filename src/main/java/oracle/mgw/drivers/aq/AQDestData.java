package oracle.mgw.drivers.aq;

import java.util.HashMap;

import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;

/**
 *
 * Container for destination's private data
 *
 */
public class AQDestData extends DestData
{
	String m_queueName;
	/** schema name.  shall be non-null */
	String m_schema;
	String m_queueTable;
	/** payload type.  shall be non-null */ 
	String m_payloadType;
	
	/**
	 * Created on the first putSubData and dropped by clearSubData, so null means no subscribers
	 * cached. Keys are upper-cased names, so lookups ignore case.
	 */
	HashMap m_subCache;

	/**
	 * constructor
	 */
	public AQDestData(DestParams dParams, AQLink link, String qname, String schema,
			String qtable, String payloadType, boolean isTx, boolean isTopic)
	{
		super(dParams, link, isTx, isTopic);
		m_queueName = qname;
		m_schema = schema;
		m_queueTable = qtable;
		m_payloadType = payloadType;
		m_subCache = null;
	}
	
	/** 
	 * @return String fully qualified queue name
	 */
	public String getFullName()
	{
		return AQUtil.fullName(m_schema, m_queueName);
	}
	
	/**
	 * @return String queue name
	 */
	public String getQueueName()
	{
		return m_queueName;
	}
	
	/**
	 * @return String queue schema
	 */
	public String getSchema()
	{
		return m_schema;
	}

	/**
	 * @return String queue table
	 */
	public String getQueueTable()
	{
		return m_queueTable;
	}

	/**
	 * @return String payload type
	 */
	public String getPayloadType()
	{
		return m_payloadType;
	}

	
	/**
	 * put subscriber data
	 */
	public synchronized void putSubData(SubscriberData subData)
	{
		if (null == m_subCache)
			m_subCache = new HashMap();
		
		if (null != subData)
		{
			String subName = subData.getName();
			// A null subscriber or one without a name is ignored. A second subscriber whose name
			// differs only in case replaces the first.
			if (null != subName)
				m_subCache.put(subName.toUpperCase(), subData);
		}
	}

	/**
	 * get subscriber data
	 */
	public synchronized SubscriberData getSubData(String subName)
	{
		SubscriberData subData = null;
		if (null != m_subCache && null != subName)
		{
			subData = (SubscriberData)m_subCache.get(subName.toUpperCase());
		}
		return subData;
	}

	/**
	 * remove subscriber data
	 */
	public synchronized void removeSubData(String subName)
	{
		if (null != m_subCache && null != subName)
		{
			m_subCache.remove(subName.toUpperCase());
		}
	}

	/**
	 * clears all subscribers data
	 */
	public synchronized void clearSubData()
	{
		if (null != m_subCache)
		{
			m_subCache.clear();
			// Discarding the map lets the next put start with a fresh one.
			m_subCache = null;
		}
	}
}  // end class AQDestData
