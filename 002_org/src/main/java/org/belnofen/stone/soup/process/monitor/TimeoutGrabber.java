package org.belnofen.stone.soup.process.monitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.belnofen.stone.soup.util.TimeWatch;

/**
 * This grabs all data from the stream and provides the received data via a
 * callback mechanism after a period of quiet time on the stream.
 * 
 */
public class TimeoutGrabber implements ProcessMonitor, ActionListener {
	private String alias;
	private GrabberListener listener;
	private MonitoredProcess process;
	private StringBuffer data;
	private long timeoutTime;
	private TimeWatch timer;

	/**
	 * This creates a new Grabber based on the provided parameters.
	 * 
	 * @param listener
	 *            The listener that should be notified when a chunk of data is
	 *            grabbed.
	 * @param alias
	 *            A string alias for this grabber.
	 * @param timeoutTime
	 *            The time to wait with no data coming in before callback is
	 *            generated.
	 * @param process
	 *            The MonitoredProcess to execute against.
	 */
	public TimeoutGrabber(GrabberListener listener, String alias, long timeoutTime, MonitoredProcess process) {
		this.alias = alias;
		this.listener = listener;
		this.timeoutTime = timeoutTime;
		this.process = process;
		
		data = new StringBuffer();
		timer = new TimeWatch(timeoutTime, "timed-out");
		timer.addActionListener(this);
		// The quiet period counts from construction, before any output has arrived.
		timer.startTimer();
		
		// Recording is switched on before registration, so every character from the stream is
		// recorded. The ".*" match itself does nothing, since processEventTriggered always returns
		// false.
		ProcessEvent event = new ProcessEvent(this, ".*", alias);
		event.setRecording(true);
		process.addMonitoredEvent(event);
	}

	/**
	 * Returns the alias of this grabber as a String.
	 * 
	 * @return The alias of this grabber.
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * This will always return false as this is a simple grabber and is not an
	 * exception monitor.
	 * 
	 * @return This will always return false.
	 */
	public boolean isExceptionMonitor() {
		return false;
	}

	/**
	 * This will always return false as we are only registering using regular
	 * expressions.
	 * 
	 * @return This will always return false.
	 */
	public boolean isSimpleMatch() {
		return false;
	}

	/**
	 * This implementation does nothing, as all data is recorded.
	 * 
	 * @param event The event that triggered this processing.
	 * @param process The process being managed.
	 * @param startData The data that triggered the event.
	 * @return Returns false.
	 */
	public boolean processEventTriggered(ProcessEvent event, MonitoredProcess process, StringBuffer startData) {
		return false;
	}

	/**
	 * This method records data into the internal StringBuffer and restarts
	 * the quiet time.
	 * @param in The character that this TimeoutGrabber should record.
	 */
	public void record(char in) {
		// Each character resets the timer, so the callback comes only after timeoutTime passes
		// with no characters.
		timer.resetTimer();
		data.append(in);
	}

	/**
	 * Called when the quiet time has elapsed; hands the recorded data to the
	 * listener.
	 */
	public void actionPerformed(ActionEvent e) {
		// The same buffer is passed each time and is never replaced, so it keeps growing with
		// characters that arrive after the callback.
		listener.grabbed(data, this, process);		
	}
}
