/* Stand-in for the database driver's ORADataFactory interface: makes an ORAData object from a
   Datum (project stub, not the vendor's code). */
package oracle.sql;

import java.sql.SQLException;

public interface ORADataFactory
{
  ORAData create(Datum d, int sqlType) throws SQLException;
}
