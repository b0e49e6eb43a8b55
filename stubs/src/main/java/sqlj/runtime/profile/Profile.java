/* Stand-in for the SQLJ runtime's Profile class (project stub, not the vendor's code): the
   statements of one SQLJ profile, e.g. oracle.mgw.admin.sqlj.MgwiSubscriber_SJProfile0.
   The profile is the resource at the name with dots turned into slashes plus ".properties", in
   java.util.Properties form: the key is the statement number (0, 1, ...), the value is one
   PostgreSQL statement with a ? for each bound parameter. Keys "<number>.<attribute>.struct" and
   "<number>.<attribute>.array" hold the sub-statements that give object attributes of a result
   (attribute positions 0-based). It is read when a statement is first needed. */
package sqlj.runtime.profile;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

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
  public String getStatementText(int stmtNdx) throws SQLException
  {
    String text = statements().getProperty(Integer.toString(stmtNdx));
    if (text == null)
      throw new SQLException("no statement " + stmtNdx + " in SQLJ profile " + name);
    return text;
  }

  /** The sub-statements of statement stmtNdx, keyed "<attribute>.struct" or "<attribute>.array". */
  public Map<String, String> getSubStatements(int stmtNdx) throws SQLException
  {
    String prefix = stmtNdx + ".";
    Map<String, String> subs = new TreeMap<>();
    for (String key : statements().stringPropertyNames())
      if (key.startsWith(prefix))
        subs.put(key.substring(prefix.length()), statements().getProperty(key));
    return subs;
  }

  private synchronized Properties statements() throws SQLException
  {
    if (statements == null)
    {
      String resource = name.replace('.', '/') + ".properties";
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
    return statements;
  }
}
