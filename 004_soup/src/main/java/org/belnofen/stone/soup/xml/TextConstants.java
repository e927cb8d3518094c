/*
 * Shared space, CRLF, CR and LF text constants for XML output.
 */
package org.belnofen.stone.soup.xml;

public interface TextConstants
	{
	public static final String TEXT_SPACE=" ";
	public static final String TEXT_CRLF="\r\n";
	public static final char TEXT_CR='\r';
	public static final char TEXT_LF='\n';
	}
