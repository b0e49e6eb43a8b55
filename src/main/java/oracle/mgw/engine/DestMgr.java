/*
 * Keeps two registries of destinations for the engine. Agent.initAgent adds foreign destinations
 * under the key destID@linkName, and a second map indexes them by guid for removal; each is
 * registered with its own link lazily on the first getForeignDest. AQ destinations are created on
 * demand through the shared AQLink and are reference counted, so each getAQDest that returns data
 * must be balanced by an ungetAQDest, and the last unget unregisters it. Each registry has its own
 * lock object, so foreign and AQ lookups never wait on each other.
 */
package oracle.mgw.engine;

import java.util.Hashtable;

import oracle.mgw.admin.AdminMgr;
import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.drivers.aq.AQLink;

public class DestMgr
{
  /**
   * Maps destID@linkName to its ForeignDestInfo.
   */
  private Hashtable         dest_foreign;
  /**
   * Maps a destination guid to its destID@linkName key, which is the only way removeForeignDest
   * finds an entry.
   */
  private Hashtable         dest_foreignByGuid;
  /**
   * Maps an AQ queue name to its AQDestInfo while references to it are outstanding.
   */
  private Hashtable         dest_aq;
  private AdminMgr          adminMgr;
  private AQLink            aqLink;
  private Object            sync_aq;
  private Object            sync_foreign;
  private MgwLog            logger;
  
  
  // logging related
  private static final String FACILITY = "Engine";

  public DestMgr(AdminMgr adminMgr, AQLink aqLink)
  {
    this.aqLink = aqLink;
    this.adminMgr = adminMgr;
    dest_foreign = new Hashtable();
    dest_foreignByGuid = new Hashtable();
    dest_aq = new Hashtable();
    sync_foreign = new Object();
    sync_aq = new Object();
    logger = MgwLog.getMgwLogger();
  }

  /* Get DestinationData of a non-AQ destination. This is a blocking call. If the
   * DestinationRegistration has not been done, then do it. Return a null if the 
   * DestinationRegistration fails.
    */
  public DestData getForeignDest(String name) throws FatalException 
  {
    // Registration runs while the lock is held, so concurrent callers register a destination only
    // once, but a slow registration stalls every other foreign lookup.
    synchronized (sync_foreign) 
    {
      ForeignDestInfo fqinfo = (ForeignDestInfo)dest_foreign.get(name);
      if (fqinfo == null) 
      {
        throw new FatalException(MsgCodes.NONEXISTING_QUEUE, logger.getMsg(MsgCodes.NONEXISTING_QUEUE, name), null);
      }
      // If first time, perform DestinationRegistration
      if (fqinfo.ddata == null) 
      {
        try
        {
          fqinfo.ddata = fqinfo.dlink.registerDestination(fqinfo.dparams);
        }
        catch (GatewayException ge)
        {
          // On failure ddata stays null, so this call returns null and the next call tries to
          // register again.
          logger.logMsgEx(FACILITY, MsgCodes.BAD_NATIVE_QUEUE, name, ge);
        }
      }
      return fqinfo.ddata;
    }
  }

  /**
   * Add a foreign destination queue.
   */
  public void addForeignDest(MsgLinkMgr lm, DestParams dp) throws FatalException 
  {
    // An unknown link name fails before anything is stored.
    MsgLink lk = lm.getLinkByName(dp.getLinkName());
    if (lk == null)
    {
      throw new FatalException(MsgCodes.NONEXISTING_LINK, logger.getMsg(MsgCodes.NONEXISTING_LINK, dp.getLinkName(), dp.getDestID()), null);
    }

    synchronized (sync_foreign) 
    {
      ForeignDestInfo fqinfo = new ForeignDestInfo(dp, lk, null);
      String destName = dp.getDestID() + "@" + dp.getLinkName();
      // A repeated name replaces the earlier entry with an unregistered one, and a repeated guid
      // is remapped to the new name.
      dest_foreign.put(destName, fqinfo);
      dest_foreignByGuid.put(dp.getGuid(), destName);
    }
  }

