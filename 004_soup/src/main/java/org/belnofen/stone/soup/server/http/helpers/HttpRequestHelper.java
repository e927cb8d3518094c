package org.belnofen.stone.soup.server.http.helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.file.ProgressListener;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpPostStreamHandler;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Reads HTTP requests into XML and writes them back out.
 * 
 * A request header becomes an element with the children method (lower case), request (the path,
 * with its %XX escapes decoded, and the query as sent), version (e.g. 1.1) and one child per
 * header line, named by the header name in lower case. The attribute _time holds the time the
 * request was read.
 */
public class HttpRequestHelper
{
  private static final String[] DATE_FORMATS = { "EEE, dd MMM yyyy HH:mm:ss zzz", "EEEE, dd-MMM-yy HH:mm:ss zzz",
      "EEE MMM d HH:mm:ss yyyy" };

  private HttpRequestHelper()
  {
  }

  /**
   * Read a request header, up to and including the blank line that ends it, and no further.
   * 
   * @return the header, or null if the stream ended before a request line
   */
  public static XmlElement parseHttpHeader(InputStream iStream) throws IOException
  {
    String line = readLine(iStream);
    while (line != null && line.trim().length() == 0)
    {
      line = readLine(iStream);
    }
    if (line == null)
    {
      return null;
    }

    XmlElement header = new XmlElement("http-request-header");
    header.addAttribute("_time", "" + System.currentTimeMillis());

    String[] parts = line.trim().split(" +");
    String version = "1.0";
    if (parts.length > 2 && parts[2].startsWith("HTTP/"))
    {
      version = parts[2].substring(5);
    }
    header.addChild("method", parts[0].toLowerCase());
    header.addChild("request", decodeRequest(parts.length > 1 ? parts[1] : "/"));
    header.addChild("version", version);

    line = readLine(iStream);
    while (line != null && line.length() > 0)
    {
      int colon = line.indexOf(':');
      if (colon > 0)
      {
        header.addChild(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
      }
      line = readLine(iStream);
    }

    return header;
  }

  /**
   * @return the query parameters of the request, one child per name, URL decoded
   */
  public static XmlElement parseHttpRequestParameters(XmlElement httpHeader)
  {
    String request = httpHeader.getElementByName("request").getValue();
    XmlElement parameters = new XmlElement("parameters");
    int query = request.indexOf('?');
    if (query != -1)
    {
      addUrlEncodedParameters(parameters, request.substring(query + 1));
    }
    return parameters;
  }

  /**
   * Read a form post body (application/x-www-form-urlencoded) of content-length bytes.
   * 
   * @return the posted fields, one child per name, URL decoded
   */
  public static XmlElement parseHttpPostData(XmlElement httpHeader, InputStream iStream) throws IOException
  {
    XmlElement parameters = new XmlElement("parameters");
    long length = getContentLength(httpHeader);
    if (length <= 0)
    {
      return parameters;
    }

    ByteArrayOutputStream data = new ByteArrayOutputStream();
    FileHelper.copy(iStream, data, null, length);
    addUrlEncodedParameters(parameters, new String(data.toByteArray(), "UTF-8"));

    return parameters;
  }

  /**
   * @return the cookies sent with the request, one child per name
   */
  public static XmlElement parseHttpCookieParameters(XmlElement httpHeader)
  {
    XmlElement cookies = new XmlElement("cookies");
    XmlElement cookie = httpHeader.getElementByName("cookie");
    if (cookie == null || cookie.getValue() == null)
    {
      return cookies;
    }

    String[] values = cookie.getValue().split(";");
    for (int loop = 0; loop < values.length; loop++)
    {
      int equals = values[loop].indexOf('=');
      if (equals > 0)
      {
        cookies.addChild(values[loop].substring(0, equals).trim(), values[loop].substring(equals + 1).trim());
      }
    }
    return cookies;
  }

  public static XmlElement parseHttpPostFileData(XmlElement httpHeader, InputStream iStream, HttpPostStreamHandler handler)
      throws IOException
  {
    return parseHttpPostFileData(httpHeader, iStream, handler, null);
  }

  /**
   * Read a multipart/form-data body. Each part that carries a file name is passed to the handler
   * with a part header holding fileName, name, content-type and boundary (the delimiter, "--"
   * followed by the boundary of the content type). The handler reads the part's data, normally
   * with readToBoundary; whatever it leaves is skipped.
   * 
   * @return the part header of the last file part
   */
  public static XmlElement parseHttpPostFileData(XmlElement httpHeader, InputStream iStream, HttpPostStreamHandler handler,
      ProgressListener listener) throws IOException
  {
    String boundary = "--" + getContentTypeParameter(httpHeader, "boundary");
    long length = getContentLength(httpHeader);

    InputStream body = new BodyInputStream(iStream, length, listener);

    XmlElement result = new XmlElement("part-header");
    result.addChild("fileName", "");
    result.addChild("boundary", boundary);

    // Skip the preamble up to the first delimiter
    String line = readLine(body);
    while (line != null && !line.trim().equals(boundary))
    {
      if (line.trim().equals(boundary + "--"))
      {
        line = null;
        break;
      }
      line = readLine(body);
    }

    while (line != null)
    {
      XmlElement partHeader = new XmlElement("part-header");
      partHeader.addChild("boundary", boundary);

      String fileName = null;
      line = readLine(body);
      while (line != null && line.length() > 0)
      {
        int colon = line.indexOf(':');
        if (colon > 0)
        {
          String name = line.substring(0, colon).trim().toLowerCase();
          String value = line.substring(colon + 1).trim();
          if (name.equals("content-disposition"))
          {
            String fieldName = getHeaderParameter(value, "name");
            if (fieldName != null)
            {
              partHeader.addChild("name", fieldName);
            }
            fileName = getHeaderParameter(value, "filename");
          }
          else
          {
            partHeader.addChild(name, value);
          }
        }
        line = readLine(body);
      }
      if (line == null)
      {
        break;
      }

      InputStream part = new BoundaryInputStream(body, "\r\n" + boundary);
      if (fileName != null)
      {
        // File names are sent URL encoded by the Browser; others are taken as they are.
        partHeader.addChild("fileName", urlDecode(fileName));
        handler.handlePostStream(httpHeader, partHeader, part);
        result = partHeader;
      }
      skip(part);

      // After a delimiter comes "--" for the last part, or the end of the delimiter line
      line = readLine(body);
      if (line == null || line.startsWith("--"))
      {
        break;
      }
    }

    skip(body);
    if (listener != null)
    {
      listener.finished();
    }

    return result;
  }

  /**
   * Pass the content-length bytes of a PUT body to the file server.
   * 
   * @return the size of the file written
   */
  public static long parseHttpPutFileData(XmlElement httpHeader, InputStream iStream, FileServer fileServer)
      throws IOException
  {
    return fileServer.handlePostStream(httpHeader, null, iStream);
  }

  public static long readToBoundary(String boundary, InputStream iStream, OutputStream oStream) throws IOException
  {
    return readToBoundary(boundary, iStream, oStream, null);
  }

  /**
   * Copy the stream up to a multipart delimiter. The line break before the delimiter belongs to
   * the delimiter, so it is matched whether or not the boundary given starts with it, and is not
   * copied. The delimiter itself is read and dropped; the stream is left just after it.
   * 
   * @return the number of bytes copied
   */
  public static long readToBoundary(String boundary, InputStream iStream, OutputStream oStream, ProgressListener listener)
      throws IOException
  {
    if (!boundary.startsWith("\r\n"))
    {
      boundary = "\r\n" + boundary;
    }
    InputStream part = new BoundaryInputStream(iStream, boundary);

    long count = 0;
    byte[] buffer = new byte[4096];
    int read = part.read(buffer);
    while (read != -1)
    {
      oStream.write(buffer, 0, read);
      count += read;
      if (listener != null)
      {
        listener.progress(count, -1);
      }
      read = part.read(buffer);
    }
    oStream.flush();

    return count;
  }

  public static byte[] readToBoundary(String boundary, InputStream iStream) throws IOException
  {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    readToBoundary(boundary, iStream, data, null);
    return data.toByteArray();
  }

  /**
   * Write a parsed request header back out as an HTTP request header.
   * 
   * @return the number of bytes written
   */
  public static long writeHeader(XmlElement httpHeader, OutputStream oStream) throws IOException
  {
    StringBuffer header = new StringBuffer();
    header.append(httpHeader.getElementByName("method").getValue().toUpperCase());
    header.append(" " + encodeRequest(httpHeader.getElementByName("request").getValue()));
    header.append(" HTTP/" + httpHeader.getElementByName("version").getValue() + "\r\n");

    for (int loop = 0; loop < httpHeader.getElementCount(); loop++)
    {
      XmlElement line = httpHeader.getElementByIndex(loop);
      String name = line.getName();
      if (name.equals("method") || name.equals("request") || name.equals("version") || name.equals("virtual-path"))
      {
        continue;
      }
      String value = line.getValue();
      header.append(name + ": " + (value == null ? "" : value) + "\r\n");
    }
    header.append("\r\n");

    byte[] data = header.toString().getBytes("UTF-8");
    oStream.write(data);
    oStream.flush();

    return data.length;
  }

  /**
   * @return the time as an HTTP date, e.g. Sun, 06 Nov 1994 08:49:37 GMT
   */
  public static String getHttpDate(long time)
  {
    SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATS[0], Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    return format.format(new Date(time));
  }

  /**
   * @return the time of an HTTP date in any of its three forms, or -1 if it cannot be read
   */
  public static long parseHttpDate(String date)
  {
    if (date == null)
    {
      return -1;
    }
    // Some clients add "; length=..." to if-modified-since
    int semicolon = date.indexOf(';');
    if (semicolon != -1)
    {
      date = date.substring(0, semicolon);
    }
    date = date.trim();

    for (int loop = 0; loop < DATE_FORMATS.length; loop++)
    {
      SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATS[loop], Locale.US);
      format.setTimeZone(TimeZone.getTimeZone("GMT"));
      try
      {
        return format.parse(date).getTime();
      }
      catch (ParseException e)
      {
      }
    }
    return -1;
  }

