/* Stand-in for the SQLJ runtime's DefaultContext class: the plain connection context, with a
   settable default context and the profile group of the classes that use it
   (project stub, not the vendor's code). */
package sqlj.runtime.ref;

import java.sql.Connection;
import java.sql.SQLException;

import sqlj.runtime.profile.Loader;

public class DefaultContext extends ConnectionContextImpl
{
  private static final ProfileGroup profiles = new ProfileGroup();
  private static DefaultContext defaultContext;

  public DefaultContext(Connection conn) throws SQLException
  {
    super(profiles, conn);
  }

  /** The default context, null until one is set. */
  public static synchronized DefaultContext getDefaultContext()
  {
    return defaultContext;
  }

  public static synchronized void setDefaultContext(DefaultContext ctx)
  {
    defaultContext = ctx;
  }

  public static Object getProfileKey(Loader loader, String profileName) throws SQLException
  {
    return profiles.getProfileKey(loader, profileName);
  }
}
