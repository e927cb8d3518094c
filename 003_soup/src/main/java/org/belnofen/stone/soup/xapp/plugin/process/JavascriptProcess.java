/*
 * Runs the given command lines as one script in the root application's JavaScript engine on a
 * separate thread, and presents that run as a MonitoredProcess. The outer run builds the inner
 * Process, which starts the worker thread at once. It then publishes the worker's streams, waits
 * for the worker, copies its exit code and reports @Started@ and @Finished@ to monitors. A script
 * result of "false" gives exit code 1 and any other result gives 0.
 */
package org.belnofen.stone.soup.xapp.plugin.process;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.io.StreamConnection;
import org.belnofen.stone.soup.process.monitor.MonitoredProcess;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.stringhelper.StringInputStream;
import org.belnofen.stone.soup.stringhelper.StringOutputStream;
import org.belnofen.stone.soup.xapp.XappRootApplication;

public class JavascriptProcess extends MonitoredProcess
{
private String[] commands;
/**
 * Stays -1 until run copies the worker's exit value; getExitCode waits for the end before reading
 * it.
 */
private int exitCode = -1;
private Process proc;
	
private class Process implements Runnable
{
	/**
	 * Starts at 1 so that a script that throws still counts as failed, because the catch block
	 * never sets it.
	 */
	private volatile int exitCode= 1;
	private volatile boolean running= true;
	private PrintStream out;
	private InputStream iStream= new StringInputStream("");
	private OutputStream oStream= new StringOutputStream();
	private StreamConnection connection;
	
	private Process(String alias)
	{
		connection= new StreamConnection(iStream,oStream,alias+" Stream",-1);
		out = new PrintStream(oStream);
		// The thread starts inside the constructor, so the script may already be running before
		// the outer run publishes the streams.
		new Thread(this,alias+" Process").start();
	}
	
	public void run()
	{
		running= true;
		try {
			String script= StringArrayHelper.arrayToString(commands,"\n");
				String result= XappRootApplication.getRoot().runJavascript(script);
				if (result.equals("false")) exitCode= 1;
				else exitCode= 0;
		} catch (Exception e) {
			// The stack trace goes to the output stream, which the outer class publishes through
			// setOutputStream.
			out.print(StringArrayHelper.arrayToString(ExceptionHelper.getStackTrace(e),"\n"));
		}
		running= false;
	}
	
	/**
	 * Only clears the flag so that waitFor returns; the worker thread is not interrupted.
	 */
	public void destroy()
	{
		running= false;
	}
	
	public void waitFor()
	{
		while (running)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (Exception e) {}
		}
	}
	
	public int exitValue()
	{
		return(exitCode);
	}

	public InputStream getInputStream() {
		return(iStream);
	}

	public OutputStream getOutputStream() {
		return(oStream);
	}

	/**
	 * Returns the same empty stream as getInputStream.
	 */
	public InputStream getErrorStream() {
		return(iStream);
	}

}

public JavascriptProcess(String alias, String[] args)
{
	super(alias);
	commands= args;
}

public void kill() throws Exception
{
	sendToMonitors("@Killing@");
	proc.destroy();
	waitForEnd();
	sendToMonitors("@Killed@");
}

public void waitForEnd() throws Exception
{
	try
	{
		proc.waitFor();
	}
	catch (Exception e) {}
	while (isRunning())
	{
		try
		{
			Thread.sleep(100);
		}
		catch (Exception e) {}
	}
	processExceptions();
}

public int getExitCode() throws Exception
{
	waitForEnd();
	return(exitCode);
}

	
public void run()
{
	try
	{
		proc= new Process(getAlias());
		sendToMonitors("@Started@");
		setRunning(true);

		setInputStream(proc.getInputStream());
		setErrorStream(proc.getErrorStream());
		setOutputStream(proc.getOutputStream());

		try
		{
			proc.waitFor();
		}
		catch (Exception e) {}

		exitCode= proc.exitValue();
		sendToMonitors("@Finished@ "+exitCode);
	}
	catch (Exception e)
	{
		e.printStackTrace();
		sendToMonitors("@Exception@ "+e);
	}
	// Keeps isRunning true until streaming stops, so waitForEnd, which polls isRunning, also waits
	// for the output to drain.
	while (isStreaming())
	{
		try
		{
			Thread.sleep(100);
		}
		catch (Exception e) {}
	}
	setRunning(false);
}
}
