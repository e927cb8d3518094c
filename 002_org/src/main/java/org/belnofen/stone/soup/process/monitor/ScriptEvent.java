/*
 * Marks script steps: once one consumes a buffer, monitorProcess offers that buffer to no later
 * event.
 */
package org.belnofen.stone.soup.process.monitor;

public class ScriptEvent extends ProcessEvent {
  public ScriptEvent(ProcessMonitor listener, String regularExpression, String alias) {
    super(listener, regularExpression, alias);
  }
}
