/*
 * Base for grouping fields: every comparison returns EQ (0) and every key reads as null.
 */
package org.belnofen.stone.soup.mjdb.data.field;

public abstract class GroupField extends Field
{   
    public static String DEFAULT_ID = "_Group";

    public int compare(Field field) throws CompareException
    {
        return 0;
    }

    @Override
    public String getValue(String key)
    {
        return null;
    }
}
