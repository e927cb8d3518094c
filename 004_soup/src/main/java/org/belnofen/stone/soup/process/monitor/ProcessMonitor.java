/*
 * Receives matched events, returning true when handled, plus routed characters.
 */
package org.belnofen.stone.soup.process.monitor;

public interface ProcessMonitor {
  public boolean processEventTriggered(ProcessEvent event, MonitoredProcess process, StringBuffer data);
  public void record(char in);
}
