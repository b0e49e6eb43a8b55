/*
 * Holds a non-null name paired with a value of one of ten MGW value types, and records that type
 * as a code. setValue first turns any java.util.Date into java.sql.Timestamp, then classifies the
 * result with checkObjectType and rejects anything it cannot classify. setNullValue instead stores
 * an empty value under an explicitly chosen type. size estimates the pair's byte count from the
 * type code and the name length.
 */
package oracle.mgw.common;

import java.sql.Timestamp;
import java.util.Date;

// A named value of one of the supported MGW value types
public class MgwNameValue
{
    /**
     * UNKNOWN_VALUE marks an unsupported object. It lies outside the FIRST_VALUE_TYPE to
     * LAST_VALUE_TYPE range, so it can never be stored as a type.
     */
    public static final int UNKNOWN_VALUE = 0;
    public static final int TEXT_VALUE = 1;
    public static final int RAW_VALUE = 2;
    public static final int BOOLEAN_VALUE = 3;
    public static final int BYTE_VALUE = 4;
    public static final int SHORT_VALUE = 5;
    public static final int INTEGER_VALUE = 6;
    public static final int LONG_VALUE = 7;
    public static final int FLOAT_VALUE = 8;
    public static final int DOUBLE_VALUE = 9;
    public static final int DATE_VALUE = 10;

    /**
     * Together with LAST_VALUE_TYPE, this bounds the range that isValidType accepts: codes 1
     * through 10 pass, while 0 and 11 fail. A new type code must fall inside the range, or
     * setNullValue will reject it.
     */
    protected static final int FIRST_VALUE_TYPE = TEXT_VALUE;
    protected static final int LAST_VALUE_TYPE = DATE_VALUE;

    private String m_name;
    private Object m_value;
    private int m_valueType;

    public MgwNameValue(String name, Object value)
    {
        setName(name);
        setValue(value);
    }

    public MgwNameValue(String name, int valueType)
    {
        setName(name);
        setNullValue(valueType);
    }

    public String getName()
    {
        return m_name;
    }

    public Object getValue()
    {
        return m_value;
    }

    public int getValueType()
    {
        return m_valueType;
    }

    public boolean isNullValue()
    {
        return null == m_value;
    }

    public void setName(String name)
    {
        if (null == name)
            throw new IllegalArgumentException();

        m_name = name;
    }

    public void setValue(Object value)
    {
        if (null == value)
            throw new IllegalArgumentException();

        // convert to a supported MGW type
        value = convertValue(value);

        // Conversion must come before classification, because checkObjectType recognises only
        // Timestamp; an unconverted java.util.Date would come back as UNKNOWN_VALUE and be
        // rejected.
        int valueType = checkObjectType(value);
        if (UNKNOWN_VALUE == valueType)
            throw new IllegalArgumentException();

        // Both fields are assigned only after every check passes, so a rejected value leaves the
        // previous value and type intact.
        m_value = value;
        m_valueType = valueType;
    }

    public void setNullValue(int valueType)
    {
        if (!isValidType(valueType))
            throw new IllegalArgumentException();

        // After this call, isNullValue reports true while getValueType still returns the declared
        // type, which lets a typed empty value be carried.
        m_value = null;
        m_valueType = valueType;
    }

    public boolean isValidType(int type)
    {
        return type >= FIRST_VALUE_TYPE && type <= LAST_VALUE_TYPE;
    }

    protected int checkObjectType(Object value)
    {
        int type = UNKNOWN_VALUE;
        // A null value throws instead of returning UNKNOWN_VALUE, so callers that expect a null
        // value must go through setNullValue.
        if (null == value)
        {
            throw new IllegalArgumentException();
        }
        else if (value instanceof String)
        {
            type = TEXT_VALUE;
        }
        else if (value instanceof byte[])
        {
            type = RAW_VALUE;
        }
        else if (value instanceof Boolean)
        {
            type = BOOLEAN_VALUE;
        }
        else if (value instanceof Byte)
        {
            type = BYTE_VALUE;
        }
        else if (value instanceof Short)
        {
            type = SHORT_VALUE;
        }
        else if (value instanceof Integer)
        {
            type = INTEGER_VALUE;
        }
        else if (value instanceof Long)
        {
            type = LONG_VALUE;
        }
        else if (value instanceof Float)
        {
            type = FLOAT_VALUE;
        }
        else if (value instanceof Double)
        {
            type = DOUBLE_VALUE;
        }
        else if (value instanceof Timestamp)
        {
            type = DATE_VALUE;
        }
        else
        {
            type = UNKNOWN_VALUE;
        }
        return type;
    }

    // Converts java.util.Date values to java.sql.Timestamp; others are returned unchanged
    protected Object convertValue(Object value)
    {
        if (null == value)
        {
            return value;
        }
        else if (value instanceof Date)
        {
            // A Timestamp is itself a Date, so it is rebuilt here as well; only millisecond
            // precision carries over through getTime.
            return new Timestamp(((Date)value).getTime());
        }
        else
        {
            return value;
        }
    }

    /**
     * Computes the total number of bytes contained in this MgwNameValue
     *
     * @return total number of bytes contained in this MgwNameValue
     */
    public int size()
    {
        int valueSize = 0;

        if (null == m_value)
        {
            valueSize = 0;
        }
        else if (TEXT_VALUE == m_valueType)
        {
            // A String counts its UTF-16 character count, not its encoded byte count; for example,
            // a name "id" with an Integer value gives 4 + 2 = 6.
            valueSize = ((String)m_value).length();
        }
        else if (RAW_VALUE == m_valueType)
        {
            valueSize = ((byte[])m_value).length;
        }
        else if (BOOLEAN_VALUE == m_valueType)
        {
            valueSize = 2;
        }
        else if (BYTE_VALUE == m_valueType)
        {
            valueSize = 1;
        }
        else if (SHORT_VALUE == m_valueType)
        {
            valueSize = 2;
        }
        else if (INTEGER_VALUE == m_valueType)
        {
            valueSize = 4;
        }
        else if (LONG_VALUE == m_valueType)
        {
            valueSize = 8;
        }
        else if (FLOAT_VALUE == m_valueType)
        {
            valueSize = 4;
        }
        else if (DOUBLE_VALUE == m_valueType)
        {
            valueSize = 8;
        }
        else if (DATE_VALUE == m_valueType)
        {
            // DATE_VALUE counts 8, the same as LONG_VALUE; a name "price" with a Double value
            // gives 8 + 5 = 13.
            valueSize = 8;
        }

        if (null != m_name)
            valueSize += m_name.length();

        return valueSize;

    }

}
