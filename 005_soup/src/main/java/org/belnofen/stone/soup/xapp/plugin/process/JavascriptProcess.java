/*
 * Runs a list of lines as one JavaScript script through the root application and exposes it as a
 * MonitoredProcess. run creates the inner Process, which starts its own thread at once, and wires
 * up its streams. It then waits for the script and sends @Started@, then @Finished@ with the exit
 * code or @Exception@, to the monitors. The inner Process sets exit code 1 when the script returns
 * "false" and 0 for any other result; a thrown exception leaves it at 1 and prints the stack trace
 * to the output stream. kill, waitForEnd and getExitCode use proc, so run must have created it
 * first.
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
	private int exitCode = -1;
	private Process proc;

	private class Process implements Runnable
	{
		private volatile int exitCode = 1;
		private volatile boolean running = true;
		private PrintStream out;
		private InputStream iStream;
		private OutputStream oStream;
		private StreamConnection connection;

		private Process(
			String alias)
		{
			this.iStream = new StringInputStream("");
			this.oStream = new StringOutputStream();
			this.connection = new StreamConnection(iStream,oStream,alias+" Stream",-1L);
			this.out = new PrintStream(oStream);
			new Thread(this,alias+" Process").start();
		}

		public void run()
		{
			running = true;
			try
			{
				// The lines are joined with newlines, so {"a=1","a>0"} becomes "a=1\na>0".
				String script = StringArrayHelper.arrayToString(commands,"\n");
				String result = XappRootApplication.getRoot().runJavascript(script);
				// A null result throws here and is caught below, which leaves the exit code at 1.
				if (result.equals("false"))
				{
					exitCode = 1;
				}
				else
				{
					exitCode = 0;
				}
			}
			catch (Exception e)
			{
				out.print(StringArrayHelper.arrayToString(ExceptionHelper.getStackTrace(e),"\n"));
			}
			running = false;
		}

		public void destroy()
		{
			// This only clears the flag, which ends waitFor's polling; the script thread itself
			// keeps running.
			running = false;
		}

		public void waitFor()
		{
			// Waits by polling the flag every 10 ms.
			while (running)
			{
				try
				{
					Thread.sleep(10);
				}
				catch (Exception e)
				{
				}
			}
		}

		public int exitValue()
		{
			return exitCode;
		}

		public InputStream getInputStream()
		{
			return iStream;
		}

		public OutputStream getOutputStream()
		{
			return oStream;
		}

 		public InputStream getErrorStream()
		{
			return iStream;
		}
	}

	public JavascriptProcess(
		String alias,
		String[] args)
	{
		super(alias);
		this.commands=args;
	}

	public void kill()
		throws Exception
	{
		sendToMonitors("@Killing@");
		proc.destroy();
		waitForEnd();
		sendToMonitors("@Killed@");
	}

	public void waitForEnd()
		throws Exception
	{
		try
		{
			proc.waitFor();
		}
		catch (Exception e)
		{
		}
		// Also waits until run has cleared the running state, which happens only after streaming
		// stops, and then handles the exceptions recorded during the run.
		while (isRunning())
		{
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e)
			{
			}
		}
		processExceptions();
	}

	public int getExitCode()
		throws Exception
	{
		waitForEnd();
		// Blocks until the process has fully ended; the value is -1 if run never got as far as
		// reading the exit value.
		return exitCode;
	}

	public void run()
	{
		try
		{
			// Creating Process starts the script thread, so the script may already be running
			// before @Started@ is sent.
			proc = new Process(getAlias());
			sendToMonitors("@Started@");
			setRunning(true);
			setInputStream(proc.getInputStream());
			setErrorStream(proc.getErrorStream());
			setOutputStream(proc.getOutputStream());
			try
			{
				proc.waitFor();
			}
			catch (Exception e)
			{
			}
			// The exit value is read only after waitFor returns, once the script thread has set
			// it.
			exitCode = proc.exitValue();
			sendToMonitors("@Finished@ "+exitCode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			sendToMonitors("@Exception@ "+e);
		}
		// The running state stays set until streaming stops, so waitForEnd returns only after
		// that.
		while (isStreaming())
		{
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e)
			{
			}
		}
		setRunning(false);
	}
}
