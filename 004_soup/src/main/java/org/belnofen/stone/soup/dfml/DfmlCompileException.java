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

	/**
	 * Message templates are indexed by code, so the array needs one entry for each code constant.
	 */
	static
	{
		int codes = 1;
		
		// default error template
		message = new String[codes];
		message[0]="Unknown exception code #.";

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
		super(code, new Object[]{new Integer(lineNo)});
	}
}
