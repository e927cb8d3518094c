/*
 * Field standing for no value: a shared NULL instance whose compare returns EQ for every target
 * and whose named values are all null.
 */
package org.belnofen.stone.soup.mjdb.data.field;

public class NullField extends Field
{
  public static String DEFAULT_ID = "_Null";
  public static final NullField NULL=new NullField();
  
  public int compare(Field target) throws CompareException
  {
    return 0;
  }

  public String getValue(String name)
  {
    return null;
  }

  public String toString()
  {
    return "null";
  }

}
