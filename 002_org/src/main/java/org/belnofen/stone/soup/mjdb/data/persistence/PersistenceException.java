package org.belnofen.stone.soup.mjdb.data.persistence;

/**
 * Thrown when a table can't be read from or written to its store.
 */
public class PersistenceException extends Exception 
{
  public PersistenceException(String s)
  {
    super(s);
  }

}
