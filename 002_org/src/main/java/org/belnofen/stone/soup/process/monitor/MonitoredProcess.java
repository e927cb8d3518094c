/*
 * Runs work on its own thread and matches that work's output against registered events. process
 * starts a thread on the subclass's run and waits until run reports through setRunning. run is
 * then expected to pass its output and error streams to setInputStream and setErrorStream, each of
 * which starts a Streamer thread. Each Streamer feeds characters to recording events and buffered
 * text to matching events. Timer events are kept apart and polled by a TimerMonitor thread while
 * running is true, and sendInstruction writes lines to the stream given to setOutputStream.
 */
package org.belnofen.stone.soup.process.monitor;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

public abstract class MonitoredProcess implements Runnable {
  private String alias;
  private Thread processThread;
  private InputStream inputStream;
  private InputStream errorStream;
  private OutputStream outputStream;
  /**
   * Public so that monitors print matched output to the same place; it defaults to System.out.
   */
  public PrintStream out;

  private Streamer inStreamer = null;
  private Streamer errorStreamer = null;

  /**
   * Volatile because these are written on the process thread and read by the caller, streamer and
   * timer threads.
   */
  private volatile boolean running = false;
  private volatile boolean started = false;
  private Vector monitoredEventsList = new Vector();
  private Vector timerEventsList = new Vector();
  private TimerMonitor timerMonitor = null;

  protected void setRunning(boolean running) {
    this.running = running;
    this.started = true;
  }

  protected void setInputStream(InputStream inputStream) {
    this.inputStream = inputStream;
    // Streamer names its thread after processThread, so these setters must be called after
    // process() has created that thread, as from run.
    inStreamer = new Streamer(this.inputStream);
    inStreamer.stream();
  }

  protected void setErrorStream(InputStream errorStream) {
    this.errorStream = errorStream;
    errorStreamer = new Streamer(this.errorStream);
    errorStreamer.stream();
  }

  protected void setOutputStream(OutputStream outputStream) {
    this.outputStream = outputStream;
  }

  protected boolean isStreaming() {
    // True only while a streamer is reading characters, not while it waits for input or is
    // matching.
    if ((inStreamer != null && inStreamer.isStreaming()) ||
        (errorStreamer != null && errorStreamer.isStreaming()))
    {
      return true;
    }
    return false;
  }

  protected boolean isStreamRunning() {
    // Streamer starts with this flag set, so it holds from construction until the streamer's run
    // ends.
    if ((inStreamer != null && inStreamer.isRunning()) ||
        (errorStreamer != null && errorStreamer.isRunning()))
    {
      return true;
    }
    return false;
  }

  public MonitoredProcess(String alias) {
    this.alias = alias;
    this.out = System.out;
  }

  public void setOut(PrintStream out) {
    this.out = out;
  }

  public void addMonitoredEvent(ProcessEvent processEvent) {
    if (processEvent instanceof TimerEvent) {
      timerEventsList.addElement(processEvent);
    }
    else {
      monitoredEventsList.addElement(processEvent);
    }
  }

  public void clearEvents() {
    // Replaces only the pattern events; timer events remain.
    monitoredEventsList = new Vector();
  }

  public void clearEventsFor(ProcessMonitor listener) {
    for (int eventCount = 0; eventCount < monitoredEventsList.size(); eventCount++) {
      ProcessEvent event = (ProcessEvent) monitoredEventsList.elementAt(eventCount);
      if (event.getListener() == listener) {
        monitoredEventsList.remove(event);
        // Steps back because remove shifts the next element into this slot. For [a, b], both owned
        // by the listener, b would otherwise be skipped.
        eventCount --;
      }
    }
  }

