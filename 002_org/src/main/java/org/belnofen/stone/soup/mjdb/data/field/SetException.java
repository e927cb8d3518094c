package org.belnofen.stone.soup.mjdb.data.field;

/**
 * Thrown when a value can't be set, e.g. a column out of range.
 */
public class SetException extends Exception 
{
  public SetException(String s)
  {
    super(s);
  }

}
