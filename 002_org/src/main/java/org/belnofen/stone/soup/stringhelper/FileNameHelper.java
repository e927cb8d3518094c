package org.belnofen.stone.soup.stringhelper;

/**
 * Helpers for the parts of a file name.
 */
public final class FileNameHelper
{
	/**
	 * Returns the extension after the last '.' of the name, without the dot: "a.tar.gz" gives "gz".
	 * A name without a dot in its last path part gives "".
	 */
	public static String getExt(String fileName)
	{
		int dot = fileName.lastIndexOf('.');
		int separator = Math.max(fileName.lastIndexOf('/'),fileName.lastIndexOf('\\'));
		if(dot==-1 || dot<separator) {
			return "";
		}
		return fileName.substring(dot+1);
	}
}
