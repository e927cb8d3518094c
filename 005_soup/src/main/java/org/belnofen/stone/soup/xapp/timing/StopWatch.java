package org.belnofen.stone.soup.xapp.timing;

import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.stringhelper.StringGenerator;
import org.belnofen.stone.soup.xapp.XappRootApplication;

/**
 * While running, a background thread updates three named fields about once a second, between
 * start() and stop().
 */
public class StopWatch
  implements Runnable
{
  private String timeElapsedField;
  private String timeExpectedField;
  private String percentageField;
  private volatile boolean running = false;
  private volatile boolean stopped = true;
  private long startTime;
  private long expectedTime;

  /**
   * Start timer.
   * Each second will update the timer until the stop() method is called.
   * @param timeElapsedField
   *     The full field name of the field to update with the current time elapsed in the form of 00:00:00.000.
   * @param timeExpectedField
   *     The full field name of the field that holds the time expected in the form of 00:00:00.000.
   *     This field value is also updated on the stop with the final runs runtime.
   * @param percentageField
   *     The full field name of the field to update with the percentage of the expected time elapsed.
   */
  public void start(String timeElapsedField, String timeExpectedField, String percentageField)
  {
    this.timeElapsedField  = timeElapsedField;
    this.timeExpectedField = timeExpectedField;
    this.percentageField   = percentageField;
    // The fields are assigned first, so this reset writes "0" to the new percentage field. It also
    // waits for any earlier run to end.
    stop(false);
    // A blank expected field gives 1 ms, so the division in run() never divides by zero.
    expectedTime = convertToTime(XappRootApplication.getAPI().getField(timeExpectedField));
    startTime = System.currentTimeMillis();
    running = true;
    stopped = false;
    new Thread(this, "Stop Watch").start();
  }

  /**
   * Will stop the timer.
   * This call does not return until the timer has stopped.
   * @param ok
   *     True if the timer has run normally.
   *     If true then the percentageField from the start() will be updated to the
   *     value of 100 and the timeExpectedField from the start() will be changed
   *     to the current runs runtime.
   *     If false then the percentageField from the start() will be updated to
   *     the value of 0 and the timeExpectedField from the start() will be left
   *     unchanged.
   */
  public void stop(boolean ok)
  {
    running = false;
    // Polls once a second, so this can block for about a second after the thread sees running
    // false. Because stopped starts true, a call before any start() returns at once.
    while (!stopped)
    {
      try
      {
        Thread.sleep(1000);
      }
      catch (Exception e)
      {
      }
    }

    if (ok)
    {
      XappRootApplication.getAPI().setField(percentageField, "100");
      XappRootApplication.getAPI().setField(timeExpectedField, this.toString());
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
      XappRootApplication.getAPI().setField(timeElapsedField, this.toString());
      // The result is not capped at 100. With an expected field of 00:01:00.000 (60001 ms) and
      // 30000 ms elapsed, this writes 3000000 / 60001 = 49.
      XappRootApplication.getAPI().setField(percentageField, ""+(getElapsedTime() * 100) / expectedTime);
      try
      {
        Thread.sleep(1000);
      }
      catch (Exception e)
      {
      }
    }
    XappRootApplication.getAPI().setField(timeElapsedField, this.toString());
    running = false;
    stopped = true;
  }

  public String toString()
  {
    long time   = getElapsedTime();
    long hours  = time / (3600 * 1000);
    time   -= hours * 3600 * 1000;
    long minutes = time / (60 * 1000);
    time   -= minutes * 60 * 1000;
    long seconds = time / 1000;
    time   -= seconds * 1000;
    String hoursString   = "" + hours;
    // pad's result is used as a prefix, so it supplies only the missing zeros. For example,
    // 3723500 ms formats as 01:02:03.500.
    hoursString   = StringGenerator.pad(hoursString, 2, '0') + hoursString;
    String minutesString = "" + minutes;
    minutesString = StringGenerator.pad(minutesString, 2, '0') + minutesString;
    String secondsString = "" + seconds;
    String millisecondsString = "" + time;
    secondsString = StringGenerator.pad(secondsString, 2, '0') + secondsString + "." + StringGenerator.pad(millisecondsString, 3, '0') + millisecondsString;
    return hoursString + ":" + minutesString + ":" + secondsString;
  }

  /**
   * Parses hh:mm:ss where the seconds may have a fraction. "01:02:03.5" gives 3600000 + 120000 +
   * 3500 + 1 = 3723501. The added 1 keeps the result positive even for 00:00:00.000.
   */
  public long convertToTime(String time)
  {
    if (time == null || time.length() == 0)
      return 1;
    String[] parts = StringArrayHelper.parseFields(time, ':');
    long millis = Long.parseLong(parts[0]) * 3600 * 1000;
    millis += Long.parseLong(parts[1]) * 60 * 1000;
    millis += Double.parseDouble(parts[2]) * 1000;
    return millis + 1;
  }
}
