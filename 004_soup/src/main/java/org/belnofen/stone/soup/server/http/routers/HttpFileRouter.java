/*
 * Serves files from the FileServer's root on GET and changes files on POST and PUT. GET chooses
 * among an XML folder listing, a 404, an HTML folder index, a 304 Not Modified, or the file itself
 * with caching headers. POST is dispatched on the request's trailing segment to create a folder,
 * test existence, rename or delete, and treats anything else as a file upload. PUT stores the
 * request body as a file. Each branch writes its response header and any body, then logs a
 * LogEntry with the bytes sent, and every call returns true.
 */
package org.belnofen.stone.soup.server.http.routers;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import org.belnofen.stone.soup.authentication.client.AuthenticationException;
import org.belnofen.stone.soup.dfml.DfmlHelper;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpResponseHeader;
import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.LogEntry;
import org.belnofen.stone.soup.server.http.helpers.HttpRequestHelper;
import org.belnofen.stone.soup.server.http.routers.directory.HtmlIndexBuilder;
import org.belnofen.stone.soup.server.http.routers.directory.HtmlIndexTemplate;
import org.belnofen.stone.soup.server.http.routers.directory.XmlIndexBuilder;
import org.belnofen.stone.soup.xml.XmlElement;

public class HttpFileRouter extends HttpRouter
{
  /**
   * Set once in the constructor; decides whether index.xml and directory requests produce listings
   * or a 404.
   */
  private boolean showDirectoryListings;

  public HttpFileRouter(String name, FileServer server, boolean showDirectoryListings)
  {
    super(name, server);
    this.showDirectoryListings = showDirectoryListings;
  }