  public void sendInstruction(String instruction) {
    try {
      // getBytes uses the platform default charset. A newline ends each instruction, and flush
      // delivers it at once; failures are printed, not thrown.
      outputStream.write(instruction.getBytes());
      outputStream.write((int) '\n');
      outputStream.flush();
      out.println(instruction);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void sendToMonitors(String data) {
    monitorProcess (new StringBuffer (data), true);
  }

  public void process() {
    out.println(alias);
    started = false;
    processThread = new Thread(this, alias);
    processThread.start();

    // Polls every 100 ms until run calls setRunning with any value; if run never does, this never
    // returns.
    while (!started) {
      try {
        Thread.sleep(100);
      } catch (Exception e) {
      }
    }
    // A timer thread is created only if timer events were added before this call.
    if (timerEventsList.size() > 0) {
      timerMonitor = new TimerMonitor();
    }
  }

  public boolean isRunning() {
    return running;
  }

  public void processExceptions()
          throws Exception {
    for (int eventCount = 0; eventCount < monitoredEventsList.size(); eventCount++) {
      ProcessEvent event = (ProcessEvent) monitoredEventsList.elementAt(eventCount);
      if (event.isExceptionMonitor()) {
        if (event.hasException()) {
          event.checkForExceptions();
        }
      }
    }
  }

  public abstract void run();

  public abstract void waitForEnd()
          throws Exception;

  public abstract void kill()
          throws Exception;

  public String toString() {
    return "Monitored Process: " + alias + " Running:" + running;
  }

  public String getAlias() {
    return alias;
  }

  private void startTimers() {
    for (int count = 0; count < timerEventsList.size(); count++) {
      TimerEvent timerEvent = (TimerEvent) timerEventsList.elementAt(count);
      timerEvent.start();
    }
  }

  private void monitorTimers() {
    for (int count = 0; count < timerEventsList.size(); count++) {
      TimerEvent timerEvent = (TimerEvent) timerEventsList.elementAt(count);
      if (timerEvent.isTriggered()) {
        // An exception timer records the elapsed seconds as its message. The listener then gets an
        // empty buffer, and a flagged event kills the process.
        if (timerEvent.isExceptionMonitor()) {
          timerEvent.setException(timerEvent.getElapsedSeconds() + " seconds");
        }
        timerEvent.getListener().processEventTriggered(timerEvent, this, new StringBuffer());
        if (timerEvent.hasException()) {
          try {
            kill();
          }
          catch (Exception e) {
          }
        }
      }
    }

  }

  private class TimerMonitor implements Runnable {
    private TimerMonitor() {
      new Thread(this, "Timer Monitor").start();
    }

    public void run() {
      startTimers();

      while (running == true) {
        try {
          Thread.sleep(100);
        }
        catch (Exception e) {

        }
        monitorTimers();
      }
    }

  }


  private class Streamer implements Runnable {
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
      new Thread(this, processThread.getName() + " Streamer").start();
      streaming = true;
    }

    public void run() {
      streamRunning = true;
      try {
        int i;
        StringBuffer buffer = new StringBuffer();
        streaming = false;


        // Waits for the first data, or until the process stops running.
        while (inputStream.available() == 0 && running == true) {
          if (running == false) {
            streaming = false;
            return;
          }
          try {
            Thread.sleep(100);
          } catch (Exception e) {
          }
        }
        streaming = true;
        // Each byte read becomes one char and goes to the recording events before any matching.
        for (i = inputStream.read(); i != -1; i = inputStream.read()) {
          buffer.append((char) i);
          recordData ((char) i);
          if (monitoredEventsList.size() > 0) {
            // A line end flushes: the buffer is printed and matched, then a new buffer begins.
            // "ok\r\n" is therefore handled as "ok\r" and then "\n" alone.
            if (i == '\n' || i == '\r') {
              streaming = false;
              monitorProcess(buffer, true);
              streaming = true;
              buffer = new StringBuffer();
            }
            else {
              streaming = false;
              // Between line ends, each added character triggers a non-printing match, so prompts
              // without a newline can fire. The buffer is reset only when a monitor consumed it.
              if (monitorProcess(buffer, false)) {
                buffer = new StringBuffer();
              }
              streaming = true;
            }
          }
          else {
            if (i == '\n' || i == '\r') {
              out.print(buffer.toString());
              buffer = new StringBuffer();
            }
          }
          // Once running is false this no longer polls, and read blocks until more data or end of
          // stream.
          while (inputStream.available() == 0 && running == true) {
            streaming = false;
            try {
              Thread.sleep(100);
            } catch (Exception e) {
            }
          }
          streaming = true;
        }
        // Whatever remains without a line end is printed and matched at end of stream.
        monitorProcess(buffer, true);
        streaming = false;
      }
      catch (Exception e) {
        streaming = false;
      }
      finally {
        streaming = false;
        streamRunning = false;
      }
    }

  }

  private void recordData (char c) {
    for (int eventCount = 0; eventCount < monitoredEventsList.size(); eventCount++) {
      ProcessEvent event = (ProcessEvent) monitoredEventsList.elementAt(eventCount);
      if (event.isRecording()) {
        event.record(c);
      }
    }
  }

  private boolean monitorProcess(StringBuffer buffer, boolean flush) {
    // Flushed buffers are printed before matching; a partial buffer is printed only when a simple
    // match hits it.
    if (flush) {
      out.print(buffer);
    }


    boolean result = false;
    for (int eventCount = 0; eventCount < monitoredEventsList.size(); eventCount++) {
      ProcessEvent event = (ProcessEvent) monitoredEventsList.elementAt(eventCount);
      if (event.isSimpleMatch()) {
        if (buffer.length() < event.getRegularExpression().length()) {
          continue;
        }
        if (buffer.indexOf(event.getRegularExpression()) != -1) {
          if (!flush) {
            out.print(buffer);
          }
          // The message is stored before the listener runs. Afterwards the process is killed if
          // the event is flagged.
          if (event.isExceptionMonitor()) {
            event.setException(buffer.toString());
          }
          boolean triggered = event.getListener().processEventTriggered(event, this, buffer);
          if (event.hasException()) {
            try {
              kill();
            }
            catch (Exception e) {
            }
          }
          // A ScriptEvent that consumes the buffer hides it from the events after it; other
          // consumers let the scan continue.
          if (triggered) {
            result = true;
            if (event instanceof ScriptEvent) {
              break;
            }
          }
        }
        continue;
      }
      // Pattern events must match the whole buffer. "done" fires when the buffer is exactly
      // "done", checked before the newline is read, and "done\n" no longer matches.
      if (buffer.toString().matches(event.getRegularExpression())) {
        if (event.isExceptionMonitor()) {
          event.setException(buffer.toString());
        }
        boolean triggered = event.getListener().processEventTriggered(event, this, buffer);
        if (event.hasException()) {
          try {
            kill();
          }
          catch (Exception e) {
          }
        }
        if (triggered) {
          result = true;
          if (event instanceof ScriptEvent) {
            break;
          }
        }
      }
    }
    return result;
  }


}
