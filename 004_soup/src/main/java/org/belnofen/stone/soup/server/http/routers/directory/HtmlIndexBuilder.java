package org.belnofen.stone.soup.server.http.routers.directory;

import java.io.File;
import java.util.Date;

public class HtmlIndexBuilder
	implements HtmlIndexTemplateController
{
	private String pathPrefix;
	private String cssURL;
	private String formURL;
	private File directory;
	private File root;
	
	private int pathCursor;
	private int fileCursor;
	private File[] files;

	public HtmlIndexBuilder(String pathPrefix, String cssURL, String formURL, File root, File directory)
	{
		this.pathPrefix = pathPrefix;
		this.cssURL = cssURL;
		this.formURL = formURL;
		this.directory = directory;
		this.root = root;

		this.files = directory.listFiles();
	}
	
	public String getCssURL()
	{
		return "Styles/wiki-style.css";
	}

	public String getFormPostURL()
	{
		return (pathPrefix);
	}

	public String initFiles()
	{
		fileCursor = 0;
		// Skip index pages and hidden files
		while (fileCursor < files.length &&
			(files[fileCursor].getName().equals("index.html") || 
			 files[fileCursor].getName().charAt(0) == '.'))
		{
			fileCursor++;
		}

		return null;
	}

	public String getRowCssClass()
	{
		if (fileCursor % 2 == 0)
		{
			return "fileOddRow";
		}
		return "fileEvenRow";
	}

	public String getFileIcon()
	{
		if (files[fileCursor].isDirectory())
		{
			return "Folder";
		}
		return "";
	}

	public String getFileURL()
	{
		if (files[fileCursor].isDirectory())
		{
			return pathPrefix + "/" + files[fileCursor].getName() + "/";
		}
		return pathPrefix + "/" + files[fileCursor].getName();
	}

	public String getFileName()
	{
		return files[fileCursor].getName();
	}

	public String getFileSize()
	{
		return "" + files[fileCursor].length() + " Bytes";
	}

	public String getFileModifiedDate()
	{
		return new Date(files[fileCursor].lastModified()).toGMTString();
	}

	public String getFileMessage()
	{
		long lastModified = System.currentTimeMillis() - files[fileCursor].lastModified();
		
		// Check for a new change less than a week
		if (lastModified < 7 * 24 * 60 * 60 * 1000)
		{
			return "New";
		}
		
		return "";
	}

	public String nextFile()
	{
		fileCursor++;
		
		// Skip index pages and hidden files
		while (fileCursor < files.length &&
			(files[fileCursor].getName().equals("index.html") || 
			 files[fileCursor].getName().charAt(0) == '.'))
		{
			fileCursor++;
		}
		
		return null;
	}

	public boolean hasMoreFiles()
	{
		if (fileCursor < files.length)
		{
			return true;
		}
		return false;
	}
}
