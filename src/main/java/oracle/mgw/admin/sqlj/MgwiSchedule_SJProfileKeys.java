/*
 * Builds the one SQLJ profile key that every MgwiSchedule statement method uses, loading it lazily
 * through this class's loader.
 */
package oracle.mgw.admin.sqlj;

import java.sql.SQLException;

import sqlj.runtime.RuntimeContext;
import sqlj.runtime.profile.Loader;
import sqlj.runtime.ref.DefaultContext;

class MgwiSchedule_SJProfileKeys{
private static MgwiSchedule_SJProfileKeys inst = null;
/**
 * The instance is created on first call without locking. Only keyNum 0 exists; any other index
 * throws ArrayIndexOutOfBoundsException.
 */
public static Object getKey(int keyNum) throws SQLException {
if (inst == null)
      inst = new MgwiSchedule_SJProfileKeys();
return inst.keys[keyNum];
}
private final Loader loader
      = RuntimeContext.
         getRuntime().getLoaderForClass(getClass());
private Object[] keys;
private MgwiSchedule_SJProfileKeys() throws SQLException {
keys=new Object[1];
keys[0]=
DefaultContext.getProfileKey(loader,"oracle.mgw.admin.sqlj.MgwiSchedule_SJProfile0");
}
}
