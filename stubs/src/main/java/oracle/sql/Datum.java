/* Stand-in for the database driver's Datum class: the common base of the value holders
   (STRUCT, ARRAY, BLOB, CLOB), each remembering the connection it belongs to
   (project stub, not the vendor's code). */
package oracle.sql;

import java.sql.Connection;

public abstract class Datum
{
  private final Connection conn;

  protected Datum(Connection conn)
  {
    this.conn = conn;
  }

  /** The connection this value was made on or read from; may be null. */
  public Connection getJavaSqlConnection()
  {
    return conn;
  }
}
