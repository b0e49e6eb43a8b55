/*
 * Maps the SYS.MGW_PROPERTIES collection to and from an array of MgwProperty objects by delegating
 * every operation to a MutableArray. The shared static instance serves as the factory: create
 * wraps a fetched ARRAY in a fresh instance, and toDatum turns the held elements back into a
 * database array under the collection's SQL name. Elements pass through MgwProperty's factory in
 * both directions.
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

/**
 * <code>MgwProperties</code> is an array of <code>MgwProperty</code>.
 */
public class MgwProperties implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME      = "SYS.MGW_PROPERTIES";
  public static final int    _SQL_TYPECODE  = 2003;

 /**
  * the MutableArray instance which is used to delegate all SQL ARRAY methods to....
  */
  MutableArray _array;

 /**
  * Static instance of <code>MgwProperties</code>
  */
 private static final MgwProperties _MgwPropertiesFactory = new MgwProperties();
 public static ORADataFactory getORADataFactory() { return _MgwPropertiesFactory; }

 /**
  * Constructor
  */
 public MgwProperties() {
   this((MgwProperty[])null);
 }

 /**
  * Constructor with MgwProperty value
  */
 public MgwProperties(MgwProperty[] a) {
   // 2002 matches MgwProperty's _SQL_TYPECODE, so MutableArray treats each element as an object
   // struct converted by MgwProperty's factory.
   _array = new MutableArray(2002, a, MgwProperty.getORADataFactory());
 }

 /**
  * Create a Datum for sending to the database based on this instance
  */
 public Datum toDatum(Connection c) throws SQLException
 {
   return _array.toDatum(c, _SQL_NAME);
 }

 /**
   * ORADataFactory interface method
   */
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A null datum, an SQL NULL collection, yields null rather than an empty wrapper.
    if (d == null) return null;
      // The no-argument constructor builds an empty array that the next line replaces with one
      // backed by the fetched ARRAY.
      MgwProperties a = new MgwProperties();
      a._array = new MutableArray(2002, (ARRAY)d, MgwProperty.getORADataFactory());
      return a;
  }

 /**
  * Methods which delegate to _array.XX()
  */

  public int length() throws SQLException {
    return _array.length();
  }

  public int getBaseType() throws SQLException {
    return _array.getBaseType();
  }

  public String getBaseTypeName() throws SQLException {
    return _array.getBaseTypeName();
  }

  public ArrayDescriptor getDescriptor() throws SQLException {
    return _array.getDescriptor();
  }

  public MgwProperty[] getArray() throws SQLException {
    // The destination is sized to the current length, so the elements come back in an array typed
    // MgwProperty[], which the cast relies on.
    return (MgwProperty[])_array.getObjectArray(
      new MgwProperty[_array.length()]);
  }

  public void setArray(MgwProperty[] a) throws SQLException {
    _array.setObjectArray(a);
  }

  public MgwProperty[] getArray(long index, int count) throws SQLException {
    // sliceLength gives how many elements the slice starting at index will hold, and that number
    // sizes the typed destination array.
    return (MgwProperty[])_array.getObjectArray(index,
      new MgwProperty[_array.sliceLength(index, count)]);
  }

  public void setArray(MgwProperty[] a, long index) throws SQLException {
    _array.setObjectArray(a, index);
  }

  public MgwProperty getElement(long index) throws SQLException {
    return (MgwProperty)_array.getObjectElement(index);
  }

  public void setElement(MgwProperty a, long index) throws SQLException {
    _array.setObjectElement(a, index);
  }

  

 
}
