/*
 * Lazily builds one holder of SQLJ profile keys, loading the key for MgwMqseriesProperties
 * statements through this class's runtime loader.
 */
package oracle.mgw.admin.sqlj;

import java.sql.SQLException;

import sqlj.runtime.RuntimeContext;
import sqlj.runtime.profile.Loader;
import sqlj.runtime.ref.DefaultContext;

class MgwMqseriesProperties_SJProfileKeys
{
  private static MgwMqseriesProperties_SJProfileKeys inst = null;

  public static Object getKey(int keyNum) throws java.sql.SQLException
  {
    // Created on the first getKey call; keys holds one entry, so 0 is the only valid keyNum.
    if (inst == null)
    {
      inst = new MgwMqseriesProperties_SJProfileKeys();
    }
    return inst.keys[keyNum];
  }

  private final Loader loader = RuntimeContext.getRuntime().getLoaderForClass(getClass());

  private Object[] keys = new Object[1];

  private MgwMqseriesProperties_SJProfileKeys() throws java.sql.SQLException
  {
    keys[0] = DefaultContext.getProfileKey(loader,
        "oracle.mgw.admin.sqlj.MgwMqseriesProperties_SJProfile0");
  }
}
