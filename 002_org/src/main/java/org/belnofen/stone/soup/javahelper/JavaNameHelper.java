package org.belnofen.stone.soup.javahelper;

/**
 * Converts between the forms of a name: a title ("First Name"), a data name ("firstName") and a
 * class name ("FirstName").
 */
public final class JavaNameHelper
{
	/**
	 * "First Name" or "first name" gives "firstName".
	 */
	public static String titleToDataName(String title)
	{
		String name = titleToClassName(title);
		if(name.length()==0) {
			return name;
		}
		return Character.toLowerCase(name.charAt(0))+name.substring(1);
	}

	/**
	 * "First Name" or "first name" gives "FirstName".
	 */
	public static String titleToClassName(String title)
	{
		StringBuffer name = new StringBuffer();
		boolean newWord = true;
		for(int loop=0;loop<title.length();loop++) {
			char c = title.charAt(loop);
			if(Character.isWhitespace(c)) {
				newWord = true;
			}
			else if(newWord) {
				name.append(Character.toUpperCase(c));
				newWord = false;
			}
			else {
				name.append(c);
			}
		}
		return name.toString();
	}

	/**
	 * "firstName" gives "First Name".
	 */
	public static String dataToTitleName(String dataName)
	{
		return classToTitleName(dataName);
	}

	/**
	 * "FirstName" gives "First Name": each capital starts a new word.
	 */
	public static String classToTitleName(String className)
	{
		StringBuffer title = new StringBuffer();
		for(int loop=0;loop<className.length();loop++) {
			char c = className.charAt(loop);
			if(loop==0) {
				title.append(Character.toUpperCase(c));
			}
			else {
				if(Character.isUpperCase(c)) {
					title.append(' ');
				}
				title.append(c);
			}
		}
		return title.toString();
	}
}
