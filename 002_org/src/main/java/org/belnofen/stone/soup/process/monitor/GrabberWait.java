/*
 * Waits for a grabber to deliver captured text, keeping the latest capture along with the monitor
 * and process it came from.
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
      grabbed = true;
    }

    public void waitForGrab(long millis) {
      long timeTaken = 0;
      // Elapsed time is counted as 50 ms per pass rather than read from the clock. The method also
      // returns on timeout, so callers check isGrabbed. The flag is never reset, so later waits
      // return at once.
      while (!grabbed && timeTaken < millis) {
        try {
          Thread.sleep(50);
        }
        catch (Exception e) {

        }
       timeTaken += 50;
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
