/*
 * Supplies the SQLJ profile key for MgwiMsgLink's statements. The first getKey call builds the
 * single instance, whose constructor loads the named profile via this class's loader into slot 0;
 * no other index exists.
 */
package oracle.mgw.admin.sqlj;

import java.sql.SQLException;

import sqlj.runtime.RuntimeContext;
import sqlj.runtime.profile.Loader;
import sqlj.runtime.ref.DefaultContext;

class MgwiMsgLink_SJProfileKeys {

  private static MgwiMsgLink_SJProfileKeys inst = null;
  public static Object getKey (int keyNum) throws SQLException {
    if (inst == null)
      inst = new MgwiMsgLink_SJProfileKeys ();
    return inst.keys[keyNum];
  }
  private final Loader loader = RuntimeContext.getRuntime ().getLoaderForClass (getClass());
  private Object[] keys = new Object[1];
  private MgwiMsgLink_SJProfileKeys () throws SQLException {
    keys[0] = DefaultContext.getProfileKey (loader, "oracle.mgw.admin.sqlj.MgwiMsgLink_SJProfile0");
  }
}
