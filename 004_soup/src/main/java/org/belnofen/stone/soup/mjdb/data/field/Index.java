/*
 * IntField that starts at NOT_SET (-1) and can be reset to it; the constructors swallow
 * LockException, which a new unlocked field cannot raise.
 */
package org.belnofen.stone.soup.mjdb.data.field;

public class Index extends IntField 
{
  public static String DEFAULT_ID = "_Index";
  
  public static final int NOT_SET = -1;
  
  public Index()
  {
    try { setValue(NOT_SET, this); } catch (LockException le) {}
  }

  public Index(int newValue)
  {
    try { setValue(newValue, this); } catch (LockException le) {}
  }
  
  public void reset() throws LockException
  {
    setValue(NOT_SET, this);
  }
  
}
