/*
 * Carries out HttpFileSystemView's file operations over HTTP through the static Browser helper,
 * which the constructor initialises and points at the view's base URL. Listings and folder checks
 * fetch an index.xml under a path and read it as XML. Create, rename and existence checks post
 * forms named CreateFolder, Rename and Exists. Reads and writes go through Browser streams.
 */
package org.belnofen.stone.soup.server.http.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import org.belnofen.stone.soup.browser.Browser;
import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.util.HashedVector;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

public class HttpFileSystemBrowser {
	private HttpFileSystemView view;
	private String key;

	public HttpFileSystemBrowser(HttpFileSystemView view) throws IOException
	{
		key = Browser.initialize(false,"Test");
		this.view=view;
		Browser.setBaseURL(view.getBaseUrl(),key);
	}
	
	public String getName()
	{
		return view.getBaseUrl();
	}
	
	public HttpFile[] getFiles(HttpFile parentFile) throws IOException
	{
		if (!parentFile.isDirectory()) return null;
		
		String path=parentFile.getPath();
		
		// Drops a leading slash and appends /index.xml, so /docs becomes docs/index.xml and /
		// becomes /index.xml.
		if (path.charAt(0)=='/') path=path.substring(1);
		
		if (path.length()==0) path="/index.xml";
		else path=path+"/index.xml";
		
		InputStream input=Browser.getInputStream(URLEncoder.encode(path));
		XmlElement xml;
		try { xml=XmlLoader.load(input); } finally { input.close(); }
		
		// Each child of the index becomes one HttpFile: a child named directory is a folder and
		// anything else is a file. The timestamp attribute must be numeric, while length is
		// optional.
		HttpFile[] files=new HttpFile[xml.getElementCount()];
		for (int i=0;i<xml.getElementCount();i++)
		{
			XmlElement element=xml.getElementByIndex(i);
			boolean isDirectory=false;
			if (element.getName().equals("directory")) isDirectory=true;
			files[i]=new HttpFile(view,parentFile.getPath()+"/"+element.getAttributeValueByName("name"),isDirectory);
			files[i]._setLastModified(Long.parseLong(element.getAttributeValueByName("timestamp")));
			String length=element.getAttributeValueByName("length");
			if (length!=null) files[i]._setLength(Long.parseLong(length));
		}
		
		return files;
	}
	
	public boolean isFolder(HttpFile file) throws IOException
	{
		String path=file.getPath();
		// Unlike getFiles this keeps the leading slash: / becomes /index.xml and /docs becomes
		// /docs/index.xml. The path counts as a folder only if the index root is named directory.
		if (path.length()==1) path="/index.xml";
		else path=path+"/index.xml";
		
		InputStream input=Browser.getInputStream(URLEncoder.encode(path));
		XmlElement xml;
		try { xml=XmlLoader.load(input); } finally { input.close(); }
		if (xml!=null && xml.getName().equals("directory")) return true;
		
		return false;
	}
	
	public boolean createFolder(HttpFile folder)
	{
		try
		{
			HashedVector params=new HashedVector();
			params.put("path",folder.getParent());
			params.put("folderName",folder.getName());
			InputStream input=Browser.postForm("CreateFolder",params);
			// The response text is only printed; the method returns false only when the post or
			// the read throws.
			String str=new String(FileHelper.readFile(input));
			System.out.println("Result:"+str);
		} catch (Exception e) { e.printStackTrace(); return false; }
		return true;
	}
	
	public boolean renameFile(HttpFile file,HttpFile newName)
	{
		// Renames only within one parent folder; a move between folders returns false without
		// sending any request.
		if (!file.getParentFile().equals(newName.getParentFile())) return false;
		
		try
		{
			HashedVector params=new HashedVector();
			params.put("path",file.getParentFile().getPath());
			params.put("oldName",file.getName());
			params.put("newName", newName.getName());
			InputStream input=Browser.postForm("Rename",params);
			String str=new String(FileHelper.readFile(input));
			System.out.println("Result:"+str);
		} catch (Exception e) { e.printStackTrace(); return false; }
		return true;
	}
	
	public boolean exists(HttpFile file)
	{
		try
		{
			HashedVector params=new HashedVector();
			params.put("path",file.getPath());
			InputStream input=Browser.postForm("Exists",params);
			String str=new String(FileHelper.readFile(input));
			// Boolean's string constructor gives true only for the text true, ignoring case, so
			// any other response reads as not existing.
			Boolean bool=new Boolean(str);
			return bool;
		} catch (Exception e) { e.printStackTrace(); return false; }
	}
	
	public OutputStream getOutputStream(HttpFile file) throws IOException
	{
		return Browser.openURLPostFileStream(file.getParentFile().toURL().toString(),file.getName());
	}
	
	public InputStream getInputStream(HttpFile file) throws IOException
	{
		return Browser.getInputStream(file.getPath());
	}

}
