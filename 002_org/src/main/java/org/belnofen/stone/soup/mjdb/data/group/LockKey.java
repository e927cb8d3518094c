package org.belnofen.stone.soup.mjdb.data.group;

import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.LockOwner;
import org.belnofen.stone.soup.mjdb.data.field.Lockable;

/**
 * This class acts as the manager for data locks.
 * 
 * Its field content is <table> <owner>
 */
public class LockKey extends Row implements LockOwner {
  /**
   * Cell 0 holds the locked table and cell 1 the owner. The row is created with three cells, and
   * cell 2 is left null.
   */
  public LockKey(Table table, Object data) throws LockException {
    super(3);
    try {
      setField(0, table, data);
      setField(1, data, data); // owner is data, also not locked.
    } catch(Exception e) {
      // Any failure while filling the cells comes out as a LockException.
      throw new LockException("Failed to generate LockKey. "+e.toString());
    }
  }
  
  public boolean canForceUnlock(Lockable lockable, LockOwner lockOwner) {
    // A forced unlock is never permitted.
    return false;
  }
  
  public String toString() {
    return "LockKey on "+getField(0)+" by "+getField(1);
  }

}
