/*
 * Holds the listener and repository settings shared by the controllers and maps local files to
 * paths relative to the source folder. The constructor stores every setting, computes the prefix
 * length, and only then calls the subclass's initialise, so initialise can read every getter. By
 * Java's rules this call runs before the subclass's own field initialisers, and any subclass field
 * that has an initialiser is reset after initialise returns. getGenericFileName keeps using the
 * offset computed in the constructor, even after setSourceFolder.
 */
package org.belnofen.stone.soup.autocheckin;

import java.io.File;

public abstract class VersionController
    {
    private org.belnofen.stone.soup.util.OutputListener    outputListener;
    private String                                    sourceFolder;
    private String                                    repositoryService;
    private String                                    repositoryFolder;
    private String                                    userName;
    private String                                    password;
    private int                                       sourcePathOffset;

public VersionController(
        org.belnofen.stone.soup.util.OutputListener outputListener,
        String sourceFolder,
        String repositoryService,
        String repositoryFolder,
        String userName,
        String password)
    {
    this.outputListener=outputListener;
    this.sourceFolder=sourceFolder;
    this.repositoryService=repositoryService;
    this.repositoryFolder=repositoryFolder;
    this.userName=userName;
    this.password=password;
    // The offset is the length of the absolute source path plus one for the separator; for
    // example, "/src" gives 5, so "/src/a/b.txt" maps to "a/b.txt".
    sourcePathOffset=new File(
        getSourceFolder()).getAbsolutePath().length()+1;
    initialise();
    }

public abstract void initialise();
public abstract boolean update(File file);
public abstract boolean createNew(File file);
public abstract boolean delete(File file);
public abstract boolean getInLine();

public String getPassword()
    {
    return password;
    }

public void setPassword(
        String password)
    {
    this.password=password;
    }

public String getRepositoryFolder()
    {
    return repositoryFolder;
    }

public void setRepositoryFolder(
        String repositoryFolder)
    {
    this.repositoryFolder=repositoryFolder;
    }

public String getRepositoryService()
    {
    return repositoryService;
    }

public void setRepositoryService(
        String repositoryService)
    {
    this.repositoryService=repositoryService;
    }

public String getSourceFolder()
    {
    return sourceFolder;
    }

public void setSourceFolder(
        String sourceFolder)
    {
    this.sourceFolder=sourceFolder;
    }

public String getUserName()
    {
    return userName;
    }

public void setUserName(
        String userName)
    {
    this.userName=userName;
    }

/**
 * The source folder itself has a path of length offset minus one, so it maps to an empty name; any
 * other path has its backslashes turned into forward slashes.
 */
public String getGenericFileName(
        File file)
    {
    // If the file is the root folder, return an empty string.
    if (file.getAbsolutePath().length()==(sourcePathOffset-1)) return "";
    return file.getAbsolutePath().substring(
        sourcePathOffset).replace(
            '\\',
            '/');
    }

public void displayException(
        Exception e)
    {
    outputListener.showException(
        e);
    }

public void displayMessage(
        String message)
    {
    outputListener.showMessage(
        message);
    }

}
