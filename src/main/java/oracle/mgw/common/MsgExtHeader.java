package oracle.mgw.common;

import java.util.Hashtable;

/**
 * The extra header values of a message: name to MgwNameValue.
 */
public class MsgExtHeader extends Hashtable
{

public MsgExtHeader()
{
  super();
}

public MsgExtHeader(int size)
{
  super(size);
}

public void putMgwNameValue(MgwNameValue nv)
{
  put(nv.getName(), nv);
}

public void putMgwNameValue(String name, Object value)
{
  put(name, new MgwNameValue(name, value));
}

/**
 * Null when the name is absent or its value is null.
 */
public Object getValue(String name)
{
  MgwNameValue nv = (MgwNameValue)get(name);
  return (nv == null) ? null : nv.getValue();
}

/**
 * The value only when it is held with the given MgwNameValue type, else null.
 */
public Object getValueForType(String name, int type)
{
  MgwNameValue nv = (MgwNameValue)get(name);
  return (nv == null || nv.getValueType() != type) ? null : nv.getValue();
}

}
