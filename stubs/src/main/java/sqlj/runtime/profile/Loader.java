/* Stand-in for the SQLJ runtime's profile Loader: finds profile resources through a class
   loader (project stub, not the vendor's code). */
package sqlj.runtime.profile;

import java.io.InputStream;

public class Loader
{
  private final ClassLoader classLoader;

  public Loader(ClassLoader classLoader)
  {
    this.classLoader = classLoader;
  }

  /** The resource at path name (e.g. oracle/mgw/admin/sqlj/X_SJProfile0.properties), or null. */
  public InputStream getResourceAsStream(String name)
  {
    return classLoader.getResourceAsStream(name);
  }
}
