/*
 * Makes random string keys that are unique within this class and records which object each key was
 * issued to. Each key is built from two random longs joined by a dot, forced to twenty characters,
 * and redrawn until the shared table has no entry for it.
 */
package org.belnofen.stone.soup.browser.security;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Random;

import org.belnofen.stone.soup.stringhelper.StringGenerator;

public class KeyFactory 
{	
	/**
	 * Shared by all callers; a key put here is never removed, so it is never issued again.
	 */
	private static Hashtable keyFob = new Hashtable();
	
	public static String getUniqueKey(Object source)
	{
		Random rand = new SecureRandom();
		String key = null;
		
		while(true)
		{
			key = new StringBuffer().append(rand.nextLong()).append(".").append(rand.nextLong()).toString();
							
			// make 20 chars long
			if (key.length() > 20)
			{
				key = key.substring(0,20);
			}
			else
			{
				key = new StringBuffer().append(key).append(StringGenerator.pad(key, 20, '-')).toString();
			}
						
			// A key already in the table is discarded and a new one drawn.
			if (keyFob.get(key) == null)
			{
				break;
			}
		}
		
		keyFob.put(key, source);
		
		return key;
	}
}