  public boolean route(Socket socket, RouterThread thread, XmlElement httpRequestHeader)
      throws IOException, AuthenticationException
  {
    // Cache lifetime in seconds, used only for the expires and cache-control headers of a normal
    // file response.
    int cacheTime = 30;

    // Only lowercase method values match below; any other method writes nothing and still returns
    // true.
    String method = httpRequestHeader.getElementByName("method").getValue();
    String request = httpRequestHeader.getElementByName("request").getValue();

    if (method.equals("get"))
    {
      HttpResponseHeader responseHeader = null;
      long size;
      // Matches "index.xml" anywhere after the first character, e.g. "/docs/index.xml" lists the
      // folder holding the local file for that request.
      if (request.indexOf("index.xml") > 0 && this.showDirectoryListings)
      {
        cacheTime = 1;
        responseHeader = new HttpResponseHeader(httpRequestHeader, getFileServer().getMimeTypeForFileExtension("xml"),
            "200 OK");
        size = responseHeader.writeHeader(socket.getOutputStream());

        // The listing is built as a string from the server root and the parent folder of the
        // requested file, then written after the header.
        String data = XmlIndexBuilder.buildFolderXmlList(getFileServer().getRoot(), getFileServer().getLocalFileFor(request).getParentFile(),
            false, false);
        socket.getOutputStream().write(data.getBytes());
        socket.getOutputStream().flush();
        size += data.length();

        LogEntry entry = new LogEntry("Directory listing for " + request + " to " + socket.getInetAddress());
        entry.setHttpRequestHeader(httpRequestHeader);
        entry.setHttpResponseHeader(responseHeader.toXml());
        entry.setSize(size);
        entry.setTime(System.currentTimeMillis());
        HttpServer.log(entry);
      }
      else if (!getFileServer().fileExists(request))
      {
        responseHeader = new HttpResponseHeader(httpRequestHeader, getFileServer().getMimeTypeForFileExtension("html"),
            "404 File Not Found");

        size = responseHeader.writeHeader(socket.getOutputStream());
        size += getFileServer().sendFile(socket, request);

        LogEntry entry = new LogEntry("File sent " + request + " to " + socket.getInetAddress());
        entry.setHttpRequestHeader(httpRequestHeader);
        entry.setHttpResponseHeader(responseHeader.toXml());
        entry.setSize(size);
        entry.setTime(System.currentTimeMillis());
        HttpServer.log(entry);
      }
      else if (getFileServer().localFileIsDirectory(request) && !getFileServer().getLocalFileFor(request).exists())
      {
        // With listings disabled, a directory request is answered like a missing file.
        if (!this.showDirectoryListings)
        {

          responseHeader = new HttpResponseHeader(httpRequestHeader, getFileServer().getMimeTypeForFileExtension("html"),
              "404 File Not Found");

          size = responseHeader.writeHeader(socket.getOutputStream());
          size += getFileServer().sendFile(socket, request);

          LogEntry entry = new LogEntry("File sent " + request + " to " + socket.getInetAddress());
          entry.setHttpRequestHeader(httpRequestHeader);
          entry.setHttpResponseHeader(responseHeader.toXml());
          entry.setSize(size);
          entry.setTime(System.currentTimeMillis());
          HttpServer.log(entry);
        }
        else
        {
          cacheTime = 1;
          responseHeader = new HttpResponseHeader(httpRequestHeader, getFileServer().getMimeTypeForFileExtension("html"),
              "200 OK");
          size = responseHeader.writeHeader(socket.getOutputStream());

          File dir = getFileServer().getLocalFileFor(request);
          // A resolved file named index.html is swapped for its parent folder, so the index lists
          // that folder's contents.
          if (dir.getName().equals("index.html"))
            dir = getFileServer().getLocalFileFor(request).getParentFile();

          // The index page links the stylesheet at "/resources/index.css" and is rendered through
          // DfmlHelper into a single string.
          HtmlIndexBuilder builder = new HtmlIndexBuilder(request, "/resources/index.css", ".", getFileServer().getRoot(), dir);
          HtmlIndexTemplate template = new HtmlIndexTemplate(builder);
          String data = DfmlHelper.buildToString(template);
          socket.getOutputStream().write(data.getBytes());
          socket.getOutputStream().flush();

          size += data.length();

          LogEntry entry = new LogEntry("File sent " + request + " to " + socket.getInetAddress());
          entry.setHttpRequestHeader(httpRequestHeader);
          entry.setHttpResponseHeader(responseHeader.toXml());
          entry.setSize(size);
          entry.setTime(System.currentTimeMillis());
          HttpServer.log(entry);
        }
      }
      else
      {
        //
        // Check for if modified since header and then for the file ifModifiedSince
        // and send a 304 if not modified since that time
        //
        XmlElement testDate = httpRequestHeader.getElementByName("if-modified-since");

        // Without an if-modified-since header the file is always sent in full.
        if (testDate != null)
        {
          long testTime = HttpRequestHelper.parseHttpDate(testDate.getValue());
          long fileTime = getFileServer().getFileModified(request);

          // Both times are cut to whole seconds because HTTP dates carry no milliseconds, e.g.
          // file time 1000999 ms and header time 1000000 ms both become 1000, giving a 304.
          testTime /= 1000;
          fileTime /= 1000;

          // The 304 answer has no body, and return skips the full file response.
          if (fileTime <= testTime)
          {
            responseHeader = new HttpResponseHeader(httpRequestHeader, getFileServer().getMimeTypeFor(request), "304 Not Modified");

            size = responseHeader.writeHeader(socket.getOutputStream());

            LogEntry entry = new LogEntry("304 Not Modified sent to " + socket.getInetAddress() + " for " + request);
            entry.setHttpRequestHeader(httpRequestHeader);
            entry.setHttpResponseHeader(responseHeader.toXml());
            entry.setSize(size);
            entry.setTime(System.currentTimeMillis());
            HttpServer.log(entry);
            return true;
          }
        }

        responseHeader = new HttpResponseHeader(httpRequestHeader, getFileServer().getMimeTypeFor(request), "200 OK");

        // Content length comes from the stored file, not from the bytes sendFile later reports.
        responseHeader.addParameter("content-length", getFileServer().getFileLength(request) + "");

        long modified = getFileServer().getFileModified(request);
        responseHeader.addParameter("last-modified", HttpRequestHelper.getHttpDate(modified));
        // Expiry counts from the file's last modification, not from now; e.g. with cacheTime 30 it
        // is 30 seconds after that time, and 1000L keeps the product in long arithmetic.
        responseHeader.addParameter("expires", HttpRequestHelper.getHttpDate(modified + cacheTime * 1000L));
        responseHeader.addParameter("cache-control", " max-age=" + cacheTime + ", must-revalidate ");
        size = responseHeader.writeHeader(socket.getOutputStream());

        size += getFileServer().sendFile(socket, request);

        LogEntry entry = new LogEntry("File sent " + request + " to " + socket.getInetAddress());
        entry.setHttpRequestHeader(httpRequestHeader);
        entry.setHttpResponseHeader(responseHeader.toXml());
        entry.setSize(size);
        entry.setTime(System.currentTimeMillis());
        HttpServer.log(entry);
      }
    }
    else if (method.equals("post"))
    {
      // "/CreateFolder" is 13 characters, so this requires that suffix with something before it,
      // e.g. "/docs/CreateFolder" with form field path "sub" gives "/docs/sub".
      if (request.length() > 13 && (request.indexOf("/CreateFolder") == (request.length() - 13)))
      {
        // Reads the posted form fields from the socket's input stream.
        XmlElement data = HttpRequestHelper.parseHttpPostData(httpRequestHeader, socket.getInputStream());

        String path = data.getElementByName("path").getValue();
        path = request.substring(0, request.length() - 13) + "/" + path;

        String folderName = data.getElementByName("folderName").getValue();
        getFileServer().createDirectory(path, folderName);

        HttpResponseHeader header = new HttpResponseHeader(httpRequestHeader, getFileServer().getMimeTypeFor(request), "302 Redirect");
        // Drops one trailing slash from the location, e.g. "/docs/" becomes "/docs".
        if (path.charAt(path.length() - 1) == '/')
          path = path.substring(0, path.length() - 1);

        header.addParameter("location", path);
        header.writeHeader(socket.getOutputStream());

        // After the redirect header, whatever sendFile writes for the original request path
        // follows.
        getFileServer().sendFile(socket, request);

        LogEntry entry = new LogEntry("Folder " + folderName + " created for " + socket.getInetAddress());
        entry.setHttpRequestHeader(httpRequestHeader);
        entry.setHttpResponseHeader(header.toXml());
        entry.setSize(-1);
        entry.setTime(System.currentTimeMillis());
        HttpServer.log(entry);
      }
      else if (request.length() > 7 && (request.indexOf("/Exists") == (request.length() - 7)))
      {
        XmlElement data = HttpRequestHelper.parseHttpPostData(httpRequestHeader, socket.getInputStream());

        String path = data.getElementByName("path").getValue();
        path = request.substring(0, request.length() - 7) + "/" + path;

        boolean exists = getFileServer().fileExists(path);

        HttpResponseHeader header = new HttpResponseHeader(httpRequestHeader, getFileServer().getMimeTypeFor(request), "200 OK");
        header.writeHeader(socket.getOutputStream());
        // The body is the literal text "true" or "false".
        socket.getOutputStream().write((exists + "").getBytes());
        socket.getOutputStream().flush();

        LogEntry entry = new LogEntry("Exists request sent for " + path + " as " + exists + " for " + socket.getInetAddress());
        entry.setHttpRequestHeader(httpRequestHeader);
        entry.setHttpResponseHeader(header.toXml());
        entry.setSize(-1);
        entry.setTime(System.currentTimeMillis());
        HttpServer.log(entry);
      }
      else if (request.length() > 7 && (request.indexOf("/Rename") == (request.length() - 7)))
      {
        XmlElement data = HttpRequestHelper.parseHttpPostData(httpRequestHeader, socket.getInputStream());

        String path = data.getElementByName("path").getValue();
        path = request.substring(0, request.length() - 7) + "/" + path;

        String oldName = data.getElementByName("oldName").getValue();
        String newName = data.getElementByName("newName").getValue();

        getFileServer().rename(path, oldName, newName);

        HttpResponseHeader header = new HttpResponseHeader(httpRequestHeader, getFileServer().getMimeTypeFor(request), "302 Redirect");
        header.addParameter("location", path);
        header.writeHeader(socket.getOutputStream());

        // The body after the redirect comes from sendFile for the request path with ".html"
        // appended.
        getFileServer().sendFile(socket, request + ".html");

        LogEntry entry = new LogEntry("Renamed " + path + "/" + oldName + " to " + newName + " for " + socket.getInetAddress());
        entry.setHttpRequestHeader(httpRequestHeader);
        entry.setHttpResponseHeader(header.toXml());
        entry.setSize(-1);
        entry.setTime(System.currentTimeMillis());
        HttpServer.log(entry);
      }
      else if (request.length() > 7 && (request.indexOf("/Delete") == (request.length() - 7)))
      {
        XmlElement data = HttpRequestHelper.parseHttpPostData(httpRequestHeader, socket.getInputStream());

        String path = data.getElementByName("path").getValue();
        path = request.substring(0, request.length() - 7) + "/" + path;

        String name = data.getElementByName("fileName").getValue();

        getFileServer().delete(path, name);

        HttpResponseHeader header = new HttpResponseHeader(httpRequestHeader, getFileServer().getMimeTypeFor(request), "302 Redirect");

        if (path.charAt(path.length() - 1) == '/')
          path = path.substring(0, path.length() - 1);

        header.addParameter("location", path);
        header.writeHeader(socket.getOutputStream());

        getFileServer().sendFile(socket, request);

        LogEntry entry = new LogEntry("Deleted " + path + "/" + name + " for " + socket.getInetAddress());
        entry.setHttpRequestHeader(httpRequestHeader);
        entry.setHttpResponseHeader(header.toXml());
        entry.setSize(-1);
        entry.setTime(System.currentTimeMillis());
        HttpServer.log(entry);
      }
      else
      {
        // Any other POST is parsed as a file upload through the file server; the returned header
        // must contain a fileName element.
        XmlElement fileHeader = HttpRequestHelper.parseHttpPostFileData(httpRequestHeader, socket.getInputStream(), getFileServer(), null);

        HttpResponseHeader header = new HttpResponseHeader(httpRequestHeader, getFileServer().getMimeTypeFor(request), "302 Redirect");

        // A trailing slash is appended, and the redirect location and the sendFile body both use
        // the longer path.
        request += "/";

        header.addParameter("location", request);
        header.writeHeader(socket.getOutputStream());
        socket.getOutputStream().flush();

        getFileServer().sendFile(socket, request);

        String fileName = fileHeader.getElementByName("fileName").getValue();

        LogEntry entry = new LogEntry("File " + fileName + " uploaded " + request + " " + socket.getInetAddress());
        entry.setHttpRequestHeader(httpRequestHeader);
        entry.setHttpResponseHeader(header.toXml());
        entry.setSize(-1);
        entry.setTime(System.currentTimeMillis());
        HttpServer.log(entry);

      }

    }
    else if (method.equals("put"))
    {
      // The size returned by parseHttpPutFileData is logged; the 200 response carries no body.
      long size = HttpRequestHelper.parseHttpPutFileData(httpRequestHeader, socket.getInputStream(), getFileServer());
      HttpResponseHeader header = new HttpResponseHeader(httpRequestHeader, getFileServer().getMimeTypeFor(request), "200 OK");
      header.writeHeader(socket.getOutputStream());

      LogEntry entry = new LogEntry("File uploaded " + request + " size:" + size + " via http put " + socket.getInetAddress());
      entry.setHttpRequestHeader(httpRequestHeader);
      entry.setHttpResponseHeader(header.toXml());
      entry.setSize(size);
      entry.setTime(System.currentTimeMillis());
      HttpServer.log(entry);
    }
    return true;
  }
}
