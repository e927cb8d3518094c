/*
 * Opens a URL in a browser. When the running OS name has an entry in the command table, that
 * command is split on whitespace, the URL is appended as one last argument and the result runs as
 * a process; otherwise the desktop browse call is used and any failure becomes an IOException.
 */
package org.belnofen.stone.soup.oshelpers;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.Hashtable;

public class OSHelper
{
	private static final String	OS					= System.getProperty("os.name");
	private static final Hashtable START_BROWSER	= new Hashtable();
	static
	{
		START_BROWSER.put("Windows XP", "rundll32 url.dll,FileProtocolHandler ");
	}

	private OSHelper()
	{
	}

	public static final void openBrowser(String url) throws IOException
	{
		String command = (String)START_BROWSER.get(OS);
		// Other systems open the url through the desktop's own browser.
		if (command == null)
		{
			try
			{
				Desktop.getDesktop().browse(new URI(url));
			}
			catch (Exception e)
			{
				throw new IOException("No browser could be opened for " + url + ": " + e);
			}
			return;
		}
		String[] parts = String.valueOf(command).trim().split("\\s+");
		String[] commandArray = new String[parts.length + 1];
		System.arraycopy(parts, 0, commandArray, 0, parts.length);
		// A separate array element keeps the URL whole; exec with a single string would split it
		// at any space.
		commandArray[parts.length] = url;
		Runtime.getRuntime().exec(commandArray);
	}

}
