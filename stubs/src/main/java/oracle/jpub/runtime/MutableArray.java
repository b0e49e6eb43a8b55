/* Stand-in for the object-type runtime's MutableArray class (project stub, not the vendor's
   code): the elements of a collection value, either given as Java objects or read from an ARRAY
   and turned into Java objects through the element factory on first access; indexes are
   0-based; toDatum builds an ARRAY from them. */
package oracle.jpub.runtime;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MutableArray
{
  private final int sqlType;
  private final ORADataFactory factory;
  private ArrayDescriptor descriptor; // of the ARRAY this was built from, else null
  private ARRAY array;       // set when built from a datum and not yet turned into Java objects
  private Object[] values;   // Java side; null with array null means a NULL collection

  /** Wraps elements (Java objects); null stands for a NULL collection. */
  public MutableArray(int sqlType, Object[] elements, ORADataFactory factory)
  {
    this.sqlType = sqlType;
    this.factory = factory;
    this.values = elements;
  }

  public MutableArray(int sqlType, ARRAY array, ORADataFactory factory)
  {
    this.sqlType = sqlType;
    this.factory = factory;
    this.array = array;
    this.descriptor = array.getDescriptor();
  }

  private Object[] elements() throws SQLException
  {
    if (array != null)
    {
      Object[] raw = array.getArray();
      Object[] conv = new Object[raw.length];
      for (int i = 0; i < raw.length; i++)
        conv[i] = Convert.toJava(raw[i], sqlType, factory);
      values = conv;
      array = null;
    }
    return (values == null) ? new Object[0] : values;
  }

  public int length() throws SQLException
  {
    return (values == null && array == null) ? 0 : elements().length;
  }

  public int getBaseType() throws SQLException
  {
    return sqlType;
  }

  public String getBaseTypeName() throws SQLException
  {
    return (descriptor == null) ? null : descriptor.getBaseName();
  }

  public ArrayDescriptor getDescriptor() throws SQLException
  {
    return descriptor;
  }

  /** All elements copied into target (sized by the caller); returns target. */
  public Object[] getObjectArray(Object[] target) throws SQLException
  {
    return getObjectArray(0, target);
  }

  /** Elements from index on copied into target (sized by sliceLength); returns target. */
  public Object[] getObjectArray(long index, Object[] target) throws SQLException
  {
    Object[] e = elements();
    int n = Math.min(target.length, e.length - (int) index);
    if (n > 0)
      System.arraycopy(e, (int) index, target, 0, n);
    return target;
  }

  /** How many of count elements from index on exist. */
  public int sliceLength(long index, int count) throws SQLException
  {
    return (int) Math.max(0, Math.min(count, length() - index));
  }

  public void setObjectArray(Object[] elements) throws SQLException
  {
    array = null;
    values = elements;
  }

  /** Puts elements in from index on, growing the collection when needed. */
  public void setObjectArray(Object[] elements, long index) throws SQLException
  {
    grow((int) index + elements.length);
    System.arraycopy(elements, 0, values, (int) index, elements.length);
  }

  public Object getObjectElement(long index) throws SQLException
  {
    return elements()[(int) index];
  }

  public void setObjectElement(Object element, long index) throws SQLException
  {
    grow((int) index + 1);
    values[(int) index] = element;
  }

  private void grow(int size) throws SQLException
  {
    Object[] e = elements();
    if (values == null)
      values = new Object[size];
    else if (e.length < size)
      values = Arrays.copyOf(e, size);
  }

  /** An ARRAY of collection type sqlName on c, or null for a NULL collection. */
  public Datum toDatum(Connection c, String sqlName) throws SQLException
  {
    if (values == null && array == null)
      return null;
    Object[] e = elements();
    Object[] elems = new Object[e.length];
    String baseName = (descriptor == null) ? null : descriptor.getBaseName();
    for (int i = 0; i < e.length; i++)
    {
      elems[i] = Convert.toDatum(e[i], c);
      if (baseName == null && elems[i] instanceof STRUCT)
        baseName = ((STRUCT) elems[i]).getSQLTypeName();
    }
    return new ARRAY(new ArrayDescriptor(sqlName, sqlType, baseName), c, elems);
  }
}
