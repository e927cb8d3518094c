/*
 * Keeps a mirror copy of the source folder under repositoryFolder and, when backupService is on,
 * also writes backups and a history under repositoryService. Each path is mapped by appending its
 * name relative to the source folder to one of these bases; for example, source /src, file
 * /src/a/b.txt and repositoryFolder /m give /m/a/b.txt. getInLine is always false, so AutoCheckin
 * never treats a check as a resynchronisation. initialise runs from the superclass constructor and
 * creates the mirror root.
 */
package org.belnofen.stone.soup.autocheckin;

import java.io.File;

import org.belnofen.stone.soup.file.FileHelper;

public class SimpleVersionController extends VersionController
    {
    private boolean backupService=false;

public void setBackupService(
        boolean state)
    {
    backupService=state;
    // The backups of files at the top of the source folder go straight into repositoryService.
    if (backupService) new File(getRepositoryService()).mkdirs();
    }

public boolean getInLine()
    {
    return false;
    }

public SimpleVersionController(
        org.belnofen.stone.soup.util.OutputListener outputListener,
        String sourceFolder,
        String repositoryService,
        String repositoryFolder,
        String userName,
        String password)
    {
    super(
        outputListener,
        sourceFolder,
        repositoryService,
        repositoryFolder,
        userName,
        password);
    }

public void initialise()
    {
    new File(getRepositoryFolder()).mkdirs();
    }

public boolean update(
        File file)
    {
    // For a directory only the matching folders are made; the result is true even if creating the
    // folder fails.
    if (file.isDirectory())
        {
        if (backupService) makeRepositoryFolder(file);
        makeMirrorFolder(file);
        return true;
        }
    long length=file.length();
    long copiedLength=FileHelper.copy(
        file,
        getMirrorFile(file));
    // The mirror copy takes the source's modification time.
    getMirrorFile(file).setLastModified(file.lastModified());
    if (backupService) FileHelper.backupFile(
        file,
        getRepositoryFile(file).getParent(),
        true,
        "Changed " + System.currentTimeMillis());
    // Success means the copy reported the source's full length.
    return length==copiedLength;
    }

public boolean createNew(
        File file)
    {
    if (file.isDirectory())
        {
        if (backupService) makeRepositoryFolder(file);
        // Unlike update, this returns whether the mirror folder exists or could be made.
        return makeMirrorFolder(file);
        }
    long length=file.length();
    long copiedLength=FileHelper.copy(
        file,
        getMirrorFile(file));
    getMirrorFile(file).setLastModified(file.lastModified());
    if (backupService) FileHelper.backupFile(file,getRepositoryFile(file).getParent(),true,"Created "+System.currentTimeMillis());
    if (length==copiedLength) 
        return true;
    return false;
    }

public boolean delete(
        File file)
    {
    // The deletion goes into the history whether or not a mirror copy exists.
    if (backupService) FileHelper.appendHistory(
        getRepositoryFile(
            file).getParent(),
        file.getName(),
        "[deleted]",
        "Deleted "+System.currentTimeMillis());
    File mirrorFile=getMirrorFile(
        file);
    if (mirrorFile.exists())
        return FileHelper.delete(
            mirrorFile);
    // A missing mirror file counts as already deleted.
    return true;
    }

private File getRepositoryFile(
        File file)
    {
    return new File(
        getRepositoryService()+"/"+getGenericFileName(
            file));
    }

private void makeRepositoryFolder(
        File folder)
    {
    folder=new File(
        getRepositoryService()+"/"+getGenericFileName(
            folder));
    folder.mkdirs();
    }

private File getMirrorFile(
        File file)
    {
    return new File(
        getRepositoryFolder()+"/"+getGenericFileName(
            file));
    }

private boolean makeMirrorFolder(
        File folder)
    {
    folder=new File(
        getRepositoryFolder()+"/"+getGenericFileName(
            folder));
    if (folder.exists()) return true;
    return folder.mkdirs();
    }

}
