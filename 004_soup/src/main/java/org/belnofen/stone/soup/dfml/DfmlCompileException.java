package org.belnofen.stone.soup.dfml;

import org.belnofen.stone.soup.exception.ExceptionTemplate;

/**
 * ExceptionTemplate for exceptions from the DfmlCompiler.
 * 
 *
 */
public class DfmlCompileException extends ExceptionTemplate
{
	public static final int UNKNOWN_CODE=0;
	public static final int TAG_CODE=1;

	/**
	 * Message templates are indexed by code, so the array needs one entry for each code constant.
	 * The table is this class's own, so other ExceptionTemplates keep theirs.
	 */
	private static String[] dfmlMessage;

	static
	{
		int codes = 2;
		
		// default error template
		dfmlMessage = new String[codes];
		dfmlMessage[0]="Unknown exception code #.";
		dfmlMessage[1]="DFML tag not well formed or not closed at line #.";

	} 

	protected String[] getTemplates()
	{
		return dfmlMessage;
	}
		
	/**
	 * Instance an exception with the given code and data
	 * @param code
	 * @param data
	 */
	public DfmlCompileException(int code, Object[] data)
	{
		super(code, data);
	}
	
	/**
	 * Instance an exception with the given code and line number
	 * @param code
	 * @param lineNo
	 */
	public DfmlCompileException(int code, int lineNo)
	{
		// The line number becomes the single data item.
		super(code, new Object[]{Integer.valueOf(lineNo)});
	}
}
