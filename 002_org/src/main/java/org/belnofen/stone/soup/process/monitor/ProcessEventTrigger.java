/*
 * Lets a caller block until a pattern appears in a process's output. The event is registered by a
 * constructor that takes the process or runner, or by setProcess after the two-argument
 * constructor. setProcess succeeds only while no process is set, and waitFor needs one.
 */
package org.belnofen.stone.soup.process.monitor;

import org.belnofen.stone.soup.process.interactive.script.InteractiveScriptRunner;

public class ProcessEventTrigger implements ProcessMonitor {
  private volatile boolean triggered = false;
  private MonitoredProcess process;
  private String regularExpression;
  private String alias;

  public ProcessEventTrigger(String regularExpression, String alias)
  {
    this.regularExpression = regularExpression;
    this.alias = alias;
  }

  public void setProcess (MonitoredProcess process) {
    if (this.process != null) {
      throw new IllegalArgumentException ("Process already set. Create a new ProcessEventTrigger.");
    }
    ProcessEvent event = new ProcessEvent(this, regularExpression, alias);
    process.addMonitoredEvent(event);
    this.process = process;
  }

  public void setProcess (InteractiveScriptRunner isr)
  {
    if (this.process != null) {
      throw new IllegalArgumentException ("Process already set. Create a new ProcessEventTrigger.");
    }
    ProcessEvent event = new ProcessEvent(this, regularExpression, alias);
    isr.addMonitoredEvent(event);
    // The event lives on the runner's internal process, which waitFor then polls.
    this.process = isr.getInternalProcess();

  }

  public ProcessEventTrigger(MonitoredProcess process, String regularExpression, String alias) {
    ProcessEvent event = new ProcessEvent(this, regularExpression, alias);
    process.addMonitoredEvent(event);
    this.process = process;
  }

  public ProcessEventTrigger(InteractiveScriptRunner isr, String regularExpression, String alias)
  {
    ProcessEvent event = new ProcessEvent(this, regularExpression, alias);
    isr.addMonitoredEvent(event);
    this.process = isr.getInternalProcess();

  }

  public void waitFor()
          throws Exception {
    while (triggered == false && process.isRunning()) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw e;
      }
      // Rethrows, on the waiting thread, any exception flagged by exception events on the same
      // process.
      process.processExceptions();
    }
    // A match that happens before waitFor is called is kept, and makes waitFor return at once.
    // Clearing the flag here makes the next call wait for a new match.
    triggered = false;
  }

  public void record (char c) {

  }

  public boolean processEventTriggered(ProcessEvent event, MonitoredProcess process, StringBuffer data) {
    triggered = true;
    // True marks the buffer as consumed, so a partial line that matched starts a new buffer.
    return true;
  }
}
