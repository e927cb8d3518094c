package org.belnofen.stone.soup.mjdb.data.field;

/**
 * Thrown when two fields can't be compared, e.g. a string with a number.
 */
public class CompareException extends Exception 
{
  public CompareException(String s)
  {
    super(s);
  }

}
