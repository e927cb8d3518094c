/*
 * Checked exception thrown when a lock blocks a write or a lock request.
 */
package org.belnofen.stone.soup.mjdb.data.field;

public class LockException extends Exception 
{
  public LockException()
  {
  }

  public LockException(String s)
  {
    super(s);
  }

}
