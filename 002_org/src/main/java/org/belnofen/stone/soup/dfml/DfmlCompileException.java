/*
 * A compilation exception that puts a single entry, for code 0, into the inherited message table.
 */
package org.belnofen.stone.soup.dfml;

import org.belnofen.stone.soup.exception.ExceptionTemplate;

public class DfmlCompileException extends ExceptionTemplate
{
	public final static int UNKNOWN_CODE = 0;
	
	static 
	{
		message = new String[1];
		message[0] = "Unknown exception code #.";
	}
	
	public DfmlCompileException(int code,Object[] values)
	{
		super(code,values);
	}
	
	public DfmlCompileException(int code,int value)
	{
		// Wraps the single int in a one-element argument array.
		super(code,new Object[] {new Integer(value)});
	}
}
