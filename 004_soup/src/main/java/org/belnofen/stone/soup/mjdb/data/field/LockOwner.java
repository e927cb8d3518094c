package org.belnofen.stone.soup.mjdb.data.field;

public interface LockOwner
{
  /**
   * Can this lock on lockable be removed by user.
   * 
   * @param lockable
   *          The thing to be unlocked
   * @param user
   *          The thing to do the unlocking
   * @return True if allowed to un lock
   */
  boolean canForceUnlock(Lockable lockable, LockOwner user);
}
