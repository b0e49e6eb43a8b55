/* Stand-in for the SQLJ runtime's ProfileGroup class: the profiles a context class uses, one
   per profile name; the key handed out is the Profile itself (project stub, not the vendor's
   code). */
package sqlj.runtime.ref;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import sqlj.runtime.profile.Loader;
import sqlj.runtime.profile.Profile;

public class ProfileGroup
{
  private final Map<String, Profile> profiles = new HashMap<>();

  public synchronized Object getProfileKey(Loader loader, String profileName) throws SQLException
  {
    return profiles.computeIfAbsent(profileName, n -> new Profile(loader, n));
  }

  public Profile getProfile(Object key)
  {
    return (Profile) key;
  }
}
