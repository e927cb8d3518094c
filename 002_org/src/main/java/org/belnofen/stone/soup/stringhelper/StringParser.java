/*
 * Finds the first occurrence of the start delimiter and the last occurrence of the end delimiter,
 * then returns either the text between them or the text with that span removed.
 */
package org.belnofen.stone.soup.stringhelper;

public final class StringParser
{
	
	public static String getInside(String data,char startChar,char endChar)
	{
		int start = data.indexOf(startChar);
		int end = data.lastIndexOf(endChar);
		if(end > start && start != -1 && end != -1) {
			// For "a(b(c)d)e" with '(' and ')', start is 1 and end is 7, giving "b(c)d".
			return data.substring(start+1,end);
		}
		return null;
	}
	
	public static String getOutside(String data,char startChar,char endChar)
	{
		int start = data.indexOf(startChar);
		int end = data.lastIndexOf(endChar);
		if(end > start && start != -1 && end != -1) {
			// Both delimiters are kept, so "a(b(c)d)e" becomes "a()e"; with no valid pair the
			// input comes back unchanged.
			return new StringBuffer(""+data.substring(0,start+1)).append(data.substring(end,data.length())).toString();
		}
		return data;
	}
	
}
