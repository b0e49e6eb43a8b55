/* Stand-in for the database driver's prepared statement type: the code only casts to it, so it
   is a plain PreparedStatement (project stub, not the vendor's code). */
package oracle.jdbc.driver;

import java.sql.PreparedStatement;

public interface OraclePreparedStatement extends PreparedStatement
{
}
