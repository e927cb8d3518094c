/*
 * Runs a list of xapp API commands as a monitored process, imitating an operating-system process
 * with an inner Process class. That class's own thread executes each command through
 * XappRootApplication.getAPI().doAction. run creates the inner process, reports '@Started@',
 * exposes its streams to the monitor machinery, waits for it and reports '@Finished@' with the
 * exit code. running stays true until streaming has stopped. kill sets a stop flag, so the command
 * in progress completes and no further commands start.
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

public class XappProcess extends MonitoredProcess
{
  private String []commands;
  /**
   * Stays -1 unless run obtained an exit value from the inner process.
   */
  private int exitCode = -1;
  private Process proc;

  public XappProcess(String processID,String []commands)
  {
    super(processID);
    this.commands = commands;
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
    // Waits first for the command thread, then polls until run has finished streaming, and only
    // then calls processExceptions.
    try { proc.waitFor(); } catch (Exception e) {}
    while (isRunning())
    {
      try { Thread.sleep(100); } catch (Exception e) {}
    }
    processExceptions();
  }

  public int getExitCode() throws Exception
  {
    waitForEnd();
    return exitCode;
  }

  public void run()
  {
    try
    {
      proc = new Process(getAlias());
      sendToMonitors("@Started@");
      setRunning(true);
      setInputStream(proc.getInputStream());
      setErrorStream(proc.getErrorStream());
      setOutputStream(proc.getOutputStream());
      try { proc.waitFor(); } catch (Exception e) {}
      exitCode = proc.exitValue();
      sendToMonitors("@Finished@ "+exitCode);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      sendToMonitors("@Exception@ "+e);
    }
    while (isStreaming())
    {
      try { Thread.sleep(100); } catch (Exception e) {}
    }
    setRunning(false);
  }

  private class Process implements Runnable
  {
    /**
     * Starts at 1 and becomes 0 once the command loop ends without an exception, including when
     * the loop stopped early after destroy.
     */
    private int exitCode = 1;
    /**
     * volatile because these flags are written on one thread and polled on others.
     */
    private volatile boolean running = true;
    private volatile boolean stopped = false;
    private PrintStream out;
    /**
     * The input and error streams are the same object, and each command is echoed to oStream as
     * 'xapp: <command>'.
     */
    private InputStream iStream = new StringInputStream("");
    private OutputStream oStream = new StringOutputStream();
    private StreamConnection connection;

    private Process(String alias)
    {
      // The constructor starts the command thread at once, so commands begin running as soon as
      // run creates this object.
      connection = new StreamConnection(iStream,oStream,alias+" Stream",-1);
      out = new PrintStream(oStream);
      new Thread(this,alias+" Process").start();
    }

    public void run()
    {
      running = true;
      try
      {
        for (int i = 0;i < commands.length && !stopped;i++)
        {
          out.println("xapp: "+commands[i]);
          XappRootApplication.getAPI().doAction(commands[i]); 
        }
        exitCode = 0;
      }
      catch (Exception e)
      {
        out.print(StringArrayHelper.arrayToString(ExceptionHelper.getStackTrace(e),"\n"));
      }
      running = false;
    }

    public void destroy()
    {
      stopped = true;
    }

    public void waitFor()
    {
      // Polls every 10 ms until the command thread finishes.
      while (running)
      {
        try { Thread.sleep(10); } catch (Exception e) {}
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
}
