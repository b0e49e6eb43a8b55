/* Stand-in for the database driver's ArrayDescriptor class: names a collection type and the
   type of its elements (project stub, not the vendor's code). */
package oracle.sql;

public class ArrayDescriptor
{
  private final String name;
  private final int baseType;
  private final String baseName;

  /**
   * @param name collection type name, e.g. SYS.MGW_PROPERTIES
   * @param baseType java.sql.Types code of the elements
   * @param baseName element type name for object elements, else null
   */
  public ArrayDescriptor(String name, int baseType, String baseName)
  {
    this.name = name;
    this.baseType = baseType;
    this.baseName = baseName;
  }

  public String getName()
  {
    return name;
  }

  public int getBaseType()
  {
    return baseType;
  }

  public String getBaseName()
  {
    return baseName;
  }
}
