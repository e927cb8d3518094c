/*
 * Opens a URL in a browser. It picks a launch command prefix by the os.name system property and
 * otherwise uses java.awt.Desktop.
 */
package org.belnofen.stone.soup.oshelpers;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;

public class OSHelper
{
  private static final String OS = System.getProperty("os.name");
  private static final Hashtable START_BROWSER = new Hashtable();
  
  static
  {
    START_BROWSER.put("Windows XP","rundll32 url.dll,FileProtocolHandler ");
  }
  private OSHelper()
  {
    
  }

  public static final void openBrowser(String url) throws IOException
  {
    String browser = (String) START_BROWSER.get(OS);
    // Desktop is used only when no prefix is registered for this OS and browsing is supported; a
    // malformed URL surfaces as an IOException carrying the parser's message.
    if (browser == null && Desktop.isDesktopSupported()
        && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
    {
      try
      {
        Desktop.getDesktop().browse(new URI(url));
      }
      catch (URISyntaxException e)
      {
        throw new IOException(e.getMessage());
      }
      return;
    }
    Runtime.getRuntime().exec(browser+url);
  }

 
}
