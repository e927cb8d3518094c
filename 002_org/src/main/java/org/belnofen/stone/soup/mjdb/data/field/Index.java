/*
 * An IntField whose default value is NOT_SET (-1); reset returns it there, passing itself as the
 * change source.
 */
package org.belnofen.stone.soup.mjdb.data.field;

public class Index extends IntField
{
    public static String DEFAULT_ID = "_Index";
    public static final int NOT_SET = -1;
    
    public Index()
    {
        try
        {
            // A new instance is unlocked, so the caught LockException cannot arise here.
            this.setValue(NOT_SET,this);
        }
        catch (LockException e)
        {
        }
    }
    
    public Index(int value)
    {
        try
        {
            this.setValue(value,this);
        }
        catch (LockException e)
        {
        }
    }

    public void reset() throws LockException
    {
        this.setValue(NOT_SET, this);
    }
}
