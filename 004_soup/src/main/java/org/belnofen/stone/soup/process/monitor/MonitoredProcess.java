/*
 * Runs a child process on its own thread and watches its output for patterns held as
 * ProcessEvents. process() starts a thread running the subclass's run(), which hands over streams
 * and calls setRunning. Each input stream then gets a Streamer thread that echoes text to out,
 * routes characters to recording events and matches a growing buffer against the registered
 * events. A match calls the event's listener, and exception monitors store a message and kill the
 * process. A separate thread polls timer events every 100 ms.
 */
package org.belnofen.stone.soup.process.monitor;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Base class for processes whose output streams are monitored for events.
 *
 */
public abstract class MonitoredProcess implements Runnable {
  private String alias;
  
  private Thread processThread;
  
  private InputStream inputStream;
  private InputStream errorStream;
  private OutputStream outputStream;
  
  /**
   * Echo target for output lines and sent instructions; defaults to System.out.
   */
  public PrintStream out;
  
  private Streamer inStreamer = null;
  private Streamer errorStreamer = null;
  /**
   * Volatile because the streamer and timer threads read it to decide whether to keep waiting.
   */
  private volatile boolean running = false;
  /**
   * Set by setRunning; process() sleeps until it is true.
   */
  private volatile boolean started = false;
  private Vector monitoredEventsList = new Vector();
  private Vector timerEventsList = new Vector();
  private TimerMonitor timerMonitor = null;
  
  /**
   * Simple private timer monitor
   *
   */
  private class TimerMonitor implements Runnable {
    private TimerMonitor() {
      new Thread(this, "Timer Monitor").start();
    }
    
    public void run() {
      MonitoredProcess.this.startTimers();
      while (MonitoredProcess.this.running) {
        try {Thread.sleep(100);} catch (Exception ignore) {}
        MonitoredProcess.this.monitorTimers();
      }
    }
  }
  
  /*
   * Class used to stream input 
   */
  private class Streamer implements Runnable {
    /**
     * Cleared while waiting for input and while monitors run; isStreaming() reports it.
     */
    private boolean streaming = false;
    private boolean streamRunning = true;
    private InputStream inputStream;

    private Streamer(InputStream inputStream) {
      this.inputStream = inputStream;
    }
    
    public boolean isStreaming() {
      return streaming;
    }

    public boolean isRunning() {
      return streamRunning;
    }
    
    public void stream() {
      // processThread is set by process(), so this must run after process() has been called.
      // The flag is set before the thread starts, so run() clearing it is never overwritten.
      streaming = true;
      new Thread(this, processThread.getName() + " Streamer").start();
    }
    
    public void run() {
      streamRunning = true;
      try {
        StringBuffer buffer = new StringBuffer();
        streaming = false;
        // Once running is false the wait ends, and read() blocks until data arrives or the stream
        // ends.
        while (inputStream.available() == 0 && MonitoredProcess.this.running) {
          if (! MonitoredProcess.this.running) {
            streaming = false;
            return;
          }
          try {Thread.sleep(100);} catch (Exception ignore) {}
        }
        streaming = true;
        int in = inputStream.read();
        while (in != -1) {
          buffer.append((char)in);
          recordData((char)in);
          // Matching runs after every character, so a "Password: " prompt with no newline matches
          // the regex "Password: " as soon as its last space arrives. A true result resets the
          // buffer. After false the buffer stays, so a pattern like "abc.*" fires again on each
          // later character of that line.
          if (monitoredEventsList.size() > 0) {
            // At a line end the buffer still holds the terminator, which . does not match without
            // DOTALL; with \r\n the \n forms the next buffer on its own.
            if (in == '\n' || in == '\r') {
              streaming = false;
              monitorProcess(buffer, true);
              streaming = true;
              buffer = new StringBuffer();
            } else {
              streaming = false;
              if (monitorProcess(buffer, false)) {
                buffer = new StringBuffer();
              }
              streaming = true;
            }
            
          } else {
            if (in == '\n' || in == '\r') {
              out.print(buffer.toString());
              buffer = new StringBuffer();
            }
          }
          while (inputStream.available() == 0 && MonitoredProcess.this.running) {
            if (MonitoredProcess.this.running) {
              streaming = false;
              try {Thread.sleep(100);} catch (Exception ignore) {}
            }
          }
          streaming = true;
          in = inputStream.read();
        }
        // The leftover buffer, even if empty, is echoed and matched as a final line.
        monitorProcess(buffer, true);
        streaming = false;
      } catch (Exception ignore) {
        streaming = false;
      } finally {
        streaming = false;
        streamRunning = false;
      }
    }
  }
  
  private void startTimers() {
    for (int loop = 0; loop < timerEventsList.size(); loop++) {
      TimerEvent event = (TimerEvent)timerEventsList.elementAt(loop);
      event.start();
    }
  }
  
  /**
   * For triggered timers, exception monitors get the elapsed seconds as their message and
   * listeners get an empty buffer; a pending exception then kills the process.
   */
  private void monitorTimers() {
    for (int loop = 0; loop < timerEventsList.size(); loop++) {
      TimerEvent event = (TimerEvent)timerEventsList.elementAt(loop);
      if (event.isTriggered()) {
        if (event.isExceptionMonitor()) {
          event.setException(event.getElapsedSeconds() + " seconds");
        }
        event.getListener().processEventTriggered(event, this, new StringBuffer());
        if (event.hasException()) {
          try {
            kill();
          } catch (Exception ignore) {}
        }
      }
    }
  }
  
  /**
   * Runs before matching, so a recording switched on by the previous character's match receives
   * this character.
   */
  private void recordData(char in) {
    for (int loop = 0; loop < monitoredEventsList.size(); loop++) {
      ProcessEvent event = (ProcessEvent)monitoredEventsList.elementAt(loop);
      if (event.isRecording()) {
        event.record(in);
      }
    }
  }
  
