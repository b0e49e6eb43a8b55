/* Stand-in for the SQLJ runtime's RuntimeContext class (project stub, not the vendor's code):
   gives the loader that profiles are read through. The agent does not run inside the database,
   so there is no default connection. */
package sqlj.runtime;

import java.sql.Connection;

import sqlj.runtime.profile.Loader;

public class RuntimeContext
{
  private static final RuntimeContext RUNTIME = new RuntimeContext();

  public static RuntimeContext getRuntime()
  {
    return RUNTIME;
  }

  /** A loader that finds profile resources next to c. */
  public Loader getLoaderForClass(Class<?> c)
  {
    return new Loader(c.getClassLoader());
  }

  /** Always null: there is no connection that the program runs inside of. */
  public Connection getDefaultConnection()
  {
    return null;
  }
}
