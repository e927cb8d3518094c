package org.belnofen.stone.soup.xml;

import org.belnofen.stone.soup.exception.ExceptionTemplate;

/**
 * Thrown by the XmlParser. The code picks the message; the data fills its # marks.
 */
public class XmlParseException extends ExceptionTemplate
{
	public static final int UNKNOWN_CODE = 0;
	public static final int END_TAG_MISMATCH_CODE = 1;
	public static final int IO_CODE = 2;
	public static final int IMPORT_CODE = 4;
	public static final int EMPTY_TAG_CODE = 5;
	public static final int IMPORT_NO_SOURCE_CODE = 7;
	public static final int FILE_NOT_FOUND_CODE = 8;

	/**
	 * Each text sits at the index of its code. Codes 3 and 6 are not thrown.
	 */
	private static final String[] templates = new String[] {
		"Unknown xml parse error #.",
		"End tag does not match the open tag at line #. Found </#> for <#> opened at line #.",
		"Read error at '#' line #. #",
		"Xml parse error #.",
		"Failed to import # at line #. #",
		"Empty tag at line #.",
		"Xml parse error #.",
		"Import without url or file at line # #.",
		"File # not found."
	};

	public XmlParseException(int code, Object[] data)
	{
		super( code, data );
	}

	/**
	 * The line number becomes the single data item.
	 */
	public XmlParseException(int code, int lineNo)
	{
		super( code, new Object[] { "" + lineNo } );
	}

	protected String[] getTemplates()
	{
		return templates;
	}
}
