package org.belnofen.stone.soup.mjdb.data.group;

import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.LockOwner;
import org.belnofen.stone.soup.mjdb.data.field.Lockable;

/**
 * A Key to a Lockable created providing a LockOwner with exclusive access to
 * the Lockable while this object is locked upon the Lockable
 * <p>Title: MJDB</p> 
 * <p>Description: A true column oriented database</p> 
  * 
  */
public class LockKey extends Row implements LockOwner {

	/**
	 * Create a LockKey on a target Table by a LockOwner
	 * 
	 * @param target
	 *                  The Table to be locked by this object
	 * @param requester
	 *                  The LockOwner to hold the lock on the Table
	 */
	public LockKey(Table target, Object requester) throws LockException {
		// Field 0 holds the target Table and field 1 the requester. Field 2 is not set here.
		super(3);
		try {
			setField(0, target, requester);
			setField(1, requester, requester);
		} catch (Exception e) {
			// Any set failure is turned into a LockException carrying the cause's text.
			throw new LockException("Failed to generate LockKey. " + e.toString());
		}
	}

	/**
	 * A LockKey never allows a forced unlock
	 */
	public boolean canForceUnlock(Lockable data, LockOwner requester) {
		// Always false, whatever the data or requester.
		return false;
	}

	/**
	 * Print a description of this object
	 */
	public String toString() {
		return "LockKey on " + getField(0) + " by " + getField(1);
	}
}
