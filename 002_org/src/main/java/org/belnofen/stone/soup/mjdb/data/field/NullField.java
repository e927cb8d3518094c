/*
 * Placeholder field with a shared NULL instance: equal to any field in compare, null for every
 * key, printed as "null".
 */
package org.belnofen.stone.soup.mjdb.data.field;

public class NullField extends Field
{
    public static String DEFAULT_ID = "_Null";
    public  static final NullField NULL = new NullField();

    public int compare(Field field) throws CompareException
    {
        return 0;
    }

    public String getValue(String key)
    {
        return null;
    }

    public String toString()
    {
        return "null";
    }
}
