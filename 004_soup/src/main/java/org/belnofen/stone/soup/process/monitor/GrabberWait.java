/*
 * Stores the latest grab so another thread can poll for it; grabbed is volatile because a streamer
 * thread may set it.
 */
package org.belnofen.stone.soup.process.monitor;

public class GrabberWait implements GrabberListener {
  private StringBuffer data;
  private ProcessMonitor grabber;
  private MonitoredProcess process;
  private volatile boolean grabbed = false;
  
  public void grabbed(StringBuffer data, ProcessMonitor grabber, MonitoredProcess process) {
    this.data = data;
    this.grabber = grabber;
    this.process = process;
    this.grabbed = true;
  }
  
  /**
   * Counts only sleeps, in 50 ms steps, so 120 waits about 150 ms. Grabbed is never reset, so
   * later calls return at once.
   */
  public void waitForGrab(long time) {
    long count = 0L;
    while (!this.grabbed && count < time) {
      try {Thread.sleep(50);} catch (Exception ignore) {}
      count += 50L;
    }
  }

  public StringBuffer getData() {
    return data;
  }

  public boolean isGrabbed() {
    return grabbed;
  }

  public ProcessMonitor getGrabber() {
    return grabber;
  }

  public MonitoredProcess getProcess() {
    return process;
  }
  
  
}
