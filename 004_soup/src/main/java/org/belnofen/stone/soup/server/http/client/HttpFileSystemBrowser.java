/*
 * Acts as the client side of an HTTP file tree. It lists folders by fetching and parsing
 * "index.xml" through the static Browser. It creates folders, renames files and checks existence
 * by posting forms to the "CreateFolder", "Rename" and "Exists" actions. Browser is static, so
 * each constructor call reinitialises it and replaces the base URL for every instance.
 * HttpFileSystemView creates one of these and delegates to it.
 */
package org.belnofen.stone.soup.server.http.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.belnofen.stone.soup.browser.Browser;
import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

public class HttpFileSystemBrowser {
    private HttpFileSystemView view;
    private String key;
    
    public HttpFileSystemBrowser(HttpFileSystemView view) throws IOException {
        Browser.initialize(false,"Test");
        this.view = view;
        Browser.setBaseURL(view.getBaseUrl());
    }
    
    public String getName(){
        return view.getBaseUrl();
    }
    
    /**
     * Returns null for a non-directory. The path loses a leading slash, so "/docs" becomes
     * "docs/index.xml" and "/" becomes "/index.xml". URLEncoder then turns the slashes into "%2F".
     * An empty path throws at charAt(0).
     */
    public HttpFile[] getFiles(HttpFile folder) throws IOException {
        if (!folder.isDirectory()) {
            return null;
        }
        String path = folder.getPath();
        if (path.charAt(0) == '/') {
            path = path.substring(1);
        }
        if (path.length() == 0) {
            path = "/index.xml";
        } else {
            path = path + "/index.xml";
        }
        InputStream iStream = Browser.getInputStream(URLEncoder.encode(path));
        XmlElement xFolder;
        try {
            xFolder = XmlLoader.load(iStream);
        } finally {
            iStream.close();
        }
        // There is one HttpFile for each child element: one named "directory" becomes a directory,
        // and any other becomes a file.
        HttpFile[] files = new HttpFile[xFolder.getElementCount()];
        for (int loop = 0; loop < xFolder.getElementCount(); loop++) {
            XmlElement xEntry = xFolder.getElementByIndex(loop);
            boolean directory= false;
            if (xEntry.getName().equals("directory")) {
                directory = true;
            }
            files[loop] = new HttpFile(view, folder.getPath() + "/"
                    + xEntry.getAttributeValueByName("name"),directory);
            // Every entry needs a numeric "timestamp" attribute, or parseLong throws
            // NumberFormatException. "length" is optional.
            files[loop]._setLastModified(Long.parseLong(xEntry.getAttributeValueByName("timestamp")));   
            String length = xEntry.getAttributeValueByName("length");
            if (length != null){
                files[loop]._setLength(Long.parseLong(length));
            }
        }
        return files;
    }
    
    /**
     * Unlike getFiles, this keeps the leading slash and treats any one-character path as the root,
     * so "/docs" becomes "/docs/index.xml". It returns true only when the loaded root element is
     * named "directory".
     */
    public boolean isFolder(HttpFile folder) throws IOException {
        String path = folder.getPath();
        if (path.length() == 1) {
            path = "/index.xml";
        } else {
            path = path + "/index.xml";
        }
        InputStream iStream = Browser.getInputStream(URLEncoder.encode(path));
        XmlElement xFolder;
        try {
            xFolder = XmlLoader.load(iStream);
        } finally {
            iStream.close();
        }
        if (xFolder != null && xFolder.getName().equals("directory")){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts the parent path and folder name. It returns true whenever the post and the read
     * succeed, whatever the response says, and false on any exception.
     */
    public boolean createFolder(HttpFile folder) {
        try {
            Hashtable data = new Hashtable();
            data.put("path", folder.getParent());
            data.put("folderName", folder.getName());
            InputStream stream = Browser.postForm("CreateFolder",data);
            String result = new String(FileHelper.readFile(stream));
            System.out.println("Result:" + result);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    public boolean renameFile(HttpFile oldFile, HttpFile newFile) {
        // Only renames within one parent folder; a move to another folder returns false without
        // sending a request.
        if(!oldFile.getParentFile().equals(newFile.getParentFile())){
            return false;
        }
        try {
            Hashtable data = new Hashtable();
            data.put("path", oldFile.getParentFile().getPath());
            data.put("oldName", oldFile.getName());
            data.put("newName", newFile.getName());
            InputStream stream = Browser.postForm("Rename",data);
            String result = new String(FileHelper.readFile(stream));
            System.out.println("Result:" + result);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean exists(HttpFile file) {
        boolean result = false;
        try {
            Hashtable data = new Hashtable();
            data.put("path", file.getPath());
            InputStream stream = Browser.postForm("Exists",data);
            String resultData = new String(FileHelper.readFile(stream));
            // The Boolean string constructor gives true only for "true" in any letter case, so a
            // body with a trailing newline reads as false.
            result = new Boolean(resultData).booleanValue();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    public OutputStream getOutputStream(HttpFile file) throws IOException{
        return Browser.openURLPostFileStream(file.getParentFile().toURL().toString(),file.getName());
    }
    
    public InputStream getInputStream(HttpFile file) throws IOException{
        return Browser.getInputStream(file.getPath());
    }

}
