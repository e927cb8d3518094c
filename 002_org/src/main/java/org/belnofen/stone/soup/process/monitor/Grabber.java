/*
 * Captures the output between a match of pattern A and a match of pattern B and hands it to a
 * GrabberListener. A match on A copies the matching buffer and switches A to recording, so
 * MonitoredProcess feeds every later character through record. A match on B after A delivers the
 * capture and resets. It always returns false, so it never consumes a buffer that other monitors
 * could see.
 */
package org.belnofen.stone.soup.process.monitor;

public class Grabber implements ProcessMonitor {
  private String alias;
  private GrabberListener listener;
  private ProcessEvent eventA;
  private ProcessEvent eventB;
  private boolean eventATriggered;
  private StringBuffer data;

  public Grabber(GrabberListener grabberListener, String alias, String regularExpressionA, String regularExpressionB, MonitoredProcess process) {
    this.alias = alias;
    this.listener = grabberListener;
    eventA = new ProcessEvent(this, regularExpressionA, alias + "-A");
    eventB = new ProcessEvent(this, regularExpressionB, alias + "-B");
    process.addMonitoredEvent(eventA);
    process.addMonitoredEvent(eventB);
  }

  public String getAlias() {
    return alias;
  }

  public String getRegularExpressionA() {
    return eventA.getRegularExpression();
  }

  public String getRegularExpressionB() {
    return eventB.getRegularExpression();
  }

  public boolean processEventTriggered(ProcessEvent event, MonitoredProcess process, StringBuffer data) {
    if (event == eventA) {
      eventATriggered = true;
      this.data = new StringBuffer(data.toString());
      eventA.setRecording(true);
      return false;
    }
    if (event == eventB && eventATriggered == true) {
      listener.grabbed(this.data, this, process);
      this.data = new StringBuffer();
      eventA.setRecording(false);
      eventATriggered = false;
      return false;
    }
    // Reached only when B arrives before A, since only these two events name this monitor;
    // recording stays off.
    eventA.setRecording(false);
    return false;
  }

  public boolean isExceptionMonitor() {
    return false;
  }

  public boolean isSimpleMatch() {
    return false;
  }

  public void record(char c) {
    data.append(c);
  }
}
