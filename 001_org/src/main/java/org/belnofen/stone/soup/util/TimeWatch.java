package org.belnofen.stone.soup.util;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This is a counter class that runs as a thread, so it can fire
 * an action event at a given interval.<br>
 */
public class TimeWatch implements Runnable {

	private long wait;
	private String actionCommand = "ready";
	private Object source;
	private ActionListener actionListener;
	private volatile boolean running = false;
	private volatile boolean looped = false;
	private volatile int generation = 0;
	
	private long endTime;
	private long startTime;
	
	private long count = 0;
	
	/**
	 * Creates a standard timer counter.
	 * 
	 * @param waitTimeMilliSeconds The amount of time to wait, in milliseconds.
	 */
	public TimeWatch(long waitTimeMilliSeconds) {
		this.wait = waitTimeMilliSeconds;
	}
	
	/**
	 * Creates a standard timer counter.
	 * 
	 * @param waitTime The amount of time to wait, in milliseconds.
	 * @param actionCommand The string passed as the action command.
	 */
	public TimeWatch(long waitTime, String actionCommand) {
		this.wait = waitTime;
		this.actionCommand = actionCommand;
	}
	
	/**
	 * Creates a standard timer counter.
	 * 
	 * @param waitTime The amount of time to wait, in milliseconds.
	 * @param actionCommand The string passed as the action command.
	 * @param source The object passed as the source of the action event.
	 */
	public TimeWatch(long waitTime, String actionCommand, Object source) {
		this.wait = waitTime;
		this.actionCommand = actionCommand;
		this.source = source;
	}
	
	/**
	 * Adds an ActionListener to this component.
	 * 
	 * @param l The listener to be added as an ActionListener.
	 * 
	 * @see java.awt.Button#addActionListener(ActionListener)
	 */
	public synchronized void addActionListener(
			ActionListener l) {
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}
	
	/**
	 * Returns the current action command.
	 * 
	 * @return the actionCommand.
	 */
	public String getActionCommand() {
		return actionCommand;
	}

	/**
	 * Returns the counter value.
	 *
	 * @return the counter value.
	 */
	public long getCount() {
		return this.count;
	}

	/**
	 * Returns the number of milliseconds to wait before firing an
	 * event.
	 * 
	 * @return the waitTime (milliseconds).
	 */
	public long getWait() {
		return wait;
	}

	/**
	 * Processes actions on this component.<br>
	 * 
	 * @param e The ActionEvent to be processed.
	 */
	private void processActionEvent(ActionEvent e) {
		if (actionListener != null) {
			actionListener.actionPerformed(e);
		}
	}
	
	/**
	 * Removes the specified ActionListener so that it no longer receives 
	 * ActionEvents from this timer.
	 * 
	 * @param l The listener to be removed.
	 * 
	 * @see java.awt.Button#removeActionListener(ActionListener)
	 */
	public synchronized void removeActionListener(
			ActionListener l) {
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}
	
	/**
	 * Resets the start count from the current system time.<br>
	 * This is useful of the timer is being reused, it should be reset
	 * and re-started.
	 */
	public void reset() {
		startTime = System.currentTimeMillis();
		endTime = startTime + wait;
	}
	
	/**
	 * The same as reset(), under the name some callers use.
	 */
	public void resetTimer() {
		reset();
	}

	public void run() {
		if (running) {
			return;
		}
		running = true;
		final int myGeneration = generation;
		while (running) {
			while (running && myGeneration == generation) {
				try {
					// Polls every 10 ms, so an event can come up to about 10 ms after endTime.
					Thread.sleep(10);
				} catch (Exception exception) {}
				if (System.currentTimeMillis() >= endTime) {
					break;
				}
			}
			// The count goes up each time the inner loop exits, including when stop() ends it
			// early.
			count += 1;
			if (myGeneration != generation) {
				return;
			}
			running = false;
			// The event fires only if the deadline was really reached. A stop() before endTime
			// ends the wait with no event.
			if (System.currentTimeMillis() >= endTime) {
				if (source == null) {
					processActionEvent(new ActionEvent(this, 0, actionCommand));
				} else {
					processActionEvent(new ActionEvent(source, 0, actionCommand));
				}
			}
			if (looped && myGeneration == generation) {
				// The next deadline is measured from now, after the listeners return. For example,
				// with wait 1000 and a 200 ms listener, events come about every 1200 ms. A setWait
				// value takes effect here.
				reset();
				running = true;
			} else {
				// A listener that calls start() again gets a new thread, whose running flag must
				// not keep this one going as well.
				return;
			}
		}
	}
	
	/**
	 * Sets the action command to a new value.
	 * 
	 * @param newActionCommand The new action command.
	 */
	public void setActionCommand(String newActionCommand) {
		this.actionCommand = newActionCommand;
	}

	/**
	 * Sets the wait time in milliseconds.
	 * 
	 * @param newWait - The new waitTime.
	 */
	public void setWait(long newWait) {
		this.wait = newWait;
	}
	
	/**
	 * Starts the timer running.
	 */
	public void start() {
		// endTime must be set before the thread starts, or the first wait would end at once
		// against a stale deadline.
		reset();
		Thread thread = new Thread(this, "Timer:" + actionCommand);
		thread.start();
	}

	/**
	 * The same as start(), under the name some callers use.
	 */
	public void startTimer() {
		start();
	}

	/**
	 * Stops the timer running.
	 */
	public void stop() {
		generation++;
		running = false;
		// Clearing looped as well stops run() from restarting itself after the current wait.
		looped = false;
	}

	/**
	 * Determines if the timer loops.
	 *
	 * @return True if the timer loops.
	 */
	public boolean isLooped() {
		return looped;
	}

	/**
	 * Sets the loop status of the timer.
	 *
	 * @param looped True if the timer has to loop.
	 */
	public void setLooped(boolean looped) {
		this.looped = looped;
	}

}
