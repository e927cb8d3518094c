package org.belnofen.stone.soup.server.http;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;

/**
 * A utility to test, check and access the existence of files
 */
public class HttpFileHelper
{
  private File root;

  /**
   * Create the file helper
   * @param root the directory into which requests will be mapped
   */
  public HttpFileHelper(File root)
  {
    this.root = root;
  }

  /**
   * Get the name of the file from the path
   * @param path the path to parse
   * @return the file name
   */
  public String getFileName(String path)
  {
    return new File(path).getName();
  }

  /**
   * Send a file to a socket
   * @param socket the socket to drop the file to
   * @param row the path to the file
   * @throws IOException
   */
  public void sendFile(Socket socket,String row)
    throws IOException
  {
    FileHelper.copy(getLocalPathFor(row),socket.getOutputStream(),null);
    socket.getOutputStream().flush();
  }
  
  /**
   * Get the local file equivalent from a relative request path 
   * @param path the path to get a local path equivalent to
   * @return the local file equivalent from a relative request path 
   */
  public String getLocalPathFor(String path)
    throws IOException
  {
    String absoluteRoot = root.getAbsolutePath();
    String[] dirs = StringArrayHelper.parseFields(path.replace('\\','/'),'/');
    int depth = 0;
    for (int i=0;i<dirs.length;i++)
    {
      if (dirs[i].equals(".."))
      {
        depth--;
        if (depth < 0)
        {
          throw new IOException(path + " not below root");
        }
      }
      else if (!dirs[i].equals("") && !dirs[i].equals("."))
      {
        depth++;
      }
    }
    return new File(absoluteRoot + "/" + path).getAbsolutePath();
  }
}
