package org.belnofen.stone.soup.wiki.upload.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JFrame;

import org.belnofen.stone.soup.oshelpers.OSHelper;

/**
 * Does a browser's part for one of the wiki's applets, as no browser runs applets any more: the
 * applet is shown in a frame as if embedded in the page url + pageName, with the parameters
 * pageName and url. Documents it asks to show open in the system browser.
 * 
 * <pre>
 * java ... AppletHost org.belnofen.stone.soup.wiki.upload.applet.UploadApplet http://127.0.0.1:8181 /Main
 * </pre>
 */
public class AppletHost implements AppletStub, AppletContext
	{
	private Applet applet;
	private JFrame frame;
	private String url;
	private String pageName;
	private boolean active = false;
	private Hashtable streams = new Hashtable();

	public static void main(String[] args) throws Exception
		{
		if (args.length != 3)
			{
			System.out.println("Usage: AppletHost <applet class> <url> <pageName>");
			return;
			}
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		new AppletHost(applet, args[1], args[2]).frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		}

	/**
	 * Shows the applet in a frame of its own, then calls its init and start as a browser does.
	 */
	public AppletHost(Applet applet, String url, String pageName)
		{
		this.applet = applet;
		this.url = url;
		this.pageName = pageName;
		applet.setStub(this);
		frame = new JFrame(url + pageName);
		frame.getContentPane().add(applet);
		frame.setSize(300, 100);
		applet.init();
		frame.setVisible(true);
		applet.start();
		active = true;
		}

	public boolean isActive()
		{
		return active;
		}

	public URL getDocumentBase()
		{
		try
			{
			return new URL(url + pageName);
			}
		catch (MalformedURLException e)
			{
			throw new IllegalArgumentException(e);
			}
		}

	public URL getCodeBase()
		{
		try
			{
			return new URL(url + "/");
			}
		catch (MalformedURLException e)
			{
			throw new IllegalArgumentException(e);
			}
		}

	public String getParameter(String name)
		{
		if (name.equals("pageName"))
			return pageName;
		if (name.equals("url"))
			return url;
		return null;
		}

	public AppletContext getAppletContext()
		{
		return this;
		}

	public void appletResize(int width, int height)
		{
		frame.setSize(width, height);
		}

	public AudioClip getAudioClip(URL url)
		{
		return Applet.newAudioClip(url);
		}

	public Image getImage(URL url)
		{
		return Toolkit.getDefaultToolkit().getImage(url);
		}

	public Applet getApplet(String name)
		{
		return null;
		}

	public Enumeration getApplets()
		{
		return Collections.enumeration(Collections.singletonList(applet));
		}

	public void showDocument(URL url)
		{
		try
			{
			OSHelper.openBrowser(url.toExternalForm());
			}
		catch (Exception e)
			{
			showStatus(e.getMessage());
			}
		}

	public void showDocument(URL url, String target)
		{
		showDocument(url);
		}

	public void showStatus(String status)
		{
		System.out.println(status);
		}

	public void setStream(String key, InputStream stream)
		{
		if (stream == null)
			streams.remove(key);
		else
			streams.put(key, stream);
		}

	public InputStream getStream(String key)
		{
		return (InputStream) streams.get(key);
		}

	public Iterator getStreamKeys()
		{
		return streams.keySet().iterator();
		}
	}
