package org.belnofen.stone.soup.process.monitor;

import java.lang.reflect.Constructor;

/**
 * A pattern watched by a MonitoredProcess, with a listener that is told when it matches.
 */
public class ProcessEvent {
  private String regularExpression;
  private boolean simpleMatch = false;
  private String alias;
  private ProcessMonitor listener;
  private boolean recording;

  private boolean hasException = false;
  private String exceptionMessage = null;
  private Class exceptionClass;

  public ProcessEvent(ProcessMonitor listener, String regularExpession, String alias) {
    this(listener, regularExpession, alias, null);
  }
  
  /**
   * Creates a process event
   * @param listener - is a ProcessMonitor that receives this event
   * @param regularExpression - is a regular expression that is matched to the stream
   * @param alias - is the event alias
   * @param exceptionClass - if this is not null then this is a process that should throw an exception
   *  when the event is triggered.
   */
  public ProcessEvent(ProcessMonitor listener, String regularExpression, String alias, Class exceptionClass) {
    this.exceptionClass = exceptionClass;
    this.regularExpression = regularExpression;
    // A leading '+' selects a substring match on the rest, so "+Password:" matches any buffer
    // containing "Password:". The pattern must be null or non-empty, since charAt(0) throws on an
    // empty string.
    if (regularExpression != null && regularExpression.charAt(0) == '+') {
      this.simpleMatch = true;
      this.regularExpression = regularExpression.substring(1);
    } 
    this.alias = alias;
    this.listener = listener;
  }
  
  public String getAlias() {
    return alias;
  }
  
  public String getRegularExpression() {
    return regularExpression;
  }
  
  public boolean isSimpleMatch() {
    return simpleMatch;
  }
  
  public ProcessMonitor getListener() {
    return listener;
  }
  
  /**
   * Returns true if this event raises an exception when triggered
   */
  public boolean isExceptionMonitor() {
    if (exceptionClass == null) {
      return false;
    }
    return true;
  }
  
  /**
   * Sets a exception of this monitors classes type
   * @param exceptionMessage
   */
  public void setException(String exceptionMessage) {
    this.exceptionMessage = exceptionMessage;
    this.hasException = true;
  }
  
  /**
   * Clears the exception for this monitor
   */
  public void clearException() {
    this.hasException = false;
  }
  
  /**
   * Returns true if an exception has been raised for this monitor
   */
  public boolean hasException() {
    return this.hasException;
  }
  
  /**
   * Rethrows an exception of the set Exception type
   * @throws Exception
   */
  public void checkForExceptions() throws Exception {
    if (! this.hasException) {
      return;
    }
    Class[] parms = {String.class};
    Object[] data = {alias + ": " + this.exceptionMessage};
    Constructor c = exceptionClass.getConstructor(parms);
    Exception e = (Exception)c.newInstance(data);
    throw e;
  }
  
  /**
   * Sets a flag indicating that this monitor wants to be passed all routed data
   * @param state
   */
  public void setRecording(boolean state) {
    this.recording = state;
  }
  
  /**
   * Returns true if this monitor is checking for routed data
   */
  public boolean isRecording() {
    return this.recording;
  }
  
  /**
   * Allows data to be routed to this monitor.
   */
  public void record(char in) {
    this.listener.record(in);
  }
  
  public String toString() {
    String data = null;
    if (isSimpleMatch()) {
      data = "Simple Process Event:" + alias + " Pattern:" + regularExpression;
    } else {
      data = "Process Event:" + alias + " RegExp:" + regularExpression;
    }
    return data;
  }

}
