package org.belnofen.stone.soup.mjdb.data.field;

/**
 * Thrown when a field can't be built from the value given, e.g. a badly formed date.
 */
public class ConstructException extends Exception 
{
  public ConstructException(String s)
  {
    super(s);
  }

}
