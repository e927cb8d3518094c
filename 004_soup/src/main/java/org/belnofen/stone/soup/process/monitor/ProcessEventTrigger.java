package org.belnofen.stone.soup.process.monitor;

import org.belnofen.stone.soup.process.interactive.script.InteractiveScriptRunner;

/**
 * This is a process monitor that monitors the request process (implements the ProcessMonitor interface)
 * and triggers when a regular expression matches the process monitored.
 *
 */
public class ProcessEventTrigger implements ProcessMonitor {
  private volatile boolean triggered = false;
  private MonitoredProcess process;

  private String regularExpression;
  private String alias;
  
  /**
   * In this style of usage the setProcess method must be called to set the monitored process.
   * @param regularExpression
   * @param alias
   */
  public ProcessEventTrigger(String regularExpression, String alias) {
    this.regularExpression = regularExpression;
    this.alias = alias;
  }
  
  /**
   * Registers the event on the process. A trigger takes one process, and a second call throws.
   */
  public void setProcess(MonitoredProcess process) {
    if (this.process != null) {
      throw new IllegalArgumentException("Process already set. Create a new ProcessEventTrigger.");
    }
    process.addMonitoredEvent(new ProcessEvent(this, regularExpression, alias));
    this.process = process;
  }
  
  /**
   * Uses the runner's internal process, so waitFor watches that process's state and exceptions.
   */
  public void setProcess(InteractiveScriptRunner process) {
    if (this.process != null) {
      throw new IllegalArgumentException("Process already set. Create a new ProcessEventTrigger.");
    }
    process.addMonitoredEvent(new ProcessEvent(this, regularExpression, alias));
    this.process = process.getInternalProcess();
  }

  public ProcessEventTrigger(MonitoredProcess process, String regularExpression, String alias) {
    process.addMonitoredEvent(new ProcessEvent(this, regularExpression, alias));
    this.process = process;
  }

  public ProcessEventTrigger(InteractiveScriptRunner process, String regularExpression, String alias) {
    process.addMonitoredEvent(new ProcessEvent(this, regularExpression, alias));
    this.process = process.getInternalProcess();
  }

  /**
   * Polls every 100 ms until triggered or the process stops, rethrowing raised exception events
   * each time. A match before the call still counts. Resetting triggered makes the next call wait
   * for a new match.
   */
  public void waitFor() throws Exception {
    while (!this.triggered && this.process.isRunning()) {
      try {Thread.sleep(100);} catch (InterruptedException e) {Thread.currentThread().interrupt(); throw e;}
      process.processExceptions();
    }
    triggered = false;
  }

  public void record(char in) {
    // This is a pass through method from the interface for recording
  }

  /**
   * Returns true, so a mid-line match also clears the stream's line buffer.
   */
  public boolean processEventTriggered(ProcessEvent event,
      MonitoredProcess process, StringBuffer data) {
    this.triggered = true;
    return true;
  }
}
