package org.belnofen.stone.soup.server.http;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A logger for an HTTP servers, sending data to System.out and a file
 * called &lt;prefix&gt;yyyy-MM-dd.log or &lt;prefix&gt;yyyy-MM-dd.log.xml depending on whether the output is a string or XML document
 */
public class FileAndPrintStreamLogger implements Logger
{
  private String loggerPrefix;
  
  /**
   * Build a logger
   * @param loggerPrefix the prefix for the file name for the log file
   */
  public FileAndPrintStreamLogger(String loggerPrefix)
  {
    this.loggerPrefix = loggerPrefix;
  }
  
  /**
   * Send an string to the logger
   * @param output the string to log
   */
  public void log(String output)
  {
    System.out.println(output);
    FileHelper.appendFile(loggerPrefix + getLogFileDate() + ".log",(output + System.getProperty("line.separator")).getBytes());
  }

  /**
   * Send an XML document represented by an XML element to the logger
   * @param element the XML document to log
   */
  public void log(XmlElement element)
  {
    System.out.println(element.toXml(false,true));
    FileHelper.appendFile(loggerPrefix + getLogFileDate() + ".log.xml",element.toXml(false,true).getBytes());
  }
  
  /**
   * Get the date for a file name based on the current system clock
   * @return the date
   */
  private String getLogFileDate()
  {
    return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
  }
}
