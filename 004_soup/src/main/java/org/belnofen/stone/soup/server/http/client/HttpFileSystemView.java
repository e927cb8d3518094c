/*
 * Presents a remote HTTP file tree as a Swing FileSystemView with a single root, "/". Folder
 * checks, listings, renames, existence checks and streams are delegated to an
 * HttpFileSystemBrowser that this view creates. Creating that browser also sets the static
 * Browser's base URL. Listing failures are returned as empty arrays, and every node is reported as
 * not part of the local file system.
 */
package org.belnofen.stone.soup.server.http.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

public class HttpFileSystemView extends FileSystemView {
    private HttpFileSystemBrowser browser;
    private String baseUrl;
    
    public HttpFileSystemView(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        this.browser = new HttpFileSystemBrowser(this);
    }

    public String getBaseUrl() {
        return baseUrl;
    }
    
    public File createNewFolder(File containingDir) throws IOException {
        // The new folder is always named "new-folder" inside containingDir, so repeated calls
        // target the same path. It returns null when the browser reports failure.
        HttpFile newFolder = new HttpFile(this,containingDir.getPath() + "/new-folder",true);
        if (browser.createFolder(newFolder)){
            return newFolder;
        }
        return null;
    }

    public File createFileObject(File dir, String fileName) {
        return this.createFileObject(dir.getPath()+"/"+fileName);
    }

    public File createFileObject(String path) {
        return new HttpFile(this,path,false);
    }

    /**
     * Sends one request per call to see whether the path has a directory index. When it has none,
     * or the request fails, a plain file object is returned.
     */
    public File getChild(File parent, String fileName) {
        HttpFile newFile = new HttpFile(this,parent.getPath()+"/"+fileName,true);
        try {
            if (browser.isFolder(newFile)){
                return newFile;
            } else {
                return new HttpFile(this,parent.getPath()+"/"+fileName,false);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new HttpFile(this,parent.getPath()+"/"+fileName,false);
        }
    }
    
    public File getDefaultDirectory() {
        return new HttpFile(this, "/",true);
    }

    /**
     * Any exception, including a ClassCastException for a dir that is not an HttpFile, gives an
     * empty array. A non-directory comes back as null from the browser.
     */
    public File[] getFiles(File dir, boolean useFileHiding) {
        try {
            return browser.getFiles((HttpFile)dir);
        } catch (Exception e) {
            return new HttpFile[0];
        }
    }

    public File getHomeDirectory() {
        return getDefaultDirectory();
    }


    public File getParentDirectory(File dir) {
        return dir.getParentFile();
    }

    /**
     * Returns the children of "/" rather than "/" itself.
     */
    public File[] getRoots() {
        try {
            return browser.getFiles((HttpFile)getDefaultDirectory());
        } catch (Exception e) {
            return new HttpFile[0];
        }
    }

    public String getSystemDisplayName(File f) {
        return f.getName();
    }

    public Icon getSystemIcon(File f) {
        return super.getSystemIcon(f);
    }

    public String getSystemTypeDescription(File f) {
        return f.getName();
    }

    public boolean isComputerNode(File dir) {
        return isRoot(dir);
    }

    public boolean isDrive(File dir) {
        return false;
    }

    public boolean isFileSystem(File f) {
        return false;
    }

    public boolean isFileSystemRoot(File dir) {
        // Compares dir with a freshly built root object, so the result depends on how HttpFile
        // defines equality.
        if (dir.equals(getDefaultDirectory())) {
            return true;
        }
        return false;
    }

    public boolean isFloppyDrive(File dir) {
        return false;
    }

    public boolean isHiddenFile(File f) {
        return false;
    }

    public boolean isParent(File folder, File file) {
        // Compares the parent path string exactly, with no normalisation of slashes.
        if (file.getParent() != null && file.getParent().equals(folder.getPath())) {
            return true;
        }
        return false;
    }

    public boolean isRoot(File f) {
        return isFileSystemRoot(f);
    }

    public Boolean isTraversable(File f) {
        return new Boolean(f.isDirectory());
    }
    
    public String toString(){
        return "HttpFileSystem for "+browser.getName();
    }

    public boolean renameFile(HttpFile oldFile, HttpFile newFile) {
        return browser.renameFile(oldFile,newFile);
    }

    public boolean exists(HttpFile file) {
        return browser.exists(file);
    }

    public OutputStream getOutputStream(HttpFile file) throws IOException {
        return browser.getOutputStream(file);
    }

    public InputStream getInputStream(HttpFile file) throws IOException {
        return browser.getInputStream(file);
    }


    
}
