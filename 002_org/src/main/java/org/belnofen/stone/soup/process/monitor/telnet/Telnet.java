package org.belnofen.stone.soup.process.monitor.telnet;

import org.apache.commons.net.telnet.TelnetClient;
import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.process.monitor.MonitoredProcess;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.stringhelper.StringInputStream;

/**
 * 
 * The Telnet class provides a method of connection to a Telnet or raw socket.
 * The class will monitor the responses and wait until socket is closed before
 * releasing attached threads.
 * <p>
 * Filename: Telnet.java<br>
 * <p>
 * 
 */
public class Telnet extends MonitoredProcess {

	private TelnetClient client;
	private String host;
	/**
	 * Standard telnet port, used when only a host is given.
	 */
	private int port = 23;

	public Telnet(
			String host) {
		super("Telnet to " + host);
		this.host = host;
	}

	public Telnet(String host, int port) {
		super("Telnet to " + host + ":" + port);
		this.host = host;
		this.port = port;
	}

	public void run() {
		try {
			client = new TelnetClient();
			client.connect(host, port);
			// The output stream is set first, since a script may answer the first prompt as soon
			// as the input is streamed.
			setOutputStream(client.getOutputStream());
			setInputStream(client.getInputStream());
			setRunning(true);
			// Ends when the running flag is cleared or the connection drops.
			while (isRunning() && client.isConnected()) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			String[] lines = ExceptionHelper.getStackTrace(e);
			// The connection failure is handed to monitors as the error stream.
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

	public void waitForEnd() {
		while (isRunning()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * If run has not connected yet, client is null and the resulting exception is only printed.
	 */
	public void kill() {
		try {
			client.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