  /**
   * Read one line ended by LF (a CR before it is dropped), byte by byte so that nothing after the
   * line is consumed.
   * 
   * @return the line, or null at the end of the stream
   */
  private static String readLine(InputStream iStream) throws IOException
  {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int in = iStream.read();
    if (in == -1)
    {
      return null;
    }
    while (in != -1 && in != '\n')
    {
      line.write(in);
      in = iStream.read();
    }
    byte[] data = line.toByteArray();
    int length = data.length;
    if (length > 0 && data[length - 1] == '\r')
    {
      length--;
    }
    return new String(data, 0, length, "UTF-8");
  }

  private static long getContentLength(XmlElement httpHeader)
  {
    XmlElement contentLength = httpHeader.getElementByName("content-length");
    if (contentLength == null)
    {
      return -1;
    }
    try
    {
      return Long.parseLong(contentLength.getValue().trim());
    }
    catch (NumberFormatException e)
    {
      return -1;
    }
  }

  private static String getContentTypeParameter(XmlElement httpHeader, String name)
  {
    XmlElement contentType = httpHeader.getElementByName("content-type");
    if (contentType == null)
    {
      return null;
    }
    return getHeaderParameter(contentType.getValue(), name);
  }

  /**
   * @return the value of name=value or name="value" in a header value, or null
   */
  private static String getHeaderParameter(String headerValue, String name)
  {
    String[] parts = headerValue.split(";");
    for (int loop = 1; loop < parts.length; loop++)
    {
      String part = parts[loop].trim();
      int equals = part.indexOf('=');
      if (equals > 0 && part.substring(0, equals).trim().equalsIgnoreCase(name))
      {
        String value = part.substring(equals + 1).trim();
        if (value.length() > 1 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"')
        {
          value = value.substring(1, value.length() - 1);
        }
        return value;
      }
    }
    return null;
  }

  private static void addUrlEncodedParameters(XmlElement parameters, String data)
  {
    String[] pairs = data.split("&");
    for (int loop = 0; loop < pairs.length; loop++)
    {
      if (pairs[loop].length() == 0)
      {
        continue;
      }
      int equals = pairs[loop].indexOf('=');
      if (equals == -1)
      {
        parameters.addChild(urlDecode(pairs[loop]), "");
      }
      else
      {
        parameters.addChild(urlDecode(pairs[loop].substring(0, equals)), urlDecode(pairs[loop].substring(equals + 1)));
      }
    }
  }

  private static String urlDecode(String value)
  {
    try
    {
      return URLDecoder.decode(value, "UTF-8");
    }
    catch (Exception e)
    {
      return value;
    }
  }

  /**
   * Decode the %XX escapes of the path; the query is left as sent.
   */
  private static String decodeRequest(String request) throws UnsupportedEncodingException
  {
    int query = request.indexOf('?');
    String path = query == -1 ? request : request.substring(0, query);
    if (path.indexOf('%') == -1)
    {
      return request;
    }

    ByteArrayOutputStream decoded = new ByteArrayOutputStream();
    for (int loop = 0; loop < path.length(); loop++)
    {
      char c = path.charAt(loop);
      if (c == '%' && loop + 2 < path.length() && isHex(path.charAt(loop + 1)) && isHex(path.charAt(loop + 2)))
      {
        decoded.write(Integer.parseInt(path.substring(loop + 1, loop + 3), 16));
        loop += 2;
      }
      else
      {
        byte[] bytes = String.valueOf(c).getBytes("UTF-8");
        decoded.write(bytes, 0, bytes.length);
      }
    }
    return new String(decoded.toByteArray(), "UTF-8") + (query == -1 ? "" : request.substring(query));
  }

  /**
   * Escape the characters of the path that cannot stand in a request line.
   */
  private static String encodeRequest(String request) throws UnsupportedEncodingException
  {
    int query = request.indexOf('?');
    String path = query == -1 ? request : request.substring(0, query);

    StringBuffer encoded = new StringBuffer();
    byte[] bytes = path.getBytes("UTF-8");
    for (int loop = 0; loop < bytes.length; loop++)
    {
      int b = bytes[loop] & 0xff;
      if (b <= ' ' || b >= 0x7f || b == '%' || b == '#' || b == '"' || b == '<' || b == '>')
      {
        encoded.append('%');
        encoded.append(Character.toUpperCase(Character.forDigit(b >> 4, 16)));
        encoded.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
      }
      else
      {
        encoded.append((char) b);
      }
    }
    return encoded.toString() + (query == -1 ? "" : request.substring(query));
  }

  private static boolean isHex(char c)
  {
    return Character.digit(c, 16) != -1;
  }

  private static void skip(InputStream iStream) throws IOException
  {
    byte[] buffer = new byte[4096];
    while (iStream.read(buffer) != -1)
    {
    }
  }

  /**
   * The body of a request: ends after content-length bytes (or with the stream when there is no
   * length), and reports progress.
   */
  private static class BodyInputStream extends InputStream
  {
    private InputStream iStream;
    private long length;
    private long position = 0;
    private ProgressListener listener;

    public BodyInputStream(InputStream iStream, long length, ProgressListener listener)
    {
      this.iStream = iStream;
      this.length = length;
      this.listener = listener;
    }

    public int read() throws IOException
    {
      if (length >= 0 && position >= length)
      {
        return -1;
      }
      int in = iStream.read();
      if (in != -1)
      {
        position++;
        if (listener != null && position % 4096 == 0)
        {
          listener.progress(position, length);
        }
      }
      return in;
    }

    public int read(byte[] buffer, int offset, int size) throws IOException
    {
      if (length >= 0)
      {
        if (position >= length)
        {
          return -1;
        }
        size = (int) Math.min(size, length - position);
      }
      int read = iStream.read(buffer, offset, size);
      if (read > 0)
      {
        position += read;
        if (listener != null)
        {
          listener.progress(position, length);
        }
      }
      return read;
    }
  }

  /**
   * Reads a stream up to a delimiter and then ends. The delimiter is consumed; any bytes after it
   * are left in the underlying stream. If the stream ends first, all its bytes are returned.
   */
  private static class BoundaryInputStream extends InputStream
  {
    private InputStream iStream;
    private byte[] delimiter;
    private byte[] buffer;
    private int start = 0;
    private int count = 0;
    private boolean ended = false;

    public BoundaryInputStream(InputStream iStream, String delimiter) throws UnsupportedEncodingException
    {
      this.iStream = iStream;
      this.delimiter = delimiter.getBytes("UTF-8");
      this.buffer = new byte[this.delimiter.length];
    }

    public int read() throws IOException
    {
      if (ended)
      {
        return -1;
      }
      while (count < buffer.length)
      {
        int in = iStream.read();
        if (in == -1)
        {
          break;
        }
        buffer[(start + count) % buffer.length] = (byte) in;
        count++;
      }
      if (count == 0 || (count == buffer.length && atDelimiter()))
      {
        ended = true;
        return -1;
      }
      int out = buffer[start] & 0xff;
      start = (start + 1) % buffer.length;
      count--;
      return out;
    }

    public int read(byte[] data, int offset, int size) throws IOException
    {
      if (size == 0)
      {
        return 0;
      }
      int read = 0;
      while (read < size)
      {
        int in = read();
        if (in == -1)
        {
          break;
        }
        data[offset + read] = (byte) in;
        read++;
      }
      return read == 0 ? -1 : read;
    }

    private boolean atDelimiter()
    {
      for (int loop = 0; loop < delimiter.length; loop++)
      {
        if (buffer[(start + loop) % buffer.length] != delimiter[loop])
        {
          return false;
        }
      }
      return true;
    }
  }
}
