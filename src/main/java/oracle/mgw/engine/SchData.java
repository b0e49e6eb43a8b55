/*
 * Holds one schedule's settings, copied once from a SchParams at construction; SchMgr indexes
 * these by guid and by schedule ID.
 */
package oracle.mgw.engine;

import oracle.mgw.common.SchParams;

/**
 * Schedule data.
 */

public class SchData
{
  protected String m_guid;

  protected String m_schID;

  /**
   * These two queue names and m_isInbound must all match a subscriber for
   * SchMgr.findScheduleForSub to return this schedule.
   */
  protected String m_srcQName;
  protected String m_destQName;
 
  protected boolean m_isInbound;

  protected boolean m_enabled;

  public SchData(SchParams params)
  {
    m_guid = params.getGuid();
    m_schID = params.getScheduleID();

    m_srcQName = params.getSrcQueueName();
    m_destQName = params.getDestQueueName();

    m_isInbound = params.isInbound();

    m_enabled = params.isEnabled();
  }
}
