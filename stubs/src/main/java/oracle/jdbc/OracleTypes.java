/* Stand-in for the database driver's OracleTypes constants: the type codes the code passes to
   registerOutParameter/setNull, equal to the matching java.sql.Types codes
   (project stub, not the vendor's code). */
package oracle.jdbc;

import java.sql.Types;

public class OracleTypes
{
  public static final int INTEGER = Types.INTEGER;
  public static final int NUMBER = Types.NUMERIC;
  public static final int RAW = Types.BINARY;
  public static final int STRUCT = Types.STRUCT;
  public static final int ARRAY = Types.ARRAY;
}
