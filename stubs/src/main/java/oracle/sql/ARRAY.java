/* Stand-in for the database driver's ARRAY class: a value of a database collection type, held
   in memory as its descriptor and its elements as plain Java objects (object elements are
   STRUCTs) (project stub, not the vendor's code). */
package oracle.sql;

import java.sql.Connection;

public class ARRAY extends Datum
{
  private final ArrayDescriptor descriptor;
  private final Object[] elements;

  public ARRAY(ArrayDescriptor descriptor, Connection conn, Object[] elements)
  {
    super(conn);
    this.descriptor = descriptor;
    this.elements = elements.clone();
  }

  public ArrayDescriptor getDescriptor()
  {
    return descriptor;
  }

  public String getSQLTypeName()
  {
    return descriptor.getName();
  }

  /** A copy of the elements, first element at index 0. */
  public Object[] getArray()
  {
    return elements.clone();
  }

  public int length()
  {
    return elements.length;
  }
}
