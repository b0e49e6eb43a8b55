/* Part of the stand-in for the object-type runtime (oracle.jpub.runtime) (project stub, not the
   vendor's code): turns an attribute or element value between its Datum-side form (as in a
   STRUCT or ARRAY) and the Java form the generated classes cast to. */
package oracle.jpub.runtime;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;

import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

final class Convert
{
  private Convert()
  {
  }

  /** Datum side to Java side: object values through the factory, scalars by the sqlType code. */
  static Object toJava(Object v, int sqlType, ORADataFactory factory) throws SQLException
  {
    if (v == null)
      return null;
    if (factory != null)
      return (v instanceof Datum) ? factory.create((Datum) v, sqlType) : v;
    switch (sqlType)
    {
      case Types.CHAR:
      case Types.VARCHAR:
        return v.toString();
      case Types.INTEGER:
        return (v instanceof Number) ? Integer.valueOf(((Number) v).intValue()) : v;
      case Types.NUMERIC:
      case Types.DECIMAL:
        return (v instanceof Number && !(v instanceof BigDecimal)) ? new BigDecimal(v.toString()) : v;
      case Types.DATE:
      case Types.TIMESTAMP:
        if (v instanceof Timestamp)
          return v;
        if (v instanceof java.util.Date)
          return new Timestamp(((java.util.Date) v).getTime());
        if (v instanceof LocalDateTime)
          return Timestamp.valueOf((LocalDateTime) v);
        return v;
      default:
        return v;
    }
  }

  /** Java side to Datum side: ORAData objects become their Datum, the rest stays as it is. */
  static Object toDatum(Object v, Connection c) throws SQLException
  {
    return (v instanceof ORAData) ? ((ORAData) v).toDatum(c) : v;
  }
}
