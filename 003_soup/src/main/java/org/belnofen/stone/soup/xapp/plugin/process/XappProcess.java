/*
 * Runs a list of xapp commands as a monitored process. run() creates the inner Process, which
 * starts its own thread to pass each command in order to the application API's doAction, writing
 * "xapp: <command>" to its output first. The outer run announces @Started@, waits for the worker,
 * reports @Finished@ with its exit code, then waits until streaming stops before clearing the
 * running flag. kill sets a stop flag that the worker checks between commands.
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

public class XappProcess extends MonitoredProcess {

    private String[]    commands;
    /**
     * -1 until run copies the worker's exit value.
     */
    private int         exitCode = -1;
    /**
     * Set only by run; kill and waitForEnd dereference it, so they need run to have started first.
     */
    private Process     proc;
    
    private class Process implements Runnable {

        /**
         * volatile because the worker thread writes these while other threads poll them; exitCode
         * stays 1 unless every command completes.
         */
        private volatile int        exitCode = 1;
        private volatile boolean    running = true;
        private volatile boolean    stopRequested = false;
        private PrintStream         out;
        /**
         * Input starts as an empty string stream; getErrorStream returns this same object.
         */
        private InputStream         iStream = new StringInputStream("");
        private OutputStream        oStream = new StringOutputStream();
        private StreamConnection    connection;
      
        
        private Process(String alias) {
            this.connection = new StreamConnection(iStream, oStream, alias + " Stream", -1);
            this.out        = new PrintStream(oStream);
            // The worker thread starts inside the constructor, so commands begin running as soon
            // as run creates the Process.
            new Thread(this, alias + " Process").start();
        }

        public void run() {
            running = true;
            try {
                int     loop = 0;
                
                // stopRequested is checked only between commands, so a command already in doAction
                // finishes before the loop stops.
                while ((loop < commands.length) && !stopRequested) {
                    out.println("xapp: " + commands[loop]);
                    XappRootApplication.getAPI().doAction(commands[loop]);
                    loop++;
                }
                exitCode = 0;
            }
            catch (Exception e) {
                // Any exception ends the loop; its stack trace goes to the output stream and
                // exitCode stays 1.
                out.print(StringArrayHelper.arrayToString(ExceptionHelper.getStackTrace(e), "\n"));
            }
            running = false;
        }
        
        public void destroy() {
            stopRequested = true;
        }

        public void waitFor() {
            // Polls every 10 ms; running becomes false only at the end of run.
            while (running) {
                try { Thread.sleep(10); } catch (Exception e) {};
            }
        }

        public int exitValue() {
            return exitCode;
        }

        public InputStream getInputStream() {
            return iStream;
        }

        public OutputStream getOutputStream() {
            return oStream;
        }
        
        public InputStream getErrorStream() {
            return iStream;
        }
    }

    public XappProcess(String alias, String[] commands) {
        super(alias);
        this.commands = commands;
    }

    public void kill() throws Exception {
        sendToMonitors("@Killing@");
        proc.destroy();
        waitForEnd();
        sendToMonitors("@Killed@");
    }
    
    public void waitForEnd() throws Exception {
        // Waits first for the worker thread, then for the outer run to clear its running flag, and
        // only then calls processExceptions.
        try { proc.waitFor(); } catch (Exception e) {}
        while (isRunning()) {
            try { Thread.sleep(100); } catch (Exception e) {};
        }
        processExceptions();
    }
    
    public int getExitCode() throws Exception {
        waitForEnd();
        return exitCode;
    }

    public void run() {
        try {
            proc = new Process(getAlias());
            
            sendToMonitors("@Started@");
            setRunning(true);
            
            setInputStream(proc.getInputStream());
            setErrorStream(proc.getErrorStream());
            setOutputStream(proc.getOutputStream());

            try { proc.waitFor(); } catch (Exception e) {}

            // e.g. three commands that all succeed give 0; a failure in the second gives 1.
            exitCode = proc.exitValue();
            sendToMonitors("@Finished@ " + exitCode);
        }
        catch (Exception e) {
            e.printStackTrace();
            sendToMonitors("@Exception@ " + e);
        }
        // Polls every 100 ms until isStreaming is false, so setRunning(false) and waitForEnd
        // follow the end of streaming.
        while (isStreaming()) { try { Thread.sleep(100); } catch (Exception e) {}; }
        
        setRunning(false);
    }
}
