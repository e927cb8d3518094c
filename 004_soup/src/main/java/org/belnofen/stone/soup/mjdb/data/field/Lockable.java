package org.belnofen.stone.soup.mjdb.data.field;

/**
 * Lock resource for exclusive use
 */
public interface Lockable 
{
  /**
   * Force a lock as another locker
   *
   */
  void forceLock(LockOwner lockOwner);
  
  /**
   * Force an un lock on the resource.
   *
   */
  void forceUnlock(LockOwner lockOwner);
  
  /**
   * Get the lock owner
   * 
   * @return The current lock owner
   */
  LockOwner getLockOwner();

  /**
   * Is this object locked
   * 
   * @return True if it is...
   */
  boolean isLocked();
  
  /**
   * Try and lock this object.
   * @param lockOwner The requesting owner of this lock.
   * @throws LockException if already locked
   */
  void lock(LockOwner lockOwner) throws LockException;

  /**
   * Try and unlock this object.
   * Only locker can unlock
   * 
   * @param lockOwner
   *          The requesting owner of this lock
   * @throws LockException
   *           If locked by a different owner
   */
  void unlock(LockOwner lockOwner) throws LockException;
}
