/*
 * Serves and stores files under a root directory for the HTTP server. Request paths are resolved
 * against the root by getLocalFileFor, which rejects any path whose ".." segments climb above the
 * root and swaps a directory for its index page. The send methods copy a file, or the 404 or 401
 * page, straight to the socket, optionally gzip-compressed. handlePostStream writes uploads from
 * POST or PUT bodies into the tree. The create, rename and delete operations check their paths
 * with the same resolution before touching the file system.
 */
package org.belnofen.stone.soup.server.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.server.http.helpers.HttpRequestHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xml.XmlElement;

public class FileServer implements HttpPostStreamHandler
  {
  private File    root;
  private File    page404;
  private File    page401;
  private String  indexPage;
  /**
   * Maps lower-case file extensions to MIME types; the key "DEFAULT" supplies the fallback type.
   */
  private Hashtable types;

  public void setRoot(File root)
    {
    this.root = root;
    }

  public FileServer(File root,File page404,File page401,String indexPage,Hashtable types)
    {
    this.root = root;
    this.page404 = page404;
    this.page401 = page401;
    this.indexPage = indexPage;
    this.types = types;
    
    // This puts the entry into the caller's own table, so the mapping is visible to anyone else
    // holding it.
    this.types.put("html", "text/html");
    }

  public String getFileName(String request) 
    {
    return new File(request).getName();
    }

  /**
   * A request counts as existing if its resolved file exists or if it names an existing directory,
   * even when that directory has no index page.
   */
  public boolean fileExists(String request) throws IOException
    {
    File resource = getLocalFileFor(request);
    boolean exists = resource.exists();
    
    if (!exists)
      {
      exists = localFileIsDirectory(request);
      }
      
    return exists;
    }

  /**
   * Returns -1 for a missing file, so callers must check before using the result as a length.
   */
  public long getFileLength(String request)throws IOException
    {
    File resource = getLocalFileFor(request);
    
    if (resource.exists())
      {
      return resource.length();
      }
    else
      {
      return -1;
      }
    }
    
  public long getFileModified(String request)throws IOException
    {
    File resource = getLocalFileFor(request);
    
    if (resource.exists())
      {
      return resource.lastModified();
      }
    else
      {
      return -1;
      }
    }
    
  public long send404(Socket socket) throws IOException
    {
    return sendFile(socket,null);
    }
    
  public long sendFile(Socket socket, String request) throws IOException
    {
    return sendFile(socket,request,false);
    }

  /**
   * A null request, or one whose resolved file does not exist, sends the 404 page instead. The
   * return value is whatever FileHelper.copy reports as the size.
   */
  public long sendFile(Socket socket, String request, boolean compress) throws IOException
    {
    File resource = null;
    
    if (request == null)
      {
      resource = page404;
      }
    else
      {  
      resource   = getLocalFileFor(request);
      if (!resource.exists())
        {
        resource = page404;
        }
      }  

    long size = -1;
    
    if (compress)
      {
      GZIPOutputStream gStream = new GZIPOutputStream(socket.getOutputStream());
      
      size = FileHelper.copy(resource.getAbsolutePath(),gStream, null);
      
      // Closing the gzip stream writes the trailer, but it also closes the socket's output stream,
      // which per java.net.Socket closes the socket. The uncompressed branch only flushes and
      // leaves the connection open.
      gStream.close();
      }
    else
      {
      OutputStream outputStream = socket.getOutputStream();
      
      size = FileHelper.copy(resource.getAbsolutePath(), outputStream, null);
      outputStream.flush();
      }
      
    return size;
    }

  /**
   * The 401 page is always sent uncompressed, and the socket is left open.
   */
  public long send401File(Socket socket) throws IOException
    {
		long size = FileHelper.copy(page401.getAbsolutePath(),socket.getOutputStream(),null);		
    socket.getOutputStream().flush();
    return size;
    }

  public File getLocalFileFor(String request) throws IOException
    {
    String rootPath = root.getAbsolutePath();

//  Check there are no ".." entries that go below the root
		String path[] = StringArrayHelper.parseFields(request.replace('\\','/'),'/');
		// Counts depth as segments are walked. Empty and "." segments do not count, each name adds
		// one and each ".." subtracts one, and the walk stops at the first dip below zero. For
		// example, "a/../../b" goes 1, 0, -1 and is rejected, while "/a/./b" reaches 2.
		int level = 0;
		for (int loop=0;loop<path.length;loop++)
		  {
			if (path[loop].equals(".."))
			  {
				level = level - 1;
				if (level < 0)
				  {
					break;
					}
				}
			else if (!path[loop].equals("") && !path[loop].equals("."))
			  {
				level = level + 1;
				}
			}
		if (level < 0)
		  {
			throw new IOException(request + " not below root");
			}

    // The request is appended after a slash, so a leading slash in the request only produces a
    // doubled separator.
    File requestFile  = new File(rootPath+ "/" + request);
    
		// If this is a directory, return its index file instead of the directory.

    if (requestFile.isDirectory())
      {
      // If the index page is missing, the returned file does not exist, and sendFile falls back to
      // the 404 page.
      requestFile   = new File(requestFile.getAbsolutePath() + "/" + indexPage);
      }
      
    return requestFile;
    }
    
  public boolean localFileIsDirectory(String request) throws IOException
    {
    String rootPath = root.getAbsolutePath();

   
//  Check there are no ".." entries that go below the root
		String path[] = StringArrayHelper.parseFields(request.replace('\\','/'),'/');
		int level = 0;
		for (int loop=0;loop<path.length;loop++)
		  {
			if (path[loop].equals(".."))
			  {
				level = level - 1;
				if (level < 0)
				  {
					break;
					}
				}
			else if (!path[loop].equals("") && !path[loop].equals("."))
			  {
				level = level + 1;
				}
			}
		if (level < 0)
		  {
			throw new IOException(request + " not below root");
			}

    File requestFile  = new File(rootPath+ "/" + request);
    
		// Let's check if this is a directory, if so return true;

    if (requestFile.exists() && requestFile.isDirectory())
      {
			// Returns true only for an existing directory; it repeats the same depth check, so an
			// escaping path throws instead of returning false.
			return true;
      }
    else
      {
			return false;
			}
    }

  public String getMimeTypeFor(String request) throws IOException
    {
		File file = getLocalFileFor(request);
		
		// The extension is taken from the resolved file, so a directory request yields the index
		// page's type.
		String ext = FileHelper.getFileExtension(file.getName());
		
    return getMimeTypeForFileExtension(ext);
    }

  public String getMimeTypeForFileExtension(String extension) throws IOException
    {
    // Lookups are lower-cased, so table keys must be lower case; "DEFAULT" is only matched through
    // the explicit fallback below.
    extension = extension.toLowerCase();
    
		String type = (String)types.get(extension);
		
		if (type == null)
		  {
			type = (String)types.get("DEFAULT");
		  }
		if (type == null)
		  {
			// With neither a matching type nor a DEFAULT entry, the result is an empty string,
			// never null.
			return "";
			}
		else
		  {
			return type;
			}
    }
    
  public boolean createDirectory(String path,String directory)
    {
    // The joined path goes through the same depth check, so for example "docs" with "../../x" is
    // refused.
    if (!isBelowRoot(path + "/" + directory))
      {
      return false;
      }
    File file = new File(root.getAbsolutePath() + "/" + path + "/" + directory);
    // mkdirs also creates missing parents and returns false if the directory already exists.
    return file.mkdirs();
    }
    
  public boolean rename(String path,String oldName,String newName)
    {
    // Both the old and the new name are checked, so a rename cannot move a file above the root.
    if (!isBelowRoot(path + "/" + oldName) || !isBelowRoot(path + "/" + newName))
      {
      return false;
      }
    File oldFile = new File(root.getAbsolutePath() + "/" + path + "/" + oldName);
    File newFile = new File(root.getAbsolutePath() + "/" + path + "/" + newName);
    
    return oldFile.renameTo(newFile);
    }

  public boolean delete(String path,String fileName)
    {
    if (!isBelowRoot(path + "/" + fileName))
      {
      return false;
      }
    File file = new File(root.getAbsolutePath() + "/" +path + "/" + fileName);
    
    return FileHelper.delete(file);
    }

  /**
   * getLocalFileFor is called only for its depth check; the resolved file is discarded.
   */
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
    
  public long handlePostStream(XmlElement requestHeader,XmlElement streamHeader,InputStream stream)throws IOException
    {
		String method = requestHeader.getElementByName("method").getValue();

		File requestFile = null;
		
		if (method.equals("post"))
		  {
			// Get the boundary and filename from the stream headers.
			String boundary = streamHeader.getElementByName("boundary").getValue();
			// The stream header must carry both boundary and fileName elements; getElementByName
			// results are used without a null check.
			String fileName = streamHeader.getElementByName("fileName").getValue();
      
			// getName keeps only the last path component, so a client-sent name like
			// "dir/sub/report.txt" is stored as "report.txt" in the request's directory.
			fileName = new File(fileName).getName();
			
			requestFile = getLocalFileFor(requestHeader.getElementByName("request").getValue()+"/"+fileName);
      
			// Create the folders for the file.
			requestFile.getParentFile().mkdirs();

		  FileOutputStream outputStream = new FileOutputStream(requestFile);
      
		  try
		    {
			  // The body is copied into the file up to the multipart boundary, and the finally
			  // block closes the file even if the read fails.
			  HttpRequestHelper.readToBoundary(boundary,stream,outputStream,null);
		    }
		  finally
		    {
		    outputStream.close();
		    }
		  }
		else if (method.equals("put"))
		  {
			requestFile = getLocalFileFor(requestHeader.getElementByName("request").getValue());

			// PUT copies exactly content-length bytes from the stream; a non-numeric header makes
			// parseLong throw NumberFormatException.
			long size = Long.parseLong(requestHeader.getElementByName("content-length").getValue());
			
      requestFile.getParentFile().mkdirs();

		  FileHelper.copy(stream,requestFile.getAbsolutePath(),null,size);
  		}
		
    // Returns the stored file's length as read from disk after writing.
    return requestFile.length();
    }

  public File getRoot() 
    {
    return root;
    }
  }
