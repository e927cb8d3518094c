package org.belnofen.stone.soup.server.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Hashtable;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A server to service requests for mapped files
 */
public class FileServer implements HttpPostStreamHandler
{
  private File root;
  private File page404;
  private String indexPage;
  private Hashtable types;

  /**
   * Set the root directory
   * @param root the directory into which requests will be mapped
   */
  public void setRoot(File root)
  {
    this.root = root;
  }

  /**
   * Create the file helper
   * @param root the directory into which requests will be mapped
   * @param page404 a file that can be sent out when a 404 is required
   * @param indexPage the main page for an folder
   * @param types a map of file extension, to be mapped to the types
   */
  public FileServer(File root, File page404, String indexPage, Hashtable types)
  {
    this.root = root;
    this.page404 = page404;
    this.indexPage = indexPage;
    this.types = types;

    // defaults
    Hashtable defaults = new Hashtable();
    defaults.put("html","text/html");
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
   * Test a file to see if it exists
   * @param path the path to the file
   * @return true of it exist.  False otherwise
   */
  public boolean fileExists(String path)
    throws IOException
  {
    boolean exists = getLocalFileFor(path).exists();
    if (!exists)
    {
      exists = localFileIsDirectory(path);
    }
    return exists;
  }
  
  /**
   * get the length of a file
   * @param path the path to the file
   * @return the length of the file in bytes
   */
  public long getFileLength(String path)
    throws IOException
  {
    File localFile = getLocalFileFor(path);
    if (localFile.exists())
    {
      return localFile.length();
    }
    else
    {
      return -1;
    }
  }
  
  /**
   * get the date the file was modified 
   * @param path the path to the file
   * @return the date the file was modified (as milliseconds)
   */
  public long getFileModified(String path)
    throws IOException
  {
    File localFile = getLocalFileFor(path);
    if (localFile.exists())
    {
      return localFile.lastModified();
    }
    else
    {
      return -1;
    }
  }
  
  /**
   * Send the a 404 error
   * @param socket the socket connection to send the 404 page on
   * @return the number of bytes sent
   */
  public long send404(Socket socket)
    throws IOException
  {
    return sendFile(socket,null);
  }
  
  /**
   * Send a file to a socket
   * @param socket the socket connection to send the file on
   * @param path the path to the file  Can be null
   * @return the number of bytes sent
   */
  public long sendFile(Socket socket,String path)
    throws IOException
  {
    File refFile = null;

    if (path == null)
    {
      refFile = page404;
    }
    else
    {
      refFile = getLocalFileFor(path);
      if (!refFile.exists())
      {
        refFile = page404;
      }
    }
    long ret = FileHelper.copy(refFile.getAbsolutePath(),socket.getOutputStream(),null);
    socket.getOutputStream().flush();
    return ret;
  }

  /**
   * Get the local file equivalent from a relative request path 
   * @param path the path to get a local path equivalent to
   * @return the local file equivalent from a relative request path 
   */
  public File getLocalFileFor(String path)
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
    
    File localFile = new File(absoluteRoot + "/" + path);
    if (localFile.isDirectory())
    {
      localFile = new File(localFile.getAbsolutePath() + "/" + indexPage);
    }
    
    return localFile;
  }
  
  /**
   * tests to see if the File equivalent of the current requested resource is a directory
   * @param path the path to test against
   * @return true of it is, false otherwise
   */
  public boolean localFileIsDirectory(String path)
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
    
    File localFile = new File(absoluteRoot + "/" + path);
    if ((localFile.exists()) && (localFile.isDirectory()))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Get the mime type for the given file
   * @param path the path to the file to get the mime type for
   * @return the mime type
   */
  public String getMimeTypeFor(String path)
    throws IOException
  {
    String ext = FileHelper.getFileExtension(getLocalFileFor(path).getName());
    return getMimeTypeForFileExtension(ext);
  }
  
  /**
   * Get the mime type for the given file extension
   * @param ext the file extension to get the mime type for
   * @return the mime type
   */
  public String getMimeTypeForFileExtension(String ext)
    throws IOException
  {
    String type = (String)types.get(ext);
    if (type == null)
    {
      type = (String)types.get("DEFAULT");
    }
    if (type == null)
    {
      return "";
    }
    else
    {
      return type;
    }
  }

  /**
   * Create a directory at the given location
   * @param path the path to the directory to make
   * @param dir the name of the new directory
   * @return trur if created
   */
  public boolean createDirectory(String path,String dir)
  {
    if (!isBelowRoot(path + "/" + dir))
    {
      return false;
    }
    File fullPath = new File(root.getAbsolutePath() + "/" + path + "/" + dir);
    return fullPath.mkdirs();
  }

  /**
   * rename a file locator
   * @param path the path to the parent of the file
   * @param oldName the old name of the file
   * @param newName the new name of the file
   * @return true if renamed
   */
  public boolean rename(String path,String oldName,String newName)
  {
    if (!isBelowRoot(path + "/" + oldName) || !isBelowRoot(path + "/" + newName))
    {
      return false;
    }
    File fullOldPath = new File(root.getAbsolutePath() + "/" + path + "/" + oldName);
    File fullNewPath = new File(root.getAbsolutePath() + "/" + path + "/" + newName);
    return fullOldPath.renameTo(fullNewPath);
  }

  private boolean isBelowRoot(String path)
  {
    try
    {
      getLocalFileFor(path);
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
  }

  /**
   * Handle a http post with a stream in it
   * @param requestElement the XmlElement for the request
   * @param headerElement the XmlElement for the headers
   * @param inputStream the stream to handle
   * @return the number of bytes handled (not counting header)
   * @throws IOException
   */
  public long handlePostStream(XmlElement requestElement, XmlElement headerElement, InputStream inputStream)
    throws IOException
  {
    String method = requestElement.getElementByName("method").getValue();
    File dest = null;
    if (method.equals("post"))
    {
      String boundary = headerElement.getElementByName("boundary").getValue();
      String fileName = headerElement.getElementByName("fileName").getValue();
      String destFileName = new File(fileName).getName();
      dest = getLocalFileFor(requestElement.getElementByName("request").getValue() + "/" + destFileName);
      dest.getParentFile().mkdirs();
      FileOutputStream fOut = new FileOutputStream(dest);
      try
      {
        org.belnofen.stone.soup.server.http.helpers.HttpRequestHelper.readToBoundary(boundary,inputStream,fOut);
      }
      finally
      {
        fOut.close();
      }
    }
    else
    if (method.equals("put"))
    {
      dest = getLocalFileFor(requestElement.getElementByName("request").getValue());
      long contentLength = Long.parseLong(requestElement.getElementByName("content-length").getValue());
      dest.getParentFile().mkdirs();
      FileHelper.copy(inputStream,dest.getAbsolutePath(),null,contentLength);
    }
    return dest.length();
  }

  /**
   * Get the root of the data
   * @return the root of the stored data
   */
  public File getRoot()
  {
    return root;
  }
}
