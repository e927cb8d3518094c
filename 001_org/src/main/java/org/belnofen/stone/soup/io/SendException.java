package org.belnofen.stone.soup.io;

/**
 * Thrown when sending data over a stream fails.
 */
public class SendException extends Exception
{
	public SendException()
	{
		super();
	}

	/**
	 * SendHelper uses this form, with the underlying exception's text in the message.
	 */
	public SendException(String message)
	{
		super(message);
	}
}
