/*
 * Abstract base for grouping fields: compares equal to any target and has no named values.
 */
package org.belnofen.stone.soup.mjdb.data.field;

public abstract class GroupField extends Field
{
  public static String DEFAULT_ID = "_Group";
  
  public int compare(Field target) throws CompareException
  {
    return 0;
  }

  public String getValue(String name)
  {
    return null;
  }
}
