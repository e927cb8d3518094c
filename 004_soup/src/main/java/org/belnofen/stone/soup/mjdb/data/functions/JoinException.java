package org.belnofen.stone.soup.mjdb.data.functions;

/**
 * Thrown when tables can't be joined.
 */
public class JoinException extends Exception 
{
  public JoinException(String s)
  {
    super(s);
  }

}
