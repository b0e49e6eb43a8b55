/* Stand-in for the database driver's OracleDriver: accepts jdbc:oracle:thin:@X and
   jdbc:oracle:oci8:@X and opens the PostgreSQL database at X instead, handing out a connection
   whose statements have the driver's statement types (project stub, not the vendor's code). */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver
{
  private static final String[] PREFIXES = { "jdbc:oracle:thin:@", "jdbc:oracle:oci8:@" };

  /** Where an empty database string points. */
  static final String DEFAULT_DATABASE = "127.0.0.1:5432/mgw";

  public OracleDriver()
  {
  }

  @Override
  public boolean acceptsURL(String url)
  {
    return toPostgresUrl(url) != null;
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException
  {
    String pgUrl = toPostgresUrl(url);
    if (pgUrl == null)
      return null; // not ours: DriverManager asks the next driver
    return StandInConnection.wrap(DriverManager.getConnection(pgUrl, info), pgUrl, info);
  }

  /**
   * jdbc:oracle:thin:@X or jdbc:oracle:oci8:@X to jdbc:postgresql://X, where X is host:port/db,
   * host:port:sid (read as host:port/sid) or empty (127.0.0.1:5432/mgw); null for other URLs.
   */
  static String toPostgresUrl(String url)
  {
    if (url == null)
      return null;
    for (String prefix : PREFIXES)
    {
      if (url.startsWith(prefix))
      {
        String db = url.substring(prefix.length()).trim();
        if (db.startsWith("//"))
          db = db.substring(2);
        if (db.isEmpty())
          db = DEFAULT_DATABASE;
        else if (db.indexOf('/') < 0)
        {
          String[] parts = db.split(":");
          if (parts.length == 3)
            db = parts[0] + ":" + parts[1] + "/" + parts[2];
        }
        return "jdbc:postgresql://" + db;
      }
    }
    return null;
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion()
  {
    return 1;
  }

  @Override
  public int getMinorVersion()
  {
    return 0;
  }

  @Override
  public boolean jdbcCompliant()
  {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
