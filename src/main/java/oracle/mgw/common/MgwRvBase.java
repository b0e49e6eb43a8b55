/*
 * Holds one name/value element of an MgwRvBody and estimates its byte size. Unlike MgwNameValue,
 * it stores no type code and allows a null name or value. size works from the value's runtime
 * class, and both setters signal rejection with a GatewayException under MsgCodes.GENERIC.
 */
package oracle.mgw.common;

import java.util.Date;

// A named value element of an MgwRvBody
public class MgwRvBase
{
    private String m_name;
    private Object m_value;

    public String getName()
    {
        return m_name;
    }

    public void setName(String _name)
         throws GatewayException
    {
        // Names of 200 characters or more are rejected, so 199 passes and 200 throws; a null name
        // is allowed.
        if (_name != null && _name.length() >= 200)
            throw new GatewayException(MsgCodes.GENERIC, "name value is too long.", null);

        m_name = _name;
    }

    public Object getValue()
    {
        return m_value;
    }

    public void setValue(Object _value)
         throws GatewayException
    {
        // A null value is accepted and simply clears the stored value.
        if (_value == null)
        {
            m_value = _value;
        }
        else if (_value instanceof String ||
            _value instanceof byte[] ||
            _value instanceof Boolean ||
            _value instanceof Byte ||
            _value instanceof Short ||
            _value instanceof Integer ||
            _value instanceof Long ||
            _value instanceof Float ||
            _value instanceof Double ||
            _value instanceof Date)
        {
            // A java.util.Date, including subclasses such as Timestamp, is stored as given, with
            // no conversion.
            m_value = _value;
        }
        else
            throw new GatewayException(MsgCodes.GENERIC, "invalid MgwRvBase value.", null);
    }

    /**
     * A null value counts 0, and the name length is added when a name is present; for example, a
     * name "qty" with a Short gives 3 + 2 = 5, and a name "x" with a null value gives 1.
     */
    public int size()
    {
        int valueSize = 0;

        if (null == m_value)
        {
            valueSize = 0;
        }
        else if (m_value instanceof String)
        {
            valueSize = ((String)m_value).length();
        }
        else if (m_value instanceof byte[])
        {
            valueSize = ((byte[])m_value).length;
        }
        else if (m_value instanceof Boolean)
        {
            valueSize = 2;
        }
        else if (m_value instanceof Byte)
        {
            valueSize = 1;
        }
        else if (m_value instanceof Short)
        {
            valueSize = 2;
        }
        else if (m_value instanceof Integer)
        {
            valueSize = 4;
        }
        else if (m_value instanceof Long)
        {
            valueSize = 8;
        }
        else if (m_value instanceof Float)
        {
            valueSize = 4;
        }
        else if (m_value instanceof Double)
        {
            valueSize = 8;
        }
        else if (m_value instanceof Date)
        {
            valueSize = 8;
        }

        if (m_name == null)
            return valueSize;
        else
            return  m_name.length() + valueSize;
    }
}
