package org.belnofen.stone.soup.server.http.client;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A file or folder on an HTTP file server, seen through an HttpFileSystemView. Its path is the
 * path below the view's base URL. Whether it is a folder is known when it is made; its length
 * and time come from the server's folder listing.
 */
public class HttpFile extends File
{
  private HttpFileSystemView view;
  private boolean directory;
  private long lastModified = 0;
  private long length = 0;

  public HttpFile(HttpFileSystemView view, String path, boolean directory)
  {
    super(path);
    this.view = view;
    this.directory = directory;
  }

  public void _setLastModified(long lastModified)
  {
    this.lastModified = lastModified;
  }

  public void _setLength(long length)
  {
    this.length = length;
  }

  public boolean isDirectory()
  {
    return directory;
  }

  public boolean exists()
  {
    return view.exists(this);
  }

  public long length()
  {
    return length;
  }

  public long lastModified()
  {
    return lastModified;
  }

  public File getParentFile()
  {
    String parent = getParent();
    if (parent == null)
    {
      return null;
    }
    return new HttpFile(view, parent, true);
  }

  public boolean renameTo(File dest)
  {
    return view.renameFile(this, (HttpFile) dest);
  }

  /**
   * @return the URL of the file on the server: its path below the view's base URL
   */
  public URL toURL() throws MalformedURLException
  {
    String path = getPath().replace('\\', '/');
    while (path.startsWith("/"))
    {
      path = path.substring(1);
    }
    return new URL(new URL(view.getBaseUrl()), path);
  }
}