  /**
   * Remove a foreign destination queue by its guid.
   * @return the destination name, or null if none is registered for the guid
   */
  public String removeForeignDest(String guid) throws FatalException 
  {
    String destName = null;

    synchronized (sync_foreign) 
    {
      // An unknown guid yields null and leaves both maps untouched.
      destName = (String)dest_foreignByGuid.remove(guid);
      if (destName != null)
      {
        ForeignDestInfo fqinfo = (ForeignDestInfo)dest_foreign.remove(destName);
        // A guid without a matching name entry means the two maps have gone out of step.
        if (fqinfo == null)
          throw new FatalException(MsgCodes.ENGINE_INTERNAL_ERR, logger.getMsg(MsgCodes.ENGINE_INTERNAL_ERR, "unexpect null in destMgr for " + destName), null);
        // Only destinations that were registered by a lookup are unregistered from their link.
        if (fqinfo.ddata != null)
          fqinfo.dlink.unregisterDestination(fqinfo.ddata);
      }
      return destName;
    }
  }

  /* Get the link for a foreign destination. */
  public MsgLink getForeignDestLink(String name) throws FatalException
  {
    synchronized (sync_foreign)
    {
      ForeignDestInfo fqinfo = (ForeignDestInfo)dest_foreign.get(name);
      if (fqinfo == null)
      {
        throw new FatalException(MsgCodes.NONEXISTING_QUEUE, logger.getMsg(MsgCodes.NONEXISTING_QUEUE, name), null);
      }
      return fqinfo.dlink;
    }
  }


  /* Get the link for the AQ destinations. */
  public MsgLink getAqLink()
  {
    return aqLink;
  }

  /* Get DestinationData of an AQ destination. This is a blocking call. */
  public DestData getAQDest(String name)
  {
    synchronized (sync_aq) 
    {
      AQDestInfo aqInfo = (AQDestInfo)dest_aq.get(name);
      if (aqInfo == null) 
      {
        // The first request for a name adds an entry with a count of zero.
        aqInfo = new AQDestInfo(name, null, 0);
        dest_aq.put(name, aqInfo);
      }
      // If first time, perform DestinationRegistration
      if (aqInfo.aqdata == null) 
      {
        try
        {
          // DestParams built from the AQ queue name
          DestParams params = new DestParams(null, name, null, name, null, null);
          aqInfo.aqdata = aqLink.registerDestination(params);
        }
        catch (GatewayException ge)
        {
          // After a failure aqdata stays null and the count is not raised, so the zero-count entry
          // stays in the map and the next call retries.
          logger.logMsgEx(FACILITY, MsgCodes.BAD_NATIVE_QUEUE, name, ge);
        }
      }
      // Increase the reference count.
      if (aqInfo.aqdata != null) aqInfo.refCount++;
      return aqInfo.aqdata;
    }
  }

  public void ungetAQDest(String name) throws FatalException
  {
    synchronized (sync_aq)
    {
      AQDestInfo aqInfo = (AQDestInfo)dest_aq.get(name);
      if (aqInfo == null)
      {
        throw new FatalException(MsgCodes.ENGINE_INTERNAL_ERR, logger.getMsg(MsgCodes.ENGINE_INTERNAL_ERR, "Missing AQ queue entry."), null);
      }
      // For example, two successful gets raise the count to 2. The first unget leaves 1. The
      // second reaches 0, unregisters the queue and drops the entry, so a later get registers it
      // afresh.
      aqInfo.refCount--;
      if (aqInfo.refCount <= 0)
      {
        aqLink.unregisterDestination(aqInfo.aqdata);
        aqInfo.aqdata = null;
        dest_aq.remove(name);
      }
    }
  }

  // only needed in DestMgr
  class ForeignDestInfo 
  {
    DestParams dparams;
    MsgLink dlink;
    /**
     * Stays null until the first getForeignDest registers the destination with dlink.
     */
    DestData ddata;

    ForeignDestInfo(DestParams dp, MsgLink dlk, DestData dd)
    {
      dparams = dp;
      dlink = dlk;
      ddata = dd;
    }
  }

  class AQDestInfo 
  {
    String aqname;
    DestData aqdata;
    /**
     * Counts successful getAQDest calls not yet matched by ungetAQDest.
     */
    int refCount;

    AQDestInfo(String name, DestData q, int ref) 
    {
      aqname = name;
      aqdata = q;
      refCount = ref;
    }
  }
}