  /**
   * Events are tried in registration order. A simple match is a substring search; otherwise the
   * whole buffer must match the regex. A true return tells the streamer to reset its buffer.
   */
  private boolean monitorProcess(StringBuffer line, boolean endOfLine) {
    if (endOfLine) {
      out.print(line);
    }
    boolean handled = false;
    for (int loop = 0; loop < monitoredEventsList.size(); loop++) {
      ProcessEvent event = (ProcessEvent)monitoredEventsList.elementAt(loop);
      if (event.isSimpleMatch()) {
        if (line.length() >= event.getRegularExpression().length() 
            && line.indexOf(event.getRegularExpression()) != -1) {
          if (event.isExceptionMonitor()) {
            event.setException(line.toString());
          }
          boolean result = event.getListener().processEventTriggered(event, this, line);
          if (event.hasException()) {
            try {
              kill();
            } catch (Exception ignore) {}
          }
          // A handled ScriptEvent stops matching on this buffer, so one script step cannot also
          // fire later events.
          if (result) {
            handled = true;
            if (event instanceof ScriptEvent) {
              return handled;
            }
          }
        }
      } else {
        if (line.toString().matches(event.getRegularExpression())) {
          if (event.isExceptionMonitor()) {
            event.setException(line.toString());
          }
          boolean result = event.getListener().processEventTriggered(event, this, line);
          if (event.hasException()) {
            try {
              kill();
            } catch (Exception ignore) {}
          }
          if (result) {
            handled = true;
            if (event instanceof ScriptEvent) {
              return handled;
            }
          }
        }
      }
    }
    return handled;
  }
  
  /**
   * Also sets started, which releases the wait in process(), so run() must call this or process()
   * never returns.
   */
  protected void setRunning(boolean state) {
    this.running = state;
    this.started = true;
  }

  protected void setInputStream(InputStream iStream) {
    this.inputStream = iStream;
    inStreamer = new Streamer(inputStream);
    inStreamer.stream();
  }
  
  protected void setErrorStream(InputStream iStream) {
    this.errorStream = iStream;
    this.errorStreamer = new Streamer(errorStream);
    errorStreamer.stream();
  }

  /**
   * Instructions sent before this is set fail and are only printed as a stack trace.
   */
  protected void setOutputStream(OutputStream oStream) {
    this.outputStream = oStream;
  }

  protected boolean isStreaming() {
    if ((inStreamer != null && inStreamer.isStreaming())
      || (errorStreamer != null && errorStreamer.isStreaming())) {
      return true;
    }
    return false;
  }

  protected boolean isStreamRunning() {
    if ((inStreamer != null && inStreamer.isRunning())
      || (errorStreamer != null && errorStreamer.isRunning())) {
      return true;
    }
    return false;
  }

  public MonitoredProcess(String alias) {
    this.alias = alias;
    out = System.out;
  }
  
  public void setOut(PrintStream out) {
    this.out = out;
  }
  
  public void addMonitoredEvent(ProcessEvent event) {
    if (event instanceof TimerEvent) {
      this.timerEventsList.addElement(event);
    } else {
      monitoredEventsList.addElement(event);
    }
  }
  
  public void clearEvents() {
    monitoredEventsList = new Vector();
  }
  
  /**
   * Stepping back after a removal keeps the element that shifted into this index from being
   * skipped.
   */
  public void clearEventsFor(ProcessMonitor listener) {
    for (int loop = 0; loop < monitoredEventsList.size(); loop++) {
      ProcessEvent event = (ProcessEvent)monitoredEventsList.elementAt(loop);
      if (event.getListener() == listener) {
        monitoredEventsList.remove(event);
        loop--;
      }
    }
  }
  
  /**
   * Uses the platform default charset and appends a newline; failures are printed, not thrown.
   */
  public void sendInstruction(String instruction) {
    try {
      outputStream.write(instruction.getBytes());
      outputStream.write((byte)'\n');
      outputStream.flush();
      out.println(instruction);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Matches a message as if it were a complete output line and echoes it; recording events do not
   * receive its characters.
   */
  public void sendToMonitors(String message) {
    monitorProcess(new StringBuffer(message), true);
  }

  /**
   * Timer events must be added before this call, or the timer thread is not created.
   */
  public void process() {
    out.println(alias);
    this.started = false;
    
    processThread = new Thread(this, alias);
    processThread.start();
    while (!this.started) {
      try {Thread.sleep(100);} catch (Exception ignore) {}
    }
    if (timerEventsList.size() > 0) {
      timerMonitor = new TimerMonitor();
    }
  }
  
  public boolean isRunning() { 
    return running; 
  }

  /**
   * The first pending exception is thrown and ends the loop. Flags are not cleared, so each call
   * throws again. Timer events are not checked.
   */
  public void processExceptions() throws Exception {
    for (int loop = 0; loop < monitoredEventsList.size(); loop++) {
      ProcessEvent event = (ProcessEvent)monitoredEventsList.elementAt(loop);
      if (event.isExceptionMonitor()) {
        if (event.hasException()) {
          event.checkForExceptions();
        }
      }
    }
  }
  
  /**
   * Runs on the thread named after the alias; output is watched only on streams passed to
   * setInputStream or setErrorStream.
   */
  public abstract void run();

  public abstract void waitForEnd() throws Exception;
  
  /**
   * Also called from the streamer and timer threads when an exception monitor fires; anything it
   * throws there is ignored.
   */
  public abstract void kill() throws Exception;
  
  public String toString() { 
    return "Monitored Process: " + alias + " Running:" + running; 
  }

  public String getAlias() {
    return alias;
  }
}
