/*
 * Writes each log entry to standard output and appends it to a file named from the prefix, the
 * current date in yyyy-MM-dd form and a suffix. Text entries go to the ".log" file with a line
 * separator added; XML entries go to the ".log.xml" file without one. Because the date is taken at
 * each call, a new file starts every calendar day.
 */
package org.belnofen.stone.soup.server.http;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xml.XmlElement;

public class FileAndPrintStreamLogger implements Logger
  {
  private String loggerPrefix;

  public FileAndPrintStreamLogger(String loggerPrefix)
    {
    this.loggerPrefix = loggerPrefix;
    }

  public void log(String entry)
    {
    System.out.println(entry);
    FileHelper.appendFile(loggerPrefix + getLogFileDate() + ".log", (entry + System.getProperty("line.separator")).getBytes());
    }

  public void log(XmlElement entry)
    {
    System.out.println(entry.toXml(false, true));
    FileHelper.appendFile(loggerPrefix + getLogFileDate() + ".log.xml", entry.toXml(false, true).getBytes());
    }

  private String getLogFileDate()
    {
    // A new formatter is created on each call, because SimpleDateFormat instances are not safe to
    // share between threads.
    return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
  }
