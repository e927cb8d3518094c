/*
 * Collects output from a match of pattern A through a match of pattern B and passes it to its
 * GrabberListener. It returns false every time, so other events still see each buffer.
 */
package org.belnofen.stone.soup.process.monitor;

public class RegExpGrabber implements ProcessMonitor {
  private String alias;
  private GrabberListener listener;
  private ProcessEvent eventA;
  private ProcessEvent eventB;
  private boolean eventATriggered;
  private StringBuffer data;

  public RegExpGrabber(GrabberListener grabberListener, String alias, String regularExpressionA, String regularExpressionB, MonitoredProcess process) {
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
      // Starts from the text that matched A. recordData then appends each character read while the
      // A event records. A second A before B restarts the capture.
      this.data = new StringBuffer(data.toString());
      eventA.setRecording(true);
      return false;
    }
    if (event == eventB && eventATriggered == true) {
      // The delivered buffer is handed over, and a new one replaces it for the next capture.
      listener.grabbed(this.data, this, process);
      this.data = new StringBuffer();
      eventA.setRecording(false);
      eventATriggered = false;
      return false;
    }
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
