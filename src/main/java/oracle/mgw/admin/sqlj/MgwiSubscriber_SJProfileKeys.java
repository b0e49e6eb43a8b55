/*
 * Builds one shared instance on first use, which asks the SQLJ runtime for this class's loader and
 * resolves a single profile key through it; getKey then hands that key back by index.
 */
package oracle.mgw.admin.sqlj;

import java.sql.SQLException;

import sqlj.runtime.RuntimeContext;
import sqlj.runtime.profile.Loader;
import sqlj.runtime.ref.DefaultContext;

class MgwiSubscriber_SJProfileKeys
{


public static Object getKey (int keyNumber) throws SQLException
{
if (inst == null) {
inst = new MgwiSubscriber_SJProfileKeys();
}
// Only slot 0 is filled, so any keyNumber other than 0 throws ArrayIndexOutOfBoundsException.
return inst.keys [keyNumber];
}

//-------------------
//-- Private section
//-------------------

private static MgwiSubscriber_SJProfileKeys inst = null;

/**
 * Field initializers run before the constructor body, so the loader is ready when keys[0] is
 * resolved.
 */
private final Loader loader =
  RuntimeContext.getRuntime().getLoaderForClass (getClass());
private Object[] keys = new Object [1];

private MgwiSubscriber_SJProfileKeys() throws SQLException
  {
    keys[0] =
      DefaultContext.getProfileKey (loader, "oracle.mgw.admin.sqlj.MgwiSubscriber_SJProfile0");

  }


} // class
