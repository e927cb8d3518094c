package org.belnofen.stone.soup.wiki.upload.applet;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import org.belnofen.stone.soup.wiki.client.WikiClient;

/**
 * A connection to the wiki that served a page. A PUT is opened on a plain socket, so the caller
 * streams the file body itself and can show its progress.
 */
public class WikiURLConnection
{
   private URL url;

   private String authentication;

   /**
    * @param url the page's URL; its host and port are the wiki's
    * @param authentication the value of the Authorization header (such as "Basic dXNlcjpwYXNz"), or
    *           null for none
    */
   public WikiURLConnection(URL url, String authentication)
   {
      this.url = url;
      this.authentication = authentication;
   }

   /**
    * Sends the header of a PUT of the file into the page, for example page "/Main" and file
    * "notes.txt" give "PUT /Main/notes.txt". The caller writes the length bytes of the file to the
    * socket and closes it.
    */
   public Socket openPutConnection(String pageName, String fileName, long length) throws IOException
   {
      int port = url.getPort();
      if (port == -1) port = url.getDefaultPort();

      String path = WikiClient.getPutPath(pageName, fileName);

      StringBuffer header = new StringBuffer();
      header.append("PUT ").append(path).append(" HTTP/1.0\r\n");
      header.append("Host: ").append(url.getHost()).append(":").append(port).append("\r\n");
      header.append("Content-Length: ").append(length).append("\r\n");
      if (authentication != null) header.append("Authorization: ").append(authentication).append("\r\n");
      header.append("\r\n");

      Socket connection = new Socket(url.getHost(), port);
      OutputStream oStream = connection.getOutputStream();
      oStream.write(header.toString().getBytes("UTF-8"));
      return connection;
   }
}
