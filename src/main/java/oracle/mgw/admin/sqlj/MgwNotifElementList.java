/*
 * Maps the database collection type SYS.MGW_NOTIF_ELEMENT_LIST to a list of MgwNotifElement held
 * in a MutableArray, whose elements are converted through MgwNotifElement's factory. toDatum turns
 * the list into a database ARRAY, and create, called on the shared factory instance, wraps a
 * fetched ARRAY. The accessors read or write the whole list, a slice starting at an index, or a
 * single element.
 */
package oracle.mgw.admin.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.MutableArray;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

/*
** SQLj object type class: MgwNotifElementList
**
*/

public class MgwNotifElementList implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_NOTIF_ELEMENT_LIST";
  public static final int _SQL_TYPECODE = 2003;

  MutableArray _array;
  /**
   * Shared instance returned by getORADataFactory so that callers can invoke create on it.
   */
  private static final MgwNotifElementList _MgwNotifElementListFactory = new MgwNotifElementList();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwNotifElementListFactory; }
  /* constructor */
  public MgwNotifElementList()
  {
    // Delegates with a null element array; create replaces _array right after using this
    // constructor.
    this((MgwNotifElement[])null);
  }

  public MgwNotifElementList(MgwNotifElement[] a)
  {
    // The element type code equals MgwNotifElement._SQL_TYPECODE, and each element goes through
    // MgwNotifElement's factory.
    _array = new MutableArray(2002, a, MgwNotifElement.getORADataFactory());
  }

  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A SQL NULL collection maps to a Java null, not to an empty list.
    if (d == null) return null;
    MgwNotifElementList a = new MgwNotifElementList();
    a._array = new MutableArray(2002, (ARRAY) d, MgwNotifElement.getORADataFactory());
    return a;
  }

  public int length() throws SQLException
  { return _array.length(); }

  public int getBaseType() throws SQLException
  { return _array.getBaseType(); }

  public String getBaseTypeName() throws SQLException
  { return _array.getBaseTypeName(); }

  public ArrayDescriptor getDescriptor() throws SQLException
  { return _array.getDescriptor(); }

  /* array accessor methods */
  public MgwNotifElement[] getArray() throws SQLException
  { 
    // The target array is sized from length(), and its runtime element type is what makes the cast
    // to MgwNotifElement[] valid.
    return (MgwNotifElement[]) _array.getObjectArray(
      new MgwNotifElement[_array.length()]); 
  }

  public void setArray(MgwNotifElement[] a) throws SQLException
  { _array.setObjectArray(a); }

  public MgwNotifElement[] getArray(long index, int count) throws SQLException
  { 
    // sliceLength(index, count) sizes the target array for the slice read from index onward.
    return (MgwNotifElement[]) _array.getObjectArray(index,
      new MgwNotifElement[_array.sliceLength(index, count)]); 
  }

  public void setArray(MgwNotifElement[] a, long index) throws SQLException
  { _array.setObjectArray(a, index); }

  public MgwNotifElement getElement(long index) throws SQLException
  { return (MgwNotifElement) _array.getObjectElement(index); }

  public void setElement(MgwNotifElement a, long index) throws SQLException
  { _array.setObjectElement(a, index); }

}
