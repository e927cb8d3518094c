/*
 * Holds one epoch-millisecond timestamp as a Field, taken from the clock or given by the caller,
 * and can split it into date and time parts in local time.
 */
package org.belnofen.stone.soup.mjdb.data.field;

import java.util.Date;

public class TimeStampField extends Field {

  public static String DEFAULT_ID = "_TimeStamp";
  
  private long timeStamp;

  public TimeStampField() {
    // Captures the current clock time at construction.
    timeStamp = System.currentTimeMillis();
  }

  public TimeStampField(long timeStamp) {
    this.timeStamp = timeStamp;
  }

  public int compare(Field target) throws CompareException {
    return 0;
  }

  public DateField getDateField() {
    return null;
  }

  public DateTimeField getDateTimeField() {
    Date date = new Date(timeStamp);

    // getYear counts from 1900, so adding 1900 gives the full year; the getters read local time,
    // and the month stays zero-based as Date returns it.
    int year = date.getYear() + 1900;
    int day = date.getDate();
    int month = date.getMonth();
    int hour = date.getHours();
    int min = date.getMinutes();
    int sec = date.getSeconds();
    DateTimeField dtf = new DateTimeField();
    dtf.setDate(new DateField(day, month, year));
    dtf.setTime(new TimeField(hour, min, sec));

    return dtf;
  }

  public long getTimeStamp() {
    return timeStamp;
  }

  /**
   * Ignores the name and returns the same decimal text as toString.
   */
  public String getValue(String name) {
    return "" + timeStamp;
  }

  public void setValue(String name, String data, Object source) throws LockException {
  }

  public String toString() {
    return Long.toString(timeStamp);
  }


}
