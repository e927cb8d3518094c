package org.belnofen.stone.soup.exception;

import org.belnofen.stone.soup.stringhelper.StringGenerator;

/**
 * An exception whose text comes from a table of message templates indexed by a code.
 * Each # in a template is filled with the next item of the data given at construction.
 * Subclasses fill the table in a static block.
 */
public class ExceptionTemplate extends Exception
{
	/**
	 * The message templates, one for each code. Subclasses assign it in their static block.
	 */
	protected static String[] message = new String[] { "Unknown exception code #." };

	private int code;
	private Object[] data;

	/**
	 * Instance an exception with the given code and data
	 * @param code The index of the message template
	 * @param data The items that fill the # marks of the template
	 */
	public ExceptionTemplate(int code, Object[] data)
	{
		this.code = code;
		this.data = data;
	}

	/**
	 * The template table. A subclass that must not share the static table returns its own.
	 */
	protected String[] getTemplates()
	{
		return message;
	}

	/**
	 * The template of this exception's code filled from the data, or the template of code 0 with
	 * the code as its data when the code has no template.
	 */
	public String getMessage()
	{
		String[] templates = getTemplates();
		if( templates != null && code >= 0 && code < templates.length && templates[code] != null )
		{
			return StringGenerator.generateStringWithMask( templates[code], data );
		}
		String template = "Unknown exception code #.";
		if( templates != null && templates.length > 0 && templates[0] != null )
		{
			template = templates[0];
		}
		return StringGenerator.generateStringWithMask( template, new Object[] { "" + code } );
	}
}
