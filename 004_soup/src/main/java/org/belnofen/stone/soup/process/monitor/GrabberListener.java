/*
 * Receives text captured by a grabber, with that grabber and process.
 */
package org.belnofen.stone.soup.process.monitor;

public interface GrabberListener {
  public void grabbed(StringBuffer data, ProcessMonitor grabber, MonitoredProcess process);
}
