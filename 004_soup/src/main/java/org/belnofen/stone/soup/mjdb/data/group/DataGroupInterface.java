package org.belnofen.stone.soup.mjdb.data.group;

import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.SetException;

/**
 * A data group which can be wrapped for change reporting
 */

public interface DataGroupInterface {

	 /**
	  * Wraps the group so later changes are reported, with source given as the requester.
	  */
	 void autoWrap(Object source) throws SetException, LockException;
}
