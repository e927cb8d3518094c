package org.belnofen.stone.soup.xapp.plugin.help;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.belnofen.stone.soup.browser.Browser;
import org.belnofen.stone.soup.oshelpers.OSHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Help viewer that tries the system browser first. Otherwise it uses an internal Swing window with
 * Home, Back and Refresh buttons and a history stack.
 */
public class HtmlHelpPlugin extends XappPlugin implements HyperlinkListener, Runnable, ActionListener
{
	private JFrame frame;									// Frame for editor pane
	private JEditorPane browser;							// Main browser window
	private JProgressBar statusBar;							// Status bar for loading pages
	private JButton back;									// Back button
	private String homeUrl;									// Home page URL - set in initialise
	private volatile boolean loading = false;				// Indicates whether loading a page or not
	private String loadingUrl;								// url that is being loaded
	private Stack history = new Stack();					// Stack of visited pages
	
	public HtmlHelpPlugin(String pluginFileName,
			XmlElement definition)
	{
		super(pluginFileName, definition);
	}

	public void initialise()
	{
		// The home page comes from the "homeUrl" child of the plugin definition.
		homeUrl = getDefinition().getElementByName("homeUrl").getValue();
	}

	public XmlElement getMenu()
	{
		XmlElement xMenu = XappMenuFactory.getMenuDefinition("Help");
		XappMenuFactory.addMenuItem(xMenu, "Show Help", "showHelp");
		return xMenu;
	}

	public XmlElement getActions()
	{
		XmlElement xActions = XappPluginFactory.getActionsDefinition();
		XappPluginFactory.addAction(this, xActions, "showHelp");
		return xActions;
	}
	
	/**
	 * Open the help window to the default home page.
	 */
	public void showHelp()
	{
		showHelp(homeUrl);
	}
	
	/**
	 * Open the help window to the URL made of args[1] onwards, joined by spaces
	 * @param args
	 */
	public void showHelp(String[] args)
	{
		// For {"cmd", "a", "b"} the URL becomes "a b"; the command at index 0 is skipped.
		showHelp(StringArrayHelper.arrayToString(args, " ", 1, args.length));
	}
	
	/**
	 * Open the help window to the specified URL
	 * @param url
	 */
	public void showHelp(String url)
	{
		// Open the new URL if we can and return
		try
		{
			// A true result means the system browser took the URL. A false result or any exception
			// falls through to the internal window.
			if (OSHelper.openBrowser(url))
			{
				return;
			}
		}
		catch (Exception e)
		{
			// Do nothing here as will try the main window
		}
		
		// Didn't work for some reason, so open an internal Swing browser window
		if (frame == null)
		{
			// The window is built only once and then reused. back, browser and statusBar are
			// assigned only here, so openPage must not run before this block.
			frame = new JFrame();
			frame.setTitle("Help");
			frame.getContentPane().setLayout(new BorderLayout(5, 2));
			JPanel panel = new JPanel();
			panel.setLayout(new GridLayout(1, 3));
			JButton home = new JButton("Home");
			home.setActionCommand("home");
			home.addActionListener(this);
			back = new JButton("Back");
			back.setActionCommand("back");
			back.addActionListener(this);
			// Back stays disabled until a page has been pushed onto history.
			back.setEnabled(false);
			JButton refresh = new JButton("Refresh");
			refresh.setActionCommand("refresh");
			refresh.addActionListener(this);
			panel.add(home);
			panel.add(back);
			panel.add(refresh);
			browser = new JEditorPane();
			browser.setEditable(false);
			browser.addHyperlinkListener(this);
			statusBar = new JProgressBar();
			statusBar.setStringPainted(true);
			JScrollPane pane = new JScrollPane();
			pane.setViewportView(browser);
			frame.getContentPane().add(panel, BorderLayout.NORTH);
			frame.getContentPane().add(pane, BorderLayout.CENTER);
			frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
			frame.doLayout();
			frame.pack();
		}
		frame.show();
		openPage(url);
	}
	
	/**
	 * Open the specified page by sending a request in its own thread
	 * @param url
	 */
	private void openPage(String url)
	{
		if (loading)
		{
			return;												// A page is still loading
		}
		try
		{
			url = Browser.getURLFor(url);							// Convert to a nice URL
		}
		catch (MalformedURLException me)
		{
			// A bad URL leaves history and loadingUrl unchanged.
			statusBar.setString("Error. Bad URL: "+url);
			return;
		}
		
		// Set up the statusbar and history
		statusBar.setString("Opening page "+url);
		statusBar.setIndeterminate(true);
		// loadingUrl holds the page last shown or requested. Removing any earlier copy before
		// pushing keeps each URL on the stack at most once.
		if (loadingUrl != null)
		{
			if (history.contains(loadingUrl))
			{
				history.remove(loadingUrl);
			}
			history.push(loadingUrl);							// Push the previous URL on the history stack
			back.setEnabled(true);
		}
		loadingUrl = url;										// Store the current url we are attempting to load
		// run reads loadingUrl, so it must be set before the thread starts.
		loading = true;
		new Thread(this, "Page Loader").start();				// Go and load it
	}

	/**
	 * Page loader thread. Attempt to load the URL into the browser
	 */
	public void run()
	{
		String url = loadingUrl;
		loading = true;
		try
		{
			browser.setPage(url);
			statusBar.setString("");
			frame.setTitle(url);
		}
		catch (IOException ioe)
		{
			if (!history.empty())
			{
				loadingUrl = (String)history.pop();				// This one failed, so the page still shown is current again
			}
			if (history.empty())
			{
				back.setEnabled(false);
			}
			statusBar.setString("Failed to open page "+url);
		}
		statusBar.setIndeterminate(false);
		loading = false;										// Can start loading the next page now
	}

	/**
	 * Take the last page off the stack and open it.
	 */
	public void backPage()
	{
		// Stack.pop throws on an empty stack. Back is disabled whenever history is found empty,
		// which keeps this call from being reached then.
		if (loading)
		{
			return;
		}
		String previous = (String)history.pop();
		loadingUrl = null;									// Do not push the current page back onto the stack
		openPage(previous);									// Open this page
		if (history.empty())								// Cannot go back further than the loading page so disable the back button
		{
			back.setEnabled(false);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		if (command.equals("home"))
		{
			openPage(homeUrl);
		}
		else if (command.equals("back"))
		{
			backPage();
		}
		else if (command.equals("refresh"))
		{
			// Reloads the current URL. openPage first moves that same URL to the top of history.
			openPage(loadingUrl);
		}
	}

	public void hyperlinkUpdate(HyperlinkEvent hle)
	{
		HyperlinkEvent.EventType type = hle.getEventType();
		if (type == HyperlinkEvent.EventType.ENTERED)
		{
			browser.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			statusBar.setString(hle.getURL().toString());
		}
		else if (type == HyperlinkEvent.EventType.EXITED)
		{
			browser.setCursor(Cursor.getDefaultCursor());
			statusBar.setString(" ");
		}
		else
		{
			// Any other event type, that is ACTIVATED, follows the link.
			openPage(hle.getURL().toString());					// Open the new URL
		}
	}

}
