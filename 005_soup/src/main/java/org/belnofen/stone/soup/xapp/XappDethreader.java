/*
 * Builds the XmlXappView application by reflection on a new thread in a ThreadGroup named after
 * the application; getXapp blocks, polling every 50 ms, until that thread is done and returns the
 * view, or null when construction threw. The constructor used depends on the inputs: none without
 * a file, the file alone without a frame, else file and frame.
 */
package org.belnofen.stone.soup.xapp;

import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;

public class XappDethreader implements Runnable
{
	/**
	 * Volatile so getXapp's loop sees the worker's write.
	 */
	private volatile boolean	ready	= false;
	private String	applicationName;
	private String	applicationFile;
	private XappApplicationFrame frame;
	private XmlApplication	view;

	public XappDethreader(String applicationName, String applicationFile,XappApplicationFrame frame)
	{
		this.applicationName = applicationName;
		this.applicationFile = applicationFile;
		this.frame = frame;
		
		ThreadGroup group = new ThreadGroup(applicationName);
		new Thread(group, this, applicationName).start();
	}

	public XmlApplication getXapp()
	{
		while (!ready)
		{
			try
			{
				Thread.sleep(50);
			}
			catch (Exception e)
			{
			}
		}
		return view;
	}

	public void run()
	{
		try
		{
			Class clazz = Class.forName("org.belnofen.stone.soup.xapp.application.viewers.XmlXappView");
			if (applicationFile==null)
			{
				view = (XmlApplication) clazz.newInstance();
			}
			else
			{
				if (frame==null)
				{
					view = (XmlApplication) clazz.getConstructor(new Class[] { String.class }).newInstance(applicationFile);
				}
				else
				{
					view = (XmlApplication) clazz.getConstructor(new Class[] { String.class,XappApplicationFrame.class }).newInstance(applicationFile,frame);
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		ready = true;
	}

}
