package org.belnofen.stone.soup.xapp.swing.components;

import java.lang.reflect.Method;

import javax.swing.JDialog;

import org.belnofen.stone.soup.xapp.components.compound.XappSplashPage;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappSwingSplashPage extends JDialog
		implements Runnable, XappSplashPage
{
	
	private volatile boolean canDispose = false;
	private volatile Thread timerThread;
	
	private String alias;
	
	@Override
	public String getAlias() { return alias; }
	@Override
	public void setAlias(String alias) { this.alias = alias; }
	
	/**
	 *	Show a SplashBox .
	 */
	public XappSwingSplashPage(XmlElement xSplash)
	{
		initialize(xSplash);
	}
	/**
	 *	Initialize the SplashBox.
	 */
	private void initialize(XmlElement xSplash)
	{
		try
		{
			// Called by reflection so the class still works on JVMs without setUndecorated. If the
			// call fails, the splash is shown with decorations.
			Method method = getClass().getMethod("setUndecorated", boolean.class);
			method.invoke(this, new Boolean(true));
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			System.out.println("SplashPage.setUndecorated not available in JVM");
		}

		getContentPane().add(new XSwingForm(xSplash));
		
		doLayout();
		pack();
		setResizable(false);
		setLocation(100, 100);
		timerThread = new Thread(this,"splash timer");
		timerThread.start();
		show();
	}
	
	/**
	 *	Dispose the SplashBox.
	 */
	@Override
	public void dispose()
	{
		(new Thread(this,"splash disposer")).start();
	}
	/**
	 *	The method that actually dipose the SplashBox, must be owned by a
	 *	differant Thread to the users Thread otherwise the SplashBox would fade
	 *	while the users Thread was busy.
	 */
	public void run()
	{
		if (Thread.currentThread() == timerThread)
		{
			waitUntilCanDispose();
		}
		else
		{
			// Disposer path: the window stays up until the five-second timer has finished, polling
			// every 100 ms.
			while (!canDispose)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (Exception e) {}
			}
			
			// The super call is required here, because dispose() in this class only starts another
			// thread.
			super.dispose();
		}
	}
	/**
	 *	Block until ready to dispose the SplashBox.
	 */
	public void waitUntilCanDispose()
	{
		try
		{
			Thread.sleep(5000);
		}
		catch (Exception e) {}
		canDispose = true;
	}
	
}
