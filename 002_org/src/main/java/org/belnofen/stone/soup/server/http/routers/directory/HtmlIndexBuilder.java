/*
 * Supplies the values an HTML directory index template pulls one at a time: a breadcrumb of the
 * directory's path below root, then one row per directory entry. Two cursors walk the path fields
 * and the file array; initPath or initFiles must run before the matching getters, with nextPath or
 * nextFile stepping and hasMorePaths or hasMoreFiles checked between. Entries named index.html are
 * skipped.
 */
package org.belnofen.stone.soup.server.http.routers.directory;

import java.io.File;
import java.util.Date;

import org.belnofen.stone.soup.stringhelper.StringArrayHelper;

public class HtmlIndexBuilder
implements HtmlIndexTemplateController
{
	private String pathPrefix;
	private File directory;
	private File root;
	private String fullPath;
	private String[] path;
	private int pathCursor;
	private int fileCursor;
	private File[] files;
	
	public HtmlIndexBuilder(String pathPrefix, File root, File directory)
	{
		this.pathPrefix = pathPrefix;
		this.directory = directory;
		this.root = root;
		// Root /srv/www and directory /srv/www/docs/a give "/docs/a"; a directory equal to root
		// gives "/", and backslashes become '/'.
		int startPoint = root.getAbsolutePath().length();
		this.fullPath = directory.getAbsolutePath();
		if (startPoint < fullPath.length())
		{
		    fullPath = fullPath.substring(startPoint);
		}
		else
		{
			fullPath = "/";
		}
		fullPath = fullPath.replace('\\', '/');
		this.path = StringArrayHelper.parseFields(fullPath, '/');
		// listFiles returns null for a non-directory or an I/O error, and then every file getter
		// throws NullPointerException.
		this.files = directory.listFiles();
	}

	public String getIndexTitle()
	{
		return "Index | "+directory.getName();
	}

	public String initPath()
	{
		// Starting at 1 means the root-name branch of getPathName is never reached through
		// initPath.
		pathCursor = 1;
		return null;
	}

	public String getPathLink()
	{
		// Joins path fields up to the cursor after pathPrefix and ends with '/'.
		return pathPrefix+StringArrayHelper.arrayToString(path, "/", 0, pathCursor+1)+"/";
	}

	public String getPathName()
	{
		if (pathCursor == 0) return root.getName();
		return path[pathCursor];
	}

	public String nextPath()
	{
		pathCursor++;
		return null;
	}

	public String getFileType()
	{
		if (files[fileCursor].isDirectory()) return "Folder";
		return "";
	}

	public String getFileLink()
	{
		if (files[fileCursor].isDirectory())
		{
			return "./"+files[fileCursor].getName()+"/";
		}
		return "./"+files[fileCursor].getName();
	}

	public String getFileName()
	{
		return files[fileCursor].getName();
	}

	public String getFileSize()
	{
		return ""+files[fileCursor].length()+" Bytes";
	}

	public String getFileModified()
	{
		return new Date(files[fileCursor].lastModified()).toGMTString();
	}

	public String getFileMessage()
	{
		// 604800000 ms is seven days.
		if (System.currentTimeMillis() - files[fileCursor].lastModified() < 604800000) return "New";
		return "";
	}

	public boolean hasMorePaths()
	{
		if (pathCursor < path.length) return true;
		return false;
	}

	public boolean isOddRow()
	{
		// Parity follows the raw array index, so a skipped index.html shifts the striping.
		if (fileCursor % 2 == 0) return false;
		return true;
	}

	public boolean hasMoreFiles()
	{
		if (fileCursor < files.length) return true;
		return false;
	}

	public String initFiles()
	{
		fileCursor = 0;
		if (fileCursor < files.length && files[fileCursor].getName().equals("index.html"))
		{
			fileCursor = fileCursor+ 1;
		}
		return null;
	}

	public String nextFile()
	{
		fileCursor++;
		if (fileCursor < files.length && files[fileCursor].getName().equals("index.html"))
		{
			fileCursor = fileCursor+ 1;
		}
		return null;
	}

	public String getEvenRowStyle()
	{
		return "even-row";
	}

	public String getFullPathName()
	{
		return fullPath;
	}

	public String getOddRowStyle()
	{
		return "odd-row";
	}
}
