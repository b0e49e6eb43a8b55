/*
 * Supplies the SQLJ profile key for MgwiForeignQueue's statements. One instance is built on the
 * first getKey call; its constructor loads the named profile through this class's loader into slot
 * 0, the only slot, so other keyNum values throw.
 */
package oracle.mgw.admin.sqlj;

import java.sql.SQLException;

import sqlj.runtime.RuntimeContext;
import sqlj.runtime.profile.Loader;
import sqlj.runtime.ref.DefaultContext;

class MgwiForeignQueue_SJProfileKeys {

  private static MgwiForeignQueue_SJProfileKeys inst = null;
  public static Object getKey (int keyNum) throws SQLException {
    if (inst == null)
      inst = new MgwiForeignQueue_SJProfileKeys ();
    return inst.keys[keyNum];
  }
  private final Loader loader = RuntimeContext.getRuntime ().getLoaderForClass (getClass());
  private Object[] keys = new Object[1];
  private MgwiForeignQueue_SJProfileKeys () throws SQLException {
    keys[0] = DefaultContext.getProfileKey (loader, "oracle.mgw.admin.sqlj.MgwiForeignQueue_SJProfile0");
  }
}
