package org.belnofen.stone.soup.stringhelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

/**
 * Static helpers that split strings into arrays of fields and join them again.
 */
public final class StringArrayHelper
{
	/**
	 * Splits data at every separator. Empty fields inside the data are kept ("a,,b" gives a, "" and
	 * b) but empty fields at the end are dropped, so "a\nb\n" gives two lines and "" none.
	 */
	public static String[] parseFields(String data,char separator)
	{
		Vector<String> fields = new Vector<String>();
		int start = 0;
		int index = data.indexOf(separator);
		while(index!=-1) {
			fields.addElement(data.substring(start,index));
			start = index+1;
			index = data.indexOf(separator,start);
		}
		fields.addElement(data.substring(start));
		return toArray(fields);
	}

	/**
	 * Splits data at any of the characters in separators, like a StringTokenizer: empty fields are
	 * dropped, so "a\r\nb" split on "\n\r" gives a and b.
	 */
	public static String[] parseFields(String data,String separators)
	{
		Vector<String> fields = new Vector<String>();
		StringBuffer field = new StringBuffer();
		for(int loop=0;loop<data.length();loop++) {
			char c = data.charAt(loop);
			if(separators.indexOf(c)!=-1) {
				if(field.length()>0) {
					fields.addElement(field.toString());
				}
				field = new StringBuffer();
			}
			else {
				field.append(c);
			}
		}
		if(field.length()>0) {
			fields.addElement(field.toString());
		}
		return fields.toArray(new String[fields.size()]);
	}

	/**
	 * Splits data at the separator outside quotes. The quote characters group a field and are
	 * removed: 'save "my file.xml"' split on ' ' gives save and my file.xml. Empty fields follow
	 * the rules of parseFields(String,char).
	 */
	public static String[] parseFields(String data,char separator,char openQuote,char closeQuote)
	{
		Vector<String> fields = new Vector<String>();
		StringBuffer field = new StringBuffer();
		boolean quoted = false;
		for(int loop=0;loop<data.length();loop++) {
			char c = data.charAt(loop);
			if(quoted) {
				if(c==closeQuote) {
					quoted = false;
				}
				else {
					field.append(c);
				}
			}
			else if(c==openQuote) {
				quoted = true;
			}
			else if(c==separator) {
				fields.addElement(field.toString());
				field = new StringBuffer();
			}
			else {
				field.append(c);
			}
		}
		fields.addElement(field.toString());
		return toArray(fields);
	}

	/**
	 * Splits data at runs of white space; no field is empty.
	 */
	public static String[] parseSpacedFields(String data)
	{
		return parseFields(data," \t\n\r\f");
	}

	public static String[] removeEmptyStrings(String[] data)
	{
		Vector<String> fields = new Vector<String>();
		for(int loop=0;loop<data.length;loop++) {
			if(data[loop]!=null && data[loop].length()>0) {
				fields.addElement(data[loop]);
			}
		}
		return fields.toArray(new String[fields.size()]);
	}

	public static String arrayToString(String[] data,String separator)
	{
		return arrayToString(data,separator,0,data.length);
	}

	/**
	 * Joins the entries from start up to, but not including, end.
	 */
	public static String arrayToString(String[] data,String separator,int start,int end)
	{
		StringBuffer buffer = new StringBuffer();
		for(int loop=start;loop<end;loop++) {
			if(loop>start) {
				buffer.append(separator);
			}
			buffer.append(data[loop]);
		}
		return buffer.toString();
	}

	/**
	 * Sorts the array in place, ascending for a positive direction and descending for a negative
	 * one, and returns it.
	 */
	public static String[] sort(String[] data,int direction)
	{
		if(direction<0) {
			Arrays.sort(data,Collections.reverseOrder());
		}
		else {
			Arrays.sort(data);
		}
		return data;
	}

	public static Vector stringArrayToVector(String[] data)
	{
		Vector<String> vector = new Vector<String>(data.length);
		for(int loop=0;loop<data.length;loop++) {
			vector.addElement(data[loop]);
		}
		return vector;
	}

	public static String[] vectorToStringArray(Vector data)
	{
		String[] strings = new String[data.size()];
		for(int loop=0;loop<strings.length;loop++) {
			strings[loop] = String.valueOf(data.elementAt(loop));
		}
		return strings;
	}

	private static String[] toArray(Vector<String> fields)
	{
		// Trailing empty fields are dropped.
		while(fields.size()>0 && fields.lastElement().length()==0) {
			fields.removeElementAt(fields.size()-1);
		}
		return fields.toArray(new String[fields.size()]);
	}
}
