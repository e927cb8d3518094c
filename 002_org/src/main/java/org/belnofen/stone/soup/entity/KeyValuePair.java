package org.belnofen.stone.soup.entity;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A key and a value, both strings. Both fields are public and callers read them directly. As a
 * list item it shows its key.
 */
public class KeyValuePair
{
	public String key;
	public String value;

	public KeyValuePair(String key,String value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}

	public String toString()
	{
		return key;
	}

	/**
	 * Splits data at the first separator: "a=b=c" with "=" gives key "a" and value "b=c". Without
	 * the separator the whole data is the key and the value is "".
	 */
	public static KeyValuePair parseKeyValuePair(String data,String separator)
	{
		int index = data.indexOf(separator);
		if(index==-1) {
			return new KeyValuePair(data,"");
		}
		return new KeyValuePair(data.substring(0,index),data.substring(index+separator.length()));
	}

	/**
	 * Returns a new vector of the pairs sorted by key, ascending for a positive direction and
	 * descending for a negative one.
	 */
	public static Vector<KeyValuePair> sort(Vector<KeyValuePair> pairs,int direction)
	{
		Vector<KeyValuePair> sorted = new Vector<KeyValuePair>(pairs);
		Comparator<KeyValuePair> byKey = new Comparator<KeyValuePair>() {
			public int compare(KeyValuePair a,KeyValuePair b) {
				return a.key.compareTo(b.key);
			}
		};
		if(direction<0) {
			byKey = Collections.reverseOrder(byKey);
		}
		Collections.sort(sorted,byKey);
		return sorted;
	}

	/**
	 * Makes one pair per table entry, with the entry's key and value as strings.
	 */
	public static Vector<KeyValuePair> createKeyValuePairVector(Hashtable table)
	{
		Vector<KeyValuePair> pairs = new Vector<KeyValuePair>();
		Enumeration keys = table.keys();
		while(keys.hasMoreElements()) {
			Object key = keys.nextElement();
			pairs.addElement(new KeyValuePair(key.toString(),table.get(key).toString()));
		}
		return pairs;
	}
}
