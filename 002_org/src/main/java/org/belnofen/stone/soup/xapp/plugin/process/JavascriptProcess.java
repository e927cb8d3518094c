/*
 * Runs a list of script lines as one JavaScript call on the application root and presents it as a
 * monitored process. run creates the inner Process, which starts its own thread to execute the
 * script. run then hands that thread's streams to the monitor base class and blocks until the
 * script's running flag clears. Finally it copies the exit code and reports @Started@, @Finished@
 * or @Exception@ to monitors. waitForEnd, kill and getExitCode all use proc, so run must have
 * created it first.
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
    * Stays -1 until run copies the inner Process's result, which is why getExitCode waits for the
    * end before reading it.
    */
   private int exitCode = -1;
   private Process proc;

   public JavascriptProcess(String alias, String[] commands)
   {
      super(alias);
      this.commands = commands;
   }

   public void kill() throws Exception
   {
      sendToMonitors("@Killing@");
      // This only clears the inner flag that the waits poll, so run's wait returns; waitForEnd
      // then blocks until run marks the process stopped.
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
      catch (Exception e)
      {
      }
      // proc.waitFor returns once the script flag clears, but run may still be streaming; polling
      // isRunning waits until run calls setRunning(false).
      while (isRunning())
      {
         try
         {
            Thread.sleep(100);
         }
         catch(Exception e) {}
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
         // Indicate we are running.
         sendToMonitors("@Started@");
         setRunning(true);
         // Input and error are the same empty string stream; the script's exception report is
         // written to the output stream.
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
         // A reply equal to the text false gives 1 and any other reply gives 0; a thrown exception
         // leaves the inner default of 1.
         exitCode = proc.exitValue();
         sendToMonitors("@Finished@ " + exitCode);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         sendToMonitors("@Exception@ " + e);
      }
      // Stays marked running until streaming stops, so anyone waiting on isRunning sees the end
      // only after the output is handled.
      while (isStreaming())
      {
         try
         {
            Thread.sleep(100);
         }
         catch(Exception e) {}
      }
      setRunning(false);
   }

   private class Process implements Runnable
   {
      /**
       * Starts at 1, so a script that throws is reported as a failure.
       */
      private volatile int exitCode = 1;
      private volatile boolean running = true;
      private PrintStream out;
      private InputStream iStream = new StringInputStream("");
      private OutputStream oStream = new StringOutputStream();
      private StreamConnection connection;

      private Process(String alias)
      {
         this.connection = new StreamConnection(iStream, oStream, alias + " Stream", -1);
         this.out = new PrintStream(oStream);
         // The thread starts inside the constructor, so the script begins as soon as run creates
         // this object.
         new Thread(this, alias + " Process").start();
      }

      public void run()
      {
         running = true;
         try
         {
            // Example: commands {"a()", "b()"} become one script "a()\nb()".
            String commandLine = StringArrayHelper.arrayToString(commands, "\n");
            String reply = XappRootApplication.getRoot().runJavascript(commandLine);
            if (reply.equals("false"))
               exitCode = 1;
            else
               exitCode = 0;
         }
         catch (Exception e)
         {
            out.print(StringArrayHelper.arrayToString(ExceptionHelper.getStackTrace(e), "\n"));
         }
         running = false;
      }

      public void destroy()
      {
         running = false;
      }

      /**
       * Polls every 10 ms and returns once the script thread ends or destroy clears the flag.
       */
      public void waitFor()
      {
         while(running)
         {
            try
            {
               Thread.sleep(10);
            }
            catch(Exception e) {}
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
