package org.belnofen.stone.soup.process.monitor;

/**
 * A process event that triggers on time instead of on output: once the given time has passed
 * since start(), it triggers once. MonitoredProcess keeps these on their own list and polls them.
 */
public class TimerEvent extends ProcessEvent {
  private long timeout;
  private long startTime;
  private boolean started = false;
  private boolean triggered = false;

  public TimerEvent(ProcessMonitor listener, long timeout, String alias) {
    this(listener, timeout, alias, null);
  }

  /**
   * @param timeout - milliseconds after start() at which the event triggers
   * @param exceptionClass - if not null the process is killed and this exception raised on trigger
   */
  public TimerEvent(ProcessMonitor listener, long timeout, String alias, Class exceptionClass) {
    super(listener, null, alias, exceptionClass);
    this.timeout = timeout;
  }

  public void start() {
    startTime = System.currentTimeMillis();
    started = true;
    triggered = false;
  }

  /**
   * Returns true only on the first call after the timeout has passed.
   */
  public boolean isTriggered() {
    if (!started || triggered || System.currentTimeMillis() - startTime < timeout) {
      return false;
    }
    triggered = true;
    return true;
  }

  public long getElapsedSeconds() {
    return (System.currentTimeMillis() - startTime) / 1000;
  }
}
