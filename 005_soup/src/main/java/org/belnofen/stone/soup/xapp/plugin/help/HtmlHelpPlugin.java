/*
 * Shows HTML help pages in a Swing window that is built on first use. The window has Home, Back
 * and Refresh buttons, an editor pane that follows links, and a progress bar used as a status
 * line. Each load goes through openPage: it resolves the address, pushes the previous page onto a
 * history stack and starts a background thread, whose run method loads the page into the pane. The
 * loading flag and loadingUrl are shared between the Swing thread and that loader thread, and
 * loadingUrl holds the page shown or being loaded.
 */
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
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

public class HtmlHelpPlugin extends XappPlugin implements HyperlinkListener,Runnable,ActionListener
{
	private JFrame frame;
	private JEditorPane browser;
	private JProgressBar statusBar;
	private JButton back;

	private String homeUrl;
	private String loadingUrl;
	private volatile boolean loading = false;
	private Stack history = new Stack();

	public HtmlHelpPlugin(
		String pluginFileName,
		XmlElement definition)
	{
		super(pluginFileName,definition);
	}

	public void hyperlinkUpdate(
		HyperlinkEvent hle)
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
			openPage(hle.getURL().toString());
		}
	}

	public void initialise()
	{
		// homeUrl is read from the homeUrl child of the plugin definition and is used by
		// showHelp() and the Home button.
		homeUrl = getDefinition().getElementByName("homeUrl").getValue();
	}

	public XmlElement getMenu()
	{
		XmlElement xMenu = XappMenuFactory.getMenuDefinition("Help");
		XappMenuFactory.addMenuItem(xMenu,"Show Help","showHelp");
		return xMenu;
	}

	public XmlElement getActions()
	{
		XmlElement xActions = XappPluginFactory.getActionsDefinition();
		XappPluginFactory.addAction(this,xActions,"showHelp");
		return xActions;
	}

	public void showHelp()
	{
		showHelp(homeUrl);
	}

	public void showHelp(
		String[] args)
	{
		// The address is built from args starting at index 1, joined with spaces, so args[0] is
		// not part of it.
		showHelp(StringArrayHelper.arrayToString(args," ",1,args.length));
	}

	public void showHelp(
		String url)
	{
		// The window and its widgets are built only on the first call; openPage and the listeners
		// use these fields, so showHelp must run before them.
		if (frame == null)
		{
			frame = new JFrame();
			frame.setTitle("Help");
			frame.getContentPane().setLayout(new BorderLayout(5,2));

			JPanel panel = new JPanel();
			panel.setLayout(new GridLayout(1,3));

			JButton home = new JButton("Home");
			home.setActionCommand("home");
			home.addActionListener(this);

			back = new JButton("Back");
			back.setActionCommand("back");
			back.addActionListener(this);
			// Back starts disabled because history is empty until a second page is opened.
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

	private void openPage(
		String url)
	{
		// A page still loading is left to finish, so loaders never race on loadingUrl and history.
		if (loading)
		{
			return;
		}
		// A bad address only reports on the status bar; it leaves loadingUrl and history
		// untouched.
		try
		{
			url = Browser.getURLFor(url);
		}
		catch (MalformedURLException me)
		{
			statusBar.setString("Error. Bad URL: "+url);
			return;
		}

		statusBar.setString("Opening page "+url);
		statusBar.setIndeterminate(true);

		// loadingUrl is null on the first load and after Back or Refresh, so nothing is pushed
		// then. A URL already in history is moved to the top rather than stored twice: after
		// visiting A, B, A the history is [A,B], and opening C from A gives [B,A].
		if (loadingUrl != null)
		{
			if (history.contains(loadingUrl))
			{
				history.remove(loadingUrl);
			}
			history.push(loadingUrl);
			back.setEnabled(true);
		}
		loadingUrl = url;
		// loading is set here on the Swing thread, before the loader starts, so a second click is
		// refused at once.
		loading = true;
		new Thread(this, "Page Loader").start();
	}

	public void run()
	{
		// The address is copied to a local so the failure path can reset loadingUrl and still
		// report the address that failed.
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
			// On failure the top history entry is taken back as the current page and Back is
			// disabled if that empties the stack.
			if (!history.empty())
			{
				loadingUrl = (String)history.pop();
			}
			if (history.empty())
			{
				back.setEnabled(false);
			}

			statusBar.setString("Failed to open page "+url);
		}

		statusBar.setIndeterminate(false);
		// loading is cleared last, so a new page can be opened only after the status bar has been
		// reset.
		loading = false;
	}

	public void backPage()
	{
		if (loading)
		{
			return;
		}
		// The page being left is not pushed, so with history [A] while on B, Back leaves history
		// [] while on A.
		String url = (String)history.pop();
		// java.util.Stack.pop throws EmptyStackException on an empty stack; Back is disabled
		// whenever this method or the loader's failure path empties history.
		loadingUrl = null;
		openPage(url);
		if (history.empty())
 		{
  			back.setEnabled(false);
		}
	}

	public void actionPerformed(
		ActionEvent e)
	{
		String command = e.getActionCommand();
		// Commands match those set on the buttons in showHelp. Refresh is refused while a load
		// runs, because clearing loadingUrl then would keep the page being loaded out of history.
		if (command.equals("home"))
		{
			openPage(homeUrl);
		}
		else if (command.equals("back"))
		{
			backPage();
		}
		else if (command.equals("refresh") && !loading)
		{
			// The page is loaded again without pushing it, so Back after Refresh still returns to
			// the page before.
			String url = loadingUrl;
			loadingUrl = null;
			openPage(url);
		}
	}
}
