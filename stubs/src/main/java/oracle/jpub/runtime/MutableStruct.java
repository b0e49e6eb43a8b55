/* Stand-in for the object-type runtime's MutableStruct class (project stub, not the vendor's
   code): the attributes of an object-type value, either given as Java objects or read from a
   STRUCT and turned into Java objects (through the attribute's factory for object attributes) on
   first access; toDatum builds a STRUCT from them. */
package oracle.jpub.runtime;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.Datum;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MutableStruct
{
  private final int[] sqlTypes;
  private final ORADataFactory[] factories;
  private final Object[] values;   // Java side, valid where ready[i]
  private final Object[] datums;   // Datum side from the STRUCT, null when built from Java objects
  private final boolean[] ready;

  /** Wraps attributes (Java objects, used as they are). */
  public MutableStruct(Object[] attributes, int[] sqlTypes, ORADataFactory[] factories)
  {
    this.sqlTypes = sqlTypes;
    this.factories = factories;
    this.values = attributes;
    this.datums = null;
    this.ready = new boolean[attributes.length];
    java.util.Arrays.fill(ready, true);
  }

  /** Takes the attributes of struct; they are turned into Java objects when first read. */
  public MutableStruct(STRUCT struct, int[] sqlTypes, ORADataFactory[] factories)
  {
    this.sqlTypes = sqlTypes;
    this.factories = factories;
    this.datums = struct.getAttributes();
    this.values = new Object[datums.length];
    this.ready = new boolean[datums.length];
  }

  public Object getAttribute(int index) throws SQLException
  {
    if (!ready[index])
    {
      values[index] = Convert.toJava(datums[index], sqlTypes[index], factories[index]);
      ready[index] = true;
    }
    return values[index];
  }

  public void setAttribute(int index, Object value) throws SQLException
  {
    values[index] = value;
    ready[index] = true;
  }

  /** A STRUCT of type sqlName on c; object attributes become their own STRUCT or ARRAY. */
  public Datum toDatum(Connection c, String sqlName) throws SQLException
  {
    Object[] attrs = new Object[values.length];
    for (int i = 0; i < attrs.length; i++)
      attrs[i] = ready[i] ? Convert.toDatum(values[i], c) : datums[i];
    return new STRUCT(sqlName, c, attrs);
  }
}
