package org.belnofen.stone.soup.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is a class to help with Vector manipulations.<br>
 */
public class VectorHelper {
	
	/**
	 * Converts a Hashtable to a Vector.<br>
	 * Note that this does not include any keys.
	 * 
	 * @param table The Hashtable to convert.
	 * @return A Vector.
	 */
	public static Vector getHashtableAsVector(Hashtable table) {
		// The values come out in the Hashtable's enumeration order, not insertion order. An empty
		// table gives an empty Vector.
		Enumeration keys = table.keys();
		Vector list = new Vector();
		while (keys.hasMoreElements()) {
			list.addElement(table.get(keys.nextElement()));
		}
		return list;
	}

	/**
	 * Copy a region of one Vector into another Vector.
	 * 
	 * @param a The Vector to copy from.
	 * @param offsetA The offset on the "from" Vector
	 * @param b The Vector to copy to.
	 * @param offsetB The offset on the "to" Vector.
	 */
	public static void copy(Vector a, int offsetA, Vector b, int offsetB) {
		int indexB;
		for (int loop = offsetA; loop < a.size(); loop++) {
			// For example, a = [x,y,z] with offsetA 1, b = [p] and offsetB 0 gives b = [y,z]. y
			// replaces p, and z is appended.
			indexB = loop - offsetA + offsetB;
			if (b.size() <= indexB) {
				// Any index at or past b's end is appended. If offsetB is greater than b.size(),
				// elements land at the end rather than at offsetB.
				b.addElement(a.elementAt(loop));
			} else {
				b.setElementAt(a.elementAt(loop), indexB);
			}
		}
	}
	
	/**
	 * Converts a Hashtable keys to a Vector.
	 * 
	 * @param table the Hashtable to convert.
	 * @return A Vector containing the keys.
	 */
	public static Vector getHashtableKeysAsVector(Hashtable table) {
		Vector list = new Vector();
		list.addAll(table.keySet());
		return list;
	}

}
