package oracle.mgw.engine;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.SubParams;
import oracle.mgw.common.MsgCodes;

/**
 * This class acts as the manager of all the active schedule events <code> SchData</code>s.
 */

public class SchMgr
{
  public SchMgr()
  { 
    schs_byname = new Hashtable();
    schs_guidNname = new Hashtable();

    logger = MgwLog.getMgwLogger();
  }

  public void addSch(SchData sch)
    throws FatalException
  { 
    // Both duplicate checks come before the puts, so a FatalException for a duplicate guid or
    // ID leaves the maps as they were.
    String schname = (String)schs_guidNname.get(sch.m_guid);
    if (schname != null)
      throw new FatalException(MsgCodes.DUP_SCHEDULE, 
        logger.getMsg(MsgCodes.DUP_SCHEDULE, sch.m_guid), null);

    SchData oldSch = (SchData)schs_byname.get(sch.m_schID);
    if (oldSch != null)
      throw new FatalException(MsgCodes.DUP_SCHEDULE, 
        logger.getMsg(MsgCodes.DUP_SCHEDULE, sch.m_schID), null);

    schs_guidNname.put(sch.m_guid, sch.m_schID);
    schs_byname.put(sch.m_schID, sch);
  }

  /**
   * delSchByGuid deletes a SchData.
   *
   * @param  guid     unique guid for the schedule
   * @return SchData  schedule corresponding to the guid
   * @throws GatewayException if the schedule is not found
   */

  public SchData delSchByGuid(String guid)
    throws GatewayException
  {
    // The guid entry is removed first. Error 426 is thrown if either map has no entry.
    String schname = (String)schs_guidNname.remove(guid);
    if (schname == null)
      throw new GatewayException(MsgCodes.NONEXISTING_SCH, 
        logger.getMsg(MsgCodes.NONEXISTING_SCH, guid), null);

    SchData sch = (SchData)schs_byname.remove(schname);
    if (sch == null)
      throw new GatewayException(MsgCodes.NONEXISTING_SCH, 
        logger.getMsg(MsgCodes.NONEXISTING_SCH, schname), null);

    return sch;
  }

  public SchData getSchByGuid(String guid)
    throws GatewayException
  {
    String schname = (String)schs_guidNname.get(guid);
    if (schname == null)
      throw new GatewayException(MsgCodes.NONEXISTING_SCH, 
        logger.getMsg(MsgCodes.NONEXISTING_SCH, guid), null);

    SchData sch = (SchData)schs_byname.get(schname);
    if (sch == null)
      throw new GatewayException(MsgCodes.NONEXISTING_SCH, 
        logger.getMsg(MsgCodes.NONEXISTING_SCH, schname), null);

    return sch;
  }

  /**
   * This returns the first schedule with the same source, destination and direction, or null if
   * there is none. Hashtable order is unspecified, so with several matches the one returned is not
   * fixed.
   */
  public SchData findScheduleForSub(SubParams subp)
  {
    Enumeration allSchs = schs_byname.elements();
    while (allSchs.hasMoreElements())
    {
      SchData sch = (SchData)allSchs.nextElement();

      if (sch.m_srcQName.equals(subp.getSrcQueueName()) &&
          sch.m_destQName.equals(subp.getDestQueueName()) &&
          sch.m_isInbound == subp.isInbound()) 
        return sch;
    }

    return null;
  }

  /**
   * schs_byname maps schedule ID to SchData; schs_guidNname maps guid to schedule ID.
   */
  private Hashtable schs_byname;   
  private Hashtable schs_guidNname;

  private MgwLog logger;
}
