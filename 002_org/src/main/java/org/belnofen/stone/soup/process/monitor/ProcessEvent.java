/*
 * Describes one watched pattern and the ProcessMonitor to notify when process output matches it.
 * It can also carry an exception class. In that case a match records a message that
 * checkForExceptions later turns into a thrown exception.
 */
package org.belnofen.stone.soup.process.monitor;

import java.lang.reflect.Constructor;

public class ProcessEvent {
  private String regularExpression;
  private boolean simpleMatch = false;
  private String alias;
  private ProcessMonitor listener;

  private boolean recording;

  private boolean hasException = false;
  private String exceptionMessage = null;
  private Class exceptionClass;

  public ProcessEvent(ProcessMonitor listener, String regularExpression, String alias) {
    this(listener, regularExpression, alias , null);
  }

  public ProcessEvent(ProcessMonitor listener, String regularExpression, String alias, Class monitorException) {
    this.exceptionClass = monitorException;
    this.regularExpression = regularExpression;
    if (this.regularExpression != null) {
      // A leading '+' selects plain substring search and is stripped, so "+ERROR" finds ERROR
      // anywhere in the buffer. A non-null pattern must be non-empty, because its first character
      // is read.
      if (this.regularExpression.charAt(0) == '+') {
        simpleMatch = true;
        this.regularExpression = this.regularExpression.substring(1);
      }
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

  public boolean isExceptionMonitor() {
    if (exceptionClass == null) {
      return false;
    }
    return true;
  }

  public void setException(String message) {
    this.exceptionMessage = message;
    hasException = true;
  }


  public void clearException() {
    hasException = false;
  }

  public boolean hasException() {
    return hasException;
  }

  public void checkForExceptions()
          throws Exception {
    if (hasException == false) {
      return;
    }
    {
      // The class must be an Exception with a public constructor taking one String; the message is
      // "alias: text". hasException stays set, so every later call throws again until
      // clearException.
      Constructor exceptionConstructor = exceptionClass.getConstructor(new Class[]{String.class});
      throw (Exception) exceptionConstructor.newInstance(new Object[]{
        alias + ": " + exceptionMessage});
    }
  }

  public void setRecording (boolean recording) {
    this.recording = recording;
  }

  public boolean isRecording () {
    return recording;
  }

  /**
   * Forwards the character to the listener; MonitoredProcess calls this only while recording is
   * on.
   */
  public void record (char c) {
    listener.record(c);
  }

  public String toString() {
    String result = null;
    if (isSimpleMatch()) {
      result = "Simple Process Event:" + alias + " Pattern:" + regularExpression;
    }
    else {
      result = "Process Event:" + alias + " RegExp:" + regularExpression;
    }
    return result;
  }

}
