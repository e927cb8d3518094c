package org.belnofen.stone.soup.process.monitor.stream;

import java.io.InputStream;
import java.io.OutputStream;

import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.process.monitor.MonitoredProcess;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.stringhelper.StringInputStream;

/**
 * 
 * The Stream monitored process is a method for passing information between two
 * sources. This is a passive process that can be used to allow the IO of two
 * sources to pass information between.
 * <p>
 * Filename: Stream.java<br>
 * <p>
 * 
 */
public class Stream extends MonitoredProcess {

	private InputStream streamIn;
	private OutputStream streamOut;

	public Stream(
			InputStream streamIn, OutputStream streamOut) {
		super("Stream");
		this.streamIn = streamIn;
		this.streamOut = streamOut;
	}

	public void run() {
		try
		{
			
			setInputStream(streamIn);
			setOutputStream(streamOut);
			setRunning(true);
			// Wait for the streaming to start before watching for it to stop. Otherwise the first
			// check would see no stream running and end at once. A short input may already have
			// been read to its end, so a finished stream also ends the wait.
			while (!isStreaming() && isStreamRunning()) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
			while (isRunning()) {
				// The process ends as soon as the stream stops.
				if (!isStreamRunning()) {
					setRunning(false);
				}
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			String[] lines = ExceptionHelper.getStackTrace(e);
			// The stack trace is offered as the error stream, so monitors receive the failure like
			// any other output.
			setErrorStream(new StringInputStream(StringArrayHelper.arrayToString(lines, "\n")));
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

	/**
	 * Polls every 100 ms and returns once run has cleared the running flag.
	 */
	public void waitForEnd() {
		while (isRunning()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each close is tried on its own, so a failure closing the input still lets the output be
	 * closed.
	 */
	public void kill() {
		try {
			streamIn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			streamOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
