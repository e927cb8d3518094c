package org.belnofen.stone.soup.stringhelper;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static helpers that build strings: masks filled from a table or a list, padding, unique ids and
 * simple conversions.
 */
public final class StringGenerator
{
	private static SecureRandom random = new SecureRandom();
	private static long idCount = 0;

	/**
	 * Replaces every &amp;key; in the mask whose key is in the table with the table's value, as
	 * XML entities are expanded. References to keys not in the table stay as they are.
	 */
	public static String generateStringWithMask(String mask,Hashtable data)
	{
		StringBuffer buffer = new StringBuffer();
		int start = 0;
		int index = mask.indexOf('&');
		while(index!=-1) {
			int end = mask.indexOf(';',index);
			if(end==-1) {
				break;
			}
			String key = mask.substring(index+1,end);
			Object value = null;
			if(isKey(key)) {
				value = data.get(key);
			}
			if(value==null) {
				buffer.append(mask.substring(start,index+1));
				start = index+1;
			}
			else {
				buffer.append(mask.substring(start,index));
				buffer.append(value.toString());
				start = end+1;
			}
			index = mask.indexOf('&',start);
		}
		buffer.append(mask.substring(start));
		return buffer.toString();
	}

	/**
	 * Replaces each '#' in the mask with the next token, in order. A '#' beyond the last token
	 * stays as it is.
	 */
	public static String generateStringWithMask(String mask,Object[] tokens)
	{
		StringBuffer buffer = new StringBuffer();
		int token = 0;
		for(int loop=0;loop<mask.length();loop++) {
			char c = mask.charAt(loop);
			if(c=='#' && tokens!=null && token<tokens.length) {
				buffer.append(tokens[token]);
				token++;
			}
			else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/**
	 * Lists the keys of the &amp;key; references in the mask, each once, in order of first use.
	 */
	public static Vector getListForMask(String mask)
	{
		Vector<String> list = new Vector<String>();
		int index = mask.indexOf('&');
		while(index!=-1) {
			int end = mask.indexOf(';',index);
			if(end==-1) {
				break;
			}
			String key = mask.substring(index+1,end);
			if(isKey(key)) {
				if(!list.contains(key)) {
					list.addElement(key);
				}
				index = mask.indexOf('&',end+1);
			}
			else {
				index = mask.indexOf('&',index+1);
			}
		}
		return list;
	}

	/**
	 * Returns only the padding that brings data up to length: pad("7",3,'0') gives "00", so
	 * callers write pad(x,3,'0')+x. Data already that long gives "".
	 */
	public static String pad(String data,int length,char c)
	{
		return generatePad(length-data.length(),c);
	}

	public static String generatePad(int length,char c)
	{
		StringBuffer buffer = new StringBuffer();
		for(int loop=0;loop<length;loop++) {
			buffer.append(c);
		}
		return buffer.toString();
	}

	/**
	 * A new id on each call, made of letters and digits only: the time, a counter and a random
	 * part, so it is unique within the process and hard to guess.
	 */
	public static synchronized String generateUniqueId()
	{
		idCount++;
		return Long.toString(System.currentTimeMillis(),36)+Long.toString(idCount,36)
				+Long.toString(random.nextLong()&Long.MAX_VALUE,36);
	}

	/**
	 * Replaces every occurrence of find in data, literally.
	 */
	public static String replace(String data,String find,String replace)
	{
		if(find.length()==0) {
			return data;
		}
		StringBuffer buffer = new StringBuffer();
		int start = 0;
		int index = data.indexOf(find);
		while(index!=-1) {
			buffer.append(data.substring(start,index));
			buffer.append(replace);
			start = index+find.length();
			index = data.indexOf(find,start);
		}
		buffer.append(data.substring(start));
		return buffer.toString();
	}

	/**
	 * Cuts data to length characters and adds the suffix; shorter data comes back unchanged.
	 */
	public static String truncate(String data,int length,String suffix)
	{
		if(data.length()<=length) {
			return data;
		}
		return data.substring(0,length)+suffix;
	}

	/**
	 * Turns HTML character references back into characters: &amp;lt; &amp;gt; &amp;amp; &amp;quot;
	 * &amp;apos; and numeric ones such as &amp;#65; or &amp;#x41;.
	 */
	public static String convertHtmlToString(String data)
	{
		StringBuffer buffer = new StringBuffer();
		int loop = 0;
		while(loop<data.length()) {
			char c = data.charAt(loop);
			int end = data.indexOf(';',loop);
			if(c=='&' && end!=-1) {
				String entity = data.substring(loop+1,end);
				String value = null;
				if(entity.equals("lt")) value = "<";
				else if(entity.equals("gt")) value = ">";
				else if(entity.equals("amp")) value = "&";
				else if(entity.equals("quot")) value = "\"";
				else if(entity.equals("apos")) value = "'";
				else if(entity.startsWith("#")) {
					try {
						int code;
						if(entity.startsWith("#x") || entity.startsWith("#X")) {
							code = Integer.parseInt(entity.substring(2),16);
						}
						else {
							code = Integer.parseInt(entity.substring(1));
						}
						value = new String(Character.toChars(code));
					}
					catch(Exception e) {
						value = null;
					}
				}
				if(value!=null) {
					buffer.append(value);
					loop = end+1;
					continue;
				}
			}
			buffer.append(c);
			loop++;
		}
		return buffer.toString();
	}

	/**
	 * Escapes data for use inside a Java string literal; the quotes are not added.
	 */
	public static String convertToJavaCodeString(String data)
	{
		StringBuffer buffer = new StringBuffer();
		for(int loop=0;loop<data.length();loop++) {
			char c = data.charAt(loop);
			switch(c) {
				case '\\': buffer.append("\\\\"); break;
				case '"': buffer.append("\\\""); break;
				case '\n': buffer.append("\\n"); break;
				case '\r': buffer.append("\\r"); break;
				case '\t': buffer.append("\\t"); break;
				default: buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/**
	 * A key is a name: letters, digits, '_', '-', '.' and ':' only, and not empty.
	 */
	private static boolean isKey(String key)
	{
		if(key.length()==0) {
			return false;
		}
		for(int loop=0;loop<key.length();loop++) {
			char c = key.charAt(loop);
			if(!Character.isLetterOrDigit(c) && c!='_' && c!='-' && c!='.' && c!=':') {
				return false;
			}
		}
		return true;
	}
}
