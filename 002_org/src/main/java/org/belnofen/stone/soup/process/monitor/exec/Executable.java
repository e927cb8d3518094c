package org.belnofen.stone.soup.process.monitor.exec;

import java.io.File;

import org.belnofen.stone.soup.process.monitor.MonitoredProcess;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;

/**
 * 
 * The Executable class allows a command to be run and the stdin, stdout and
 * stderr to be streamed to an IO class.
 * <p>
 * Filename: Executable.java<br>
 * <p>
 * 
 */
public class Executable extends MonitoredProcess {

	//
	// --- Local reference to the process
	private Process proc;
	//
	// --- The command that we want to run
	private String[] args;
	private String workingDirectory;
	private int exitCode = -1;

	/**
	 * Creates a new Executable from the command to run.
	 * 
	 * @param args
	 *            the command and parameters to run.
	 */
	public Executable(
			String[] args) {
		// Defaults the working directory to the directory the JVM was started in.
		this(args, System.getProperty("user.dir"));

	}

	/**
	 * Creates a new Executable from the command to run.
	 * 
	 * @param args
	 *            the command and parameters to run.
	 */
	public Executable(
			String[] args, String workingDirectory) {
		// The monitor name is the arguments joined with single spaces. The process itself is
		// started from the argument array, so an argument that contains spaces stays a single
		// argument.
		super(StringArrayHelper.arrayToString(args, " "));
		this.args = args;
		this.workingDirectory = workingDirectory;
	}

	/**
	 * Attempt to kill the process being monitored.
	 */
	public void kill() throws Exception {
		// Only valid once run has created the process; until then proc is null.
		sendToMonitors("@Killing@");
		proc.destroy();
		waitForEnd();
		sendToMonitors("@Killed@");
	}

	/**
	 * Wait for the process being monitored to end.
	 */
	public void waitForEnd() throws Exception {
		try {
			proc.waitFor();
		} catch (Exception e) {
		}
		// waitFor alone is not enough. run clears the running flag only after the output has
		// stopped streaming, so this loop waits for that as well.
		while (isRunning()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		processExceptions();
	}

	public int getExitCode() throws Exception {
		// Blocks until the process and its streaming have ended. The value stays -1 if the process
		// could not be started.
		waitForEnd();
		return exitCode;
	}

	/**
	 * The main background thread that is used to run the process and stream the
	 * IO whilst it is running.
	 */
	public void run() {
		try {
			// A null environment makes the child inherit this JVM's environment.
			proc = Runtime.getRuntime().exec(args, null,
					new File(workingDirectory));
			sendToMonitors("@Started@");
			setRunning(true);
			// The output stream is set first, since a script may answer the first prompt as soon
			// as the input is streamed.
			setOutputStream(proc.getOutputStream());
			setInputStream(proc.getInputStream());
			setErrorStream(proc.getErrorStream());

			//
			// --- At this point we want to wait for the streaming to loop and
			// check
			// that the streaming has stopped as well.
			try {
				proc.waitFor();
			} catch (Exception e) {
			}
			exitCode = proc.exitValue();
			sendToMonitors("@Finished@ " + exitCode);
		} catch (Exception e) {
			e.printStackTrace();
			sendToMonitors("@Exception@ " + e);
		}

		// --- Check if we have ended streaming as well.
		while (isStreaming()) {
			try {
				Thread.sleep(100);
			} catch (Exception e2) {
			}
		}
		setRunning(false);
	}

}
