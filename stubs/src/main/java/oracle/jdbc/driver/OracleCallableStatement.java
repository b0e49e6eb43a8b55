/* Stand-in for the database driver's callable statement type: a CallableStatement that can also
   hand back an OUT parameter as an ORAData object (project stub, not the vendor's code). */
package oracle.jdbc.driver;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public interface OracleCallableStatement extends CallableStatement, OraclePreparedStatement
{
  /** The OUT value at index (a STRUCT or ARRAY) turned into a Java object by factory. */
  ORAData getORAData(int index, ORADataFactory factory) throws SQLException;
}
