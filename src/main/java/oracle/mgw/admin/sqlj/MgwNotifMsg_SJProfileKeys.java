/*
 * Gives MgwNotifMsg's construct methods their profile key: the first getKey call creates one
 * shared instance, whose constructor resolves the key of the MgwNotifMsg_SJProfile0 profile
 * through this class's loader.
 */
package oracle.mgw.admin.sqlj;

import java.sql.SQLException;

import sqlj.runtime.RuntimeContext;
import sqlj.runtime.profile.Loader;
import sqlj.runtime.ref.DefaultContext;

class MgwNotifMsg_SJProfileKeys
{
  private static MgwNotifMsg_SJProfileKeys inst = null;

  public static Object getKey(int keyNum) throws SQLException
  {
    if (inst == null) inst = new MgwNotifMsg_SJProfileKeys();
      // Only index 0 is filled, so any other keyNum fails with an out-of-bounds error.
      return inst.keys[keyNum];
  }

  /**
   * Field initializers run before the constructor body, so the loader is ready when the
   * constructor resolves the key.
   */
  private final Loader loader
    =  RuntimeContext.getRuntime().getLoaderForClass(getClass());

  private Object[] keys = new Object[1];

  private MgwNotifMsg_SJProfileKeys() throws SQLException
  {
    keys[0] = DefaultContext.getProfileKey(loader,
        "oracle.mgw.admin.sqlj.MgwNotifMsg_SJProfile0");
  }

}
