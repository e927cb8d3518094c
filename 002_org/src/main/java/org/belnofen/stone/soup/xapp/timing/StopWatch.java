/*
 * Runs a background thread that once a second writes the time since start, as
 * hours:minutes:seconds.milliseconds, and an integer percentage of an expected duration into named
 * fields of the application API. start reads the expected duration from one field, and stop ends
 * the thread and writes the final figures. The two volatile flags form a handshake: running tells
 * the thread to keep looping, and the thread sets stopped on exit so that stop can wait for it.
 */
package org.belnofen.stone.soup.xapp.timing;

import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.stringhelper.StringGenerator;
import org.belnofen.stone.soup.xapp.XappRootApplication;

public class StopWatch
  implements Runnable
{
  private long startTime;
  private long expectedTime;
  private volatile boolean running = false;
  /**
   * Starts true, so the first stop, which start calls before any thread exists, returns at once
   * instead of waiting.
   */
  private volatile boolean stopped = true;
  private String timeElapsedField;
  private String timeExpectedField;
  private String percentageField;

  public void start(String timeElapsedField, String timeExpectedField, String percentageField)
  {
    this.timeElapsedField = timeElapsedField;
    this.timeExpectedField = timeExpectedField;
    this.percentageField = percentageField;

    // Ends any thread left from an earlier start and resets the percentage field to 0 before the
    // new expected time is read.
    stop(false);

    expectedTime = convertToTime(XappRootApplication.getAPI().getField(timeExpectedField));
    startTime = System.currentTimeMillis();
    running = true;
    stopped = false;
    new Thread(this, "Stop Watch").start();
  }

  public void stop(boolean finished)
  {
    running = false;
    // Polls once a second until run sets stopped on its way out, so stop can block for about a
    // second after running is cleared.
    while (!stopped)
      try
      {
        Thread.sleep(1000L);
      }
      catch (Exception e) {
      }
    if (finished)
    {
      XappRootApplication.getAPI().setField(percentageField, "100");
      // On finish, the expected-time field is overwritten with the actual elapsed time.
      XappRootApplication.getAPI().setField(timeExpectedField, toString());
    }
    else
    {
      XappRootApplication.getAPI().setField(percentageField, "0");
    }
  }

  public long getElapsedTime()
  {
    return System.currentTimeMillis() - startTime;
  }

  public void run()
  {
    // The running and stopped flags are set by start before this thread begins.
    while (running)
    {
      XappRootApplication.getAPI().setField(timeElapsedField, toString());
      // Integer arithmetic: 30000 ms elapsed of an expected 120001 gives 3000000 / 120001 = 24.
      XappRootApplication.getAPI().setField(percentageField, "" + getElapsedTime() * 100L / expectedTime);
      try
      {
        Thread.sleep(1000L);
      }
      catch (Exception e)
      {
      }
    }
    XappRootApplication.getAPI().setField(timeElapsedField, toString());
    running = false;
    stopped = true;
  }

  public String toString()
  {
    // Splits the elapsed milliseconds by successive division: 3723500 ms gives 1 hour, 2 minutes,
    // 3 seconds and 500 ms. Each part gets the padding that StringGenerator.pad returns for its
    // width as a prefix.
    long left = getElapsedTime();

    long hours = left / 3600000L;
    left -= hours * 3600000L;

    long minutes = left / 60000L;
    left -= minutes * 60000L;

    long seconds = left / 1000L;
    left -= seconds * 1000L;

    long milliSeconds = left;
    String hoursText = new StringBuffer().append("").append(hours).toString();
    hoursText = StringGenerator.pad(hoursText, 2, '0') + hoursText;
    String minutesText = new StringBuffer().append("").append(minutes).toString();
    minutesText = StringGenerator.pad(minutesText, 2, '0') + minutesText;
    String secondsText = new StringBuffer().append("").append(seconds).toString();
    String milliSecondsText = new StringBuffer().append("").append(milliSeconds).toString();
    secondsText = StringGenerator.pad(secondsText, 2, '0') + secondsText + "." + StringGenerator.pad(milliSecondsText, 3, '0') + milliSecondsText;
    return hoursText + ":" + minutesText + ":" + secondsText;
  }

  public long convertToTime(String data)
  {
    // Null or empty input returns 1, so the percentage division in run still has a nonzero
    // divisor.
    if ((data == null) || (data.length() == 0))
    {
      return 1L;
    }
    String[] fields = StringArrayHelper.parseFields(data, ':');
    // Expects three colon-separated fields: hours, minutes, and seconds with an optional fraction.
    // "01:02:03.5" gives 3600000 + 120000 + 3500 = 3723500, returned as 3723501.
    double time = Long.parseLong(fields[0]) * 3600000L + Long.parseLong(fields[1]) * 60000L + Double.parseDouble(fields[2]) * 1000.0D;
    return (long)time + 1L;
  }
}
