/*
 * Builds 20-character keys from two random longs seeded by the clock, and retries until the key is
 * not yet in the shared table. It then records the target under that key and never removes it.
 */
package org.belnofen.stone.soup.browser.security;

import java.util.Hashtable;
import java.util.Random;

import org.belnofen.stone.soup.stringhelper.StringGenerator;

/**
* Produces unique keys for browser objects
*/
public class KeyFactory
{
	private static Hashtable keyFob=new Hashtable();

	public static String getUniqueKey(Object target)
	{
		Random r=new Random(System.currentTimeMillis());
		String key=null;
		while (key==null || keyFob.get(key)!=null)
		{
			key=""+r.nextLong()+"."+r.nextLong();
			if (key.length()>20)
			{
				key=key.substring(0,20);
			}
			else
			{
				key=key+StringGenerator.pad(key,20,'-');
			}
		}
		keyFob.put(key,target);
		return key;
	}
}
