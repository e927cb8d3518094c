/*
 * Answers HTTP requests for the Ajax front end. A GET serves the requested file. A POST to "/ajax"
 * reads a body of the form name:script, runs the script in the named spreadsheet's JavaScript
 * engine and sends back the result text. Both branches log the request and response headers, the
 * byte count and the time. route returns true whatever the method or path.
 */
package org.belnofen.stone.soup.xapp.ajax.server;

import java.io.IOException;
import java.net.Socket;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpResponseHeader;
import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.LogEntry;
import org.belnofen.stone.soup.server.http.routers.HttpRouter;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xml.XmlElement;

public class AjaxRouter
  extends HttpRouter
{
  public AjaxRouter(String inName,
                    FileServer inFileServer)
  {
    super(inName, inFileServer);
  }

  public boolean route(Socket inSocket, RouterThread inRouterThread, XmlElement inHeader)
    throws IOException
  {
    String method  = inHeader.getElementByName("method").getValue();
    String request = inHeader.getElementByName("request").getValue();
    if(method.equals("get"))
    {
      // The content type is always the one mapped to "html", whatever the requested file's
      // extension.
      HttpResponseHeader responseHeader = new HttpResponseHeader(inHeader, getFileServer().getMimeTypeForFileExtension("html"), "200");
      long bytesSent = responseHeader.writeHeader(inSocket.getOutputStream());
      // bytesSent adds the header bytes and the file bytes for the log entry.
      bytesSent += getFileServer().sendFile(inSocket, request);
      LogEntry entry = new LogEntry("File sent "+request+" to "+inSocket.getInetAddress());
      entry.setHttpRequestHeader(inHeader);
      entry.setHttpResponseHeader(responseHeader.toXml());
      entry.setSize(bytesSent);
      entry.setTime(System.currentTimeMillis());
      HttpServer.log(entry);
    }
    else if(method.equals("post") && request.equals("/ajax"))
    {
      System.out.println(inHeader.toXml());
      // Reads exactly content-length bytes, one read at a time, and turns each byte into one char.
      int le = Integer.parseInt(inHeader.getElementByName("content-length").getValue());
      StringBuffer  buff = new StringBuffer();
      for(int count = 0; count < le; count++)
      {
        buff.append((char)inSocket.getInputStream().read());
      }
      
      // The key names the spreadsheet and the value is the script; "budget:sum()" runs "sum()" in
      // spreadsheet "budget".
      KeyValuePair kvp  = KeyValuePair.parseKeyValuePair(buff.toString(), ":");
      String       data = XappRootApplication.getAPI().getSpreadsheet(kvp.key).getJavascriptEngine().runJavascript(kvp.value);
      
      HttpResponseHeader responseHeader = new HttpResponseHeader(inHeader, getFileServer().getMimeTypeForFileExtension("html"), "200");
      long bytesSent = responseHeader.writeHeader(inSocket.getOutputStream());
      // The logged size counts characters, while the bytes written come from getBytes in the
      // platform charset, so the two can differ for non-ASCII text.
      bytesSent += data.length();
      inSocket.getOutputStream().write(data.getBytes());
      inSocket.getOutputStream().flush();
      LogEntry entry = new LogEntry("Data sent "+request+" to "+inSocket.getInetAddress());
      entry.setHttpRequestHeader(inHeader);
      entry.setHttpResponseHeader(responseHeader.toXml());
      entry.setSize(bytesSent);
      entry.setTime(System.currentTimeMillis());
      HttpServer.log(entry);
    }
    // Returned on every path, including requests that match neither branch and get no response.
    return(true);
  }
}
