/* Stand-in for the SQLJ runtime's Profile class (project stub, not the vendor's code): the
   statements of one SQLJ profile, e.g. oracle.mgw.admin.sqlj.MgwiSubscriber_SJProfile0.
   The profile is the resource at the name with dots turned into slashes (no extension), in
   java.util.Properties form: the key is the statement number (0, 1, ...), the value is the
   statement text with a ? for each parameter. It is read when a statement is first needed. */
package sqlj.runtime.profile;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

public class Profile
{
  private final Loader loader;
  private final String name;
  private Properties statements;

  public Profile(Loader loader, String name)
  {
    this.loader = loader;
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  /** The text of statement stmtNdx. */
  public synchronized String getStatementText(int stmtNdx) throws SQLException
  {
    if (statements == null)
    {
      String resource = name.replace('.', '/');
      Properties p = new Properties();
      try (InputStream in = loader.getResourceAsStream(resource))
      {
        if (in == null)
          throw new SQLException("SQLJ profile not found: " + resource);
        p.load(in);
      }
      catch (IOException e)
      {
        throw new SQLException("cannot read SQLJ profile " + resource, e);
      }
      statements = p;
    }
    String text = statements.getProperty(Integer.toString(stmtNdx));
    if (text == null)
      throw new SQLException("no statement " + stmtNdx + " in SQLJ profile " + name);
    return text;
  }
}
