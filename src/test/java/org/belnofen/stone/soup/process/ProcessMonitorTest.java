package org.belnofen.stone.soup.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.belnofen.stone.soup.process.interactive.script.InteractiveScriptRunner;
import org.belnofen.stone.soup.process.monitor.Grabber;
import org.belnofen.stone.soup.process.monitor.GrabberWait;
import org.belnofen.stone.soup.process.monitor.MonitoredProcess;
import org.belnofen.stone.soup.process.monitor.ProcessEvent;
import org.belnofen.stone.soup.process.monitor.ProcessEventTrigger;
import org.belnofen.stone.soup.process.monitor.ProcessMonitor;
import org.belnofen.stone.soup.process.monitor.TimeoutGrabber;
import org.belnofen.stone.soup.process.monitor.TimerEvent;
import org.belnofen.stone.soup.process.monitor.exec.Executable;
import org.belnofen.stone.soup.process.monitor.stream.Stream;
import org.belnofen.stone.soup.process.monitor.telnet.Telnet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Process monitoring (J9): the exec, stream and telnet kinds with their events, grabbers and
 * interactive scripts.
 */
public class ProcessMonitorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Records the aliases of the events it is told about. */
  static class Recorder implements ProcessMonitor {
    final Vector<String> seen = new Vector<String>();

    public boolean processEventTriggered(ProcessEvent event, MonitoredProcess process, StringBuffer data) {
      seen.add(event.getAlias());
      return false;
    }

    public void record(char in) {
    }
  }

  private File script(String name, String text) throws Exception {
    File file = new File(tmp.getRoot(), name);
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file;
  }

  private static int count(String text, String part) {
    int n = 0;
    for (int at = text.indexOf(part); at != -1; at = text.indexOf(part, at + 1)) {
      n++;
    }
    return n;
  }

  @Test(timeout = 20000)
  public void executableRunsInItsDirectoryAndFiresEvents() throws Exception {
    script("data.txt", "begin\nline one\nline two\nend\n");
    Executable exec = new Executable(new String[] {"cat", "data.txt"}, tmp.getRoot().getPath());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    exec.setOut(new PrintStream(bytes, true));
    Recorder recorder = new Recorder();
    exec.addMonitoredEvent(new ProcessEvent(recorder, "+line one", "simple"));
    exec.addMonitoredEvent(new ProcessEvent(recorder, "line t.*", "regexp"));
    exec.addMonitoredEvent(new ProcessEvent(recorder, "+@Finished@", "finished"));
    GrabberWait wait = new GrabberWait();
    new Grabber(wait, "grab", ".*begin", ".*end", exec);

    exec.process();
    assertEquals(0, exec.getExitCode());
    // output may still be read after the process has ended
    wait.waitForGrab(5000);
    for (int loop = 0; loop < 50 && !recorder.seen.containsAll(Arrays.asList("simple", "regexp", "finished")); loop++) {
      Thread.sleep(100);
    }

    assertTrue(recorder.seen.toString(), recorder.seen.containsAll(Arrays.asList("simple", "regexp", "finished")));
    assertTrue(wait.isGrabbed());
    assertEquals("begin\nline one\nline two\nend", wait.getData().toString());
    // a line that a simple match catches is echoed once
    assertEquals(bytes.toString(), 1, count(bytes.toString(), "line one"));
  }

  @Test(timeout = 20000)
  public void executableKeepsAnArgumentWithASpaceWhole() throws Exception {
    script("my data.txt", "spaced\n");
    Executable exec = new Executable(new String[] {"cat", "my data.txt"}, tmp.getRoot().getPath());
    exec.setOut(new PrintStream(new ByteArrayOutputStream(), true));

    exec.process();
    // cat ends with 1 if it was given "my" and "data.txt"
    assertEquals(0, exec.getExitCode());
  }

  /** A process that takes a moment to start, as a telnet connection does, and then runs for a second. */
  static class SlowStart extends MonitoredProcess {
    SlowStart() {
      super("slow start");
    }

    public void run() {
      try {
        Thread.sleep(300);
        setRunning(true);
        Thread.sleep(1000);
      } catch (InterruptedException ignore) {
      }
      setRunning(false);
    }

    public void waitForEnd() throws Exception {
      while (isRunning()) {
        Thread.sleep(50);
      }
    }

    public void kill() {
    }
  }

  @Test(timeout = 20000)
  public void timerEventFiresWhileTheProcessRuns() throws Exception {
    SlowStart process = new SlowStart();
    process.setOut(new PrintStream(new ByteArrayOutputStream()));
    Recorder recorder = new Recorder();
    process.addMonitoredEvent(new TimerEvent(recorder, 300, "timer"));

    process.process();
    process.waitForEnd();
    assertEquals(Arrays.asList("timer"), recorder.seen);
  }

  @Test(timeout = 20000)
  public void interactiveScriptAnswersEachPromptInTurn() throws Exception {
    script("ask.sh", "printf 'Name: '; read n; echo \"Hello $n\"; printf 'Again? '; read a; echo \"bye $a\"; read z\n");
    Vector<String> lines = new Vector<String>(Arrays.asList(
        tmp.getRoot().getPath(), "sh ask.sh", "+Name:", "World", "+Again?", "yes", ".*bye yes.*", "(null)"));
    InteractiveScriptRunner runner = InteractiveScriptRunner.createExecutableScriptRunner(lines);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    runner.getInternalProcess().setOut(new PrintStream(bytes, true));

    long start = System.currentTimeMillis();
    runner.start();
    runner.waitForEnd();
    runner.getInternalProcess().waitForEnd();

    String out = bytes.toString();
    assertTrue(out, out.contains("Hello World"));
    assertTrue(out, out.contains("Again?yes"));
    // the last step ends the script, which stops the process while it still waits for input
    assertTrue(System.currentTimeMillis() - start < 8000);
  }

  @Test(timeout = 20000)
  public void aScriptEndsWhenItsProcessEndsBeforeTheLastStep() throws Exception {
    Vector<String> lines = new Vector<String>(Arrays.asList(
        tmp.getRoot().getPath(), "echo Login refused", "+Password:", "secret"));
    InteractiveScriptRunner runner = InteractiveScriptRunner.createExecutableScriptRunner(lines);
    runner.getInternalProcess().setOut(new PrintStream(new ByteArrayOutputStream(), true));
    runner.start();
    runner.waitForEnd();
  }

  @Test(timeout = 20000)
  public void telnetScriptLogsIntoAPeerOnTheTelnetPort() throws Exception {
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    final Vector<String> received = new Vector<String>();
    Thread peer = new Thread(new Runnable() {
      public void run() {
        try (Socket socket = server.accept()) {
          BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
          OutputStream out = socket.getOutputStream();
          out.write("Login id:".getBytes());
          out.flush();
          received.add(in.readLine().trim());
          out.write("Password:".getBytes());
          out.flush();
          received.add(in.readLine().trim());
          out.write(("Welcome " + received.get(0) + "\r\n").getBytes());
          out.flush();
          in.readLine();
        } catch (Exception ignore) {
        }
      }
    });
    peer.start();
    try {
      Telnet telnet = new Telnet("127.0.0.1", server.getLocalPort());
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      telnet.setOut(new PrintStream(bytes, true));
      Vector<String> script = new Vector<String>(Arrays.asList(
          "+Login id:", "admin", "+Password:", "secret", ".*Welcome admin.*", "(null)"));
      InteractiveScriptRunner runner = new InteractiveScriptRunner(telnet, script, true);
      runner.start();
      runner.waitForEnd();
      telnet.waitForEnd();
      peer.join(5000);
      assertEquals(Arrays.asList("admin", "secret"), received);
      assertTrue(bytes.toString(), bytes.toString().contains("Password:"));
    } finally {
      server.close();
    }
  }

  @Test(timeout = 20000)
  public void streamIsMonitoredUntilKilled() throws Exception {
    File input = script("input.txt", "one\ntwo\nthree\n");
    Stream stream = new Stream(new FileInputStream(input), new ByteArrayOutputStream());
    stream.setOut(new PrintStream(new ByteArrayOutputStream()));
    ProcessEventTrigger trigger = new ProcessEventTrigger(stream, ".*two.*", "two");
    GrabberWait wait = new GrabberWait();
    new TimeoutGrabber(wait, "quiet", 300, stream);

    stream.process();
    trigger.waitFor();
    wait.waitForGrab(3000);
    assertTrue(wait.isGrabbed());
    assertEquals("one\ntwo\nthree\n", wait.getData().toString());
    // the whole input may be read before the stream is seen streaming; killing it still ends it
    stream.kill();
    stream.waitForEnd();
  }
}
