/*
 * Collects process output between a match of pattern A and a following match of pattern B and
 * passes it to its GrabberListener. Both patterns become ProcessEvents on the given process, while
 * the open or closed state of the capture lives in this object.
 */
package org.belnofen.stone.soup.process.monitor;

public class RegExpGrabber implements ProcessMonitor {
  private String alias;
  private GrabberListener listener;
  private ProcessEvent eventA;
  private ProcessEvent eventB;
  private boolean eventATriggered;
  private StringBuffer data;
  
  public RegExpGrabber(GrabberListener listener, String alias,
      String regExpA, String regExpB, MonitoredProcess process) {
    this.alias = alias;
    this.listener = listener;
    eventA = new ProcessEvent(this, regExpA, alias + "-A");
    eventB = new ProcessEvent(this, regExpB, alias + "-B");
    process.addMonitoredEvent(eventA);
    process.addMonitoredEvent(eventB);
  }

  public String getAlias() {
    return this.alias;
  }
  
  public String getRegularExpressionA() {
    return eventA.getRegularExpression();
  }

  public String getRegularExpressionB() {
    return eventB.getRegularExpression();
  }
  
  
  public boolean isExceptionMonitor() {
    return false;
  }

  public boolean isSimpleMatch() {
    return false;
  }

  /**
   * The delivered text is A's matched buffer plus every character recorded up to the one that
   * completes B's match. Another A match before B restarts it. False is always returned.
   */
  public boolean processEventTriggered(ProcessEvent event, MonitoredProcess process, StringBuffer startData) {
    if (event == eventA) {
      eventATriggered = true;
      data = new StringBuffer(startData.toString());
      eventA.setRecording(true);
    } else if (event == eventB && eventATriggered) {
      listener.grabbed(data, this, process);
      data = new StringBuffer();
      eventA.setRecording(false);
      eventATriggered = false;
    } else {
      eventA.setRecording(false); 
    }    
    return false;
  }

  public void record(char in) {
    data.append(in);
  }  
  
  
}
