/* Stand-in for the database driver's ORAData interface: a Java object that turns itself into
   a Datum (project stub, not the vendor's code). */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public interface ORAData
{
  Datum toDatum(Connection c) throws SQLException;
}
