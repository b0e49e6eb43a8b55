/*
 * Lazily looks up the key of the single SQLJ profile that MgwNotifElement's construct methods run,
 * and caches it for reuse.
 */
package oracle.mgw.admin.sqlj;

import java.sql.SQLException;

import sqlj.runtime.RuntimeContext;
import sqlj.runtime.profile.Loader;

class MgwNotifElement_SJProfileKeys
{
  private static MgwNotifElement_SJProfileKeys inst = null;
  public static Object getKey(int keyNum) throws SQLException
  { 
    // The first call builds the instance, which resolves the key; later calls reuse it. Only key
    // number 0 exists.
    if (inst==null)
      inst = new MgwNotifElement_SJProfileKeys();
    return inst.keys[keyNum];
  }
  /**
   * The loader of this class is used to locate the profile resource.
   */
  private final Loader loader = RuntimeContext.getRuntime().getLoaderForClass(this.getClass());
  private Object[] keys = new Object[1];
  private MgwNotifElement_SJProfileKeys() throws SQLException
  {
    keys[0] = MgwNotifElement._Ctx.getProfileKey(loader, "oracle.mgw.admin.sqlj.MgwNotifElement_SJProfile0");
  }
}
