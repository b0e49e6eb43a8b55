/* Stand-in for the database driver's STRUCT class: a value of a database object type, held in
   memory as its SQL type name and its attributes as plain Java objects (nested object values are
   STRUCT/ARRAY, LOBs are BLOB/CLOB) (project stub, not the vendor's code). */
package oracle.sql;

import java.sql.Connection;

public class STRUCT extends Datum
{
  private final String sqlTypeName;
  private final Object[] attributes;

  public STRUCT(String sqlTypeName, Connection conn, Object[] attributes)
  {
    super(conn);
    this.sqlTypeName = sqlTypeName;
    this.attributes = attributes.clone();
  }

  /** The object type's name, e.g. SYS.MGW_NOTIF_MSG. */
  public String getSQLTypeName()
  {
    return sqlTypeName;
  }

  /** A copy of the attribute values, in the order of the type's attributes. */
  public Object[] getAttributes()
  {
    return attributes.clone();
  }
}
