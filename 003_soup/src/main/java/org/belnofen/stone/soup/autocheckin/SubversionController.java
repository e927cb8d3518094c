package org.belnofen.stone.soup.autocheckin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.file.FilesToXml;
import org.belnofen.stone.soup.xml.helper.XmlTraverser;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Commits each change to a Subversion repository as its own revision through a commit editor.
 * Repository paths are the generic names relative to the source folder, separated by '/'.
 */
public class SubversionController extends VersionController
    {
    private SVNRepository                     repository;
    private ISVNAuthenticationManager         authManager;
    private SVNURL                            url;
    /**
     * -1 means no head revision has been recorded yet, so the first isInLine check fails and
     * forces a sync. It is set in initialise, which runs before the field initialisers of this
     * class, so it has no initialiser of its own.
     */
    private long                              latestRevision;
    
static 
    {
    /*
     * Initialize library to work with repositories via different protocols.
     */
    DAVRepositoryFactory.setup();
    SVNRepositoryFactoryImpl.setup();
    FSRepositoryFactory.setup();
    }

public SubversionController(
        org.belnofen.stone.soup.util.OutputListener errorListener,
        String sourceFolder,
        String repositoryService,
        String repositoryFolder,
        String userName,
        String password)
    {
    super(
        errorListener,
        sourceFolder,
        repositoryService,
        repositoryFolder,
        userName,
        password);
    }

/**
 * The root and paths containing ".svn" count as done without contacting the repository. A
 * directory the repository lacks is added.
 */
public boolean update(
        File file)
    {
    String fileName=getGenericFileName(
        file);
    // Ignore files in ignorList.
    if (inIgnorList(
        fileName)) return true;
    // Ignore the base folder.
    if (fileName.length()==0) return true;
    // Add a folder the repository lacks.
    if (file.isDirectory()) return subversionFileExists(
        fileName) || createNew(
            file);
    // Compares the repository's last-change date with the local lastModified, both in
    // milliseconds. Only a strictly newer local file is committed. Equal times pull from the
    // repository.
    long subversionTimeStamp=subversionFileModified(
        fileName);
    // if the file is not in the repository, add it.
    if (subversionTimeStamp==-1) return createNew(
        file);
    // if the file is newer than in the repository, save it.
    else
    if (subversionTimeStamp<file.lastModified()) return putInRepository(
        file);
    // otherwise, update the local file.
    else return getFromRepository(
        file);
    }

private boolean putInRepository(
        File file)
    {
    String fileName=getGenericFileName(
        file);
    FileInputStream iStream;
    byte[] contents;
    SVNCommitInfo commitInfo;
    ISVNEditor editor=null;
    try
        {
        editor=repository.getCommitEditor(
            "Auto Checkin Updating File " + fileName,
            null);
        String parent=getGenericFileName(
            file.getParentFile());
        iStream=new FileInputStream(
            file);
        contents=FileHelper.readFile(
            iStream);
        iStream.close();
        commitInfo=putFile(
            editor,
            parent,
            fileName,
            contents);
        displayMessage("Subversion file " +
            fileName +
            " was updated in " +
            parent +
            ": " +
            commitInfo);
        return true;
        }
    catch(Exception e)
        {
        abort(
            editor);
        displayException(e);
        return false;
        }
    }

private boolean getFromRepository(
        File file)
    {
    String fileName=getGenericFileName(
        file);
    try
        {
        // The repository's text is written over the local file, which the working copy may not
        // track (files committed here through the commit editor are unversioned in it). The file
        // takes the repository's time, so it is not taken for a newer local file.
        ByteArrayOutputStream contents=new ByteArrayOutputStream();
        repository.getFile(
            fileName,
            -1,
            null,
            contents);
        FileHelper.buildFile(
            file.getAbsolutePath(),
            contents.toByteArray());
        file.setLastModified(
            subversionFileModified(
                fileName));
        String parent=getGenericFileName(
            file.getParentFile());
        displayMessage("Local file " +
            fileName +
            " was updated in " +
            parent);
        return true;
        }
    catch(Exception e)
        {
        displayException(e);
        return false;
        }
    }

public boolean createNew(
        File file)
    {
    String fileName=getGenericFileName(
        file);
    if (inIgnorList(
        fileName))
        {
        displayMessage(
            fileName + " was ignored.");
        return true;
        }
    // The source folder itself maps to "" and is never added.
    if (fileName.length()==0) return true;
    // If the file exists, update it.
    if (subversionFileExists(
        fileName)) return update(
            file);
    ISVNEditor editor=null;
    SVNCommitInfo commitInfo;
    try
        {
        editor=null;
        if (file.isDirectory()) editor=repository.getCommitEditor(
            "Auto Checkin Adding new Directory " + fileName,
            null);
        else
            editor=repository.getCommitEditor(
                "Auto Checkin Adding new File " + fileName,
                null);
        commitInfo=null;
        if (file.isDirectory())
            {
            commitInfo=addDirectory(
                editor,
                fileName);
            displayMessage("Directory " +
                fileName +
                " was added : " +
                commitInfo);
            }
        else
            {
            String parent=getGenericFileName(
                file.getParentFile());
            FileInputStream iStream=new FileInputStream(
                file);
            byte[] contents=FileHelper.readFile(
                iStream);
            iStream.close();
            commitInfo=addFile(
                editor,
                fileName,
                contents);
            displayMessage("File " +
                fileName +
                " was added to " +
                parent +
                ": " +
                commitInfo);
            }
        return true;
        }
    catch(Exception e)
        {
        abort(
            editor);
        displayException(e);
        return false;
        }
    }

public boolean delete(
        File file)
    {
    String fileName=getGenericFileName(
        file);
    // Ignore files in ignorList.
    if (inIgnorList(
        fileName)) return true;
    // If the file does not exist, it's error.
    if (!subversionFileExists(
        fileName))
        {
        // A path the repository does not know is reported as a failure, which stops the
        // AutoCheckin pass.
        return false;
        }
    ISVNEditor editor=null;
    SVNCommitInfo commitInfo;
    try
        {
        editor=null;
        if (file.isDirectory()) editor=repository.getCommitEditor(
            "Auto Checkin Deleting Directory " + fileName,
            null);
        else
            editor=repository.getCommitEditor(
                "Auto Checkin Deleting File " + fileName,
                null);
        commitInfo=null;
        if (file.isDirectory())
            {
            commitInfo=deleteDirectory(
                editor,
                fileName);
            displayMessage("Directory " +
                fileName +
                " was deleted : " +
                commitInfo);
            }
        else
            {
            String parent=getGenericFileName(
                file.getParentFile());
            commitInfo=deleteFile(
                editor,
                parent,
                fileName);
            displayMessage("File " +
                fileName +
                " was deleted from " +
                parent +
                ": " +
                commitInfo);
            }
        return true;
        }
    catch(Exception e)
        {
        abort(
            editor);
        displayException(e);
        return false;
        }
    }

/**
 * Aborts the commit of a change that failed, so that the repository takes the next call.
 */
private void abort(
        ISVNEditor editor)
    {
    try
        {
        if (editor!=null) editor.abortEdit();
        }
    catch(Exception e)
        {
        displayException(e);
        }
    }
    
/**
 * Revision -1 asks about HEAD. A FILE or DIR node means it exists. NONE, any other kind, or an
 * error gives false.
 */
private boolean subversionFileExists(
        String fileName)
    {
    try
        {
        SVNNodeKind nodeKind=repository.checkPath(
            fileName,
            -1);
        if (nodeKind==SVNNodeKind.NONE)
            {
            return false;
            }
        else
        if (nodeKind==SVNNodeKind.FILE)
            {
            return true;
            }
        else
        if (nodeKind!=SVNNodeKind.DIR)
            {
            return false;
            }
        return true;
        }
    catch(Exception e)
        {
        displayException(e);
        return false;
        }
    }

/**
 * Returns the last-change time in milliseconds, or -1 when the path is absent or the lookup fails.
 * -1 makes update take the createNew path.
 */
private long subversionFileModified(
        String fileName)
    {
    try
        {
        if (!subversionFileExists(
            fileName)) return -1;
        return repository.info(
            fileName,
            -1).getDate().getTime();
        }
    catch(Exception e)
        {
        displayException(e);
        return -1;
        }
    }

/**
 * Opens the root and then every parent of fileName, leaving out the last segment. "a/b/c.txt"
 * opens root, "a" and "a/b".
 */
private void openDirectoryFor(
        ISVNEditor editor,
        String fileName)
            throws SVNException
    {
    // Directories can be opened one-by-one only, from top to bottom of directory tree.
    editor.openRoot(-1);
    String[] parents=StringArrayHelper.parseFields(
        fileName,
        '/');
    String path="";
    for (int loop=0;loop<parents.length-1;loop++)
        {
        path+=parents[loop];
        editor.openDir(
            path,
            -1);
        path+="/";
        }
    }

/**
 * Closes one directory per path segment. "a/b/c.txt" closes "a/b", "a" and the root, matching the
 * three opened by openDirectoryFor.
 */
private SVNCommitInfo commit(
        ISVNEditor editor,
        String fileName)
            throws SVNException
    {
    // No matter where we are in file tree, closeDir() must be called for every parent.
    String[] parents=StringArrayHelper.parseFields(
        fileName,
        '/');
    for (int loop=0;loop<parents.length;loop++)
        editor.closeDir();
    return editor.closeEdit();
    }

private SVNCommitInfo addDirectory(
        ISVNEditor editor,
        String directoryPath)
            throws SVNException
    {
    openDirectoryFor(
        editor,
        directoryPath);
    editor.addDir(
        directoryPath,
        null,
        -1);
    // Closes the added directory itself. commit then closes its parents and the root.
    editor.closeDir();
    return commit(
        editor,
        directoryPath);
    }

private SVNCommitInfo deleteDirectory(
        ISVNEditor editor,
        String directoryPath)
            throws SVNException
    {
    openDirectoryFor(
        editor,
        directoryPath);
    editor.deleteEntry(
        directoryPath,
        -1);
    return commit(
        editor,
        directoryPath);
    }

private SVNCommitInfo addFile(
        ISVNEditor editor,
        String filePath,
        byte[] data)
            throws SVNException
    {
    openDirectoryFor(
        editor,
        filePath);
    editor.addFile(
        filePath,
        null,
        -1);
    // A null base checksum is used because a new file has no base text.
    editor.applyTextDelta(
        filePath,
        null);
    SVNDeltaGenerator deltaGenerator=new SVNDeltaGenerator();
    // Sends the full contents and returns their checksum, which closeFile passes to the server.
    String checksum=deltaGenerator.sendDelta(
        filePath,
        new ByteArrayInputStream(
            data),
        editor,
        true);
    editor.closeFile(
        filePath,
        checksum);
    return commit(
        editor,
        filePath);
    }

private SVNCommitInfo putFile(
        ISVNEditor editor,
        String directoryPath,
        String filePath,
        byte[] data)
            throws SVNException
    {
    openDirectoryFor(
        editor,
        filePath);
    editor.openFile(
        filePath,
        -1);
    // The full contents are sent again as the new text of the existing file.
    editor.applyTextDelta(
        filePath,
        null);
    SVNDeltaGenerator deltaGenerator=new SVNDeltaGenerator();
    String checksum=deltaGenerator.sendDelta(
        filePath,
        new ByteArrayInputStream(
            data),
        editor,
        true);
    editor.closeFile(
        filePath,
        checksum);
    return commit(
        editor,
        filePath);
    }

private SVNCommitInfo deleteFile(
        ISVNEditor editor,
        String directoryPath,
        String filePath)
            throws SVNException
    {
    openDirectoryFor(
        editor,
        filePath);
    editor.deleteEntry(
        filePath,
        -1);
    return commit(
        editor,
        filePath);
    }

private boolean inIgnorList(
        String fileName)
    {
    // Any path containing ".svn" matches, for example "a/.svn/entries".
    if (fileName.indexOf(
        ".svn")==-1) return false;
    return true;
    }

private boolean isInLine()
    {
    try
        {
        // In line only while the head revision equals the one recorded after the last sync.
        if (repository.getLatestRevision()==latestRevision) return true;
        return false;
        }
    catch(Exception e)
        {
        displayException(e);
        return false;
        }
    }

/**
 * Runs from the VersionController constructor, before this class's field initialisers. The fields
 * set here have no initialisers, so they keep what is set here.
 */
public void initialise()
    {
    latestRevision=-1;
    try
        {
        url=SVNURL.parseURIEncoded(
            getRepositoryService());
        /*
         * Create repository.
         */
        repository=SVNRepositoryFactory.create(
            url);
        /*
         * Create an authentication manager for the configured user name and password.
         */
        authManager=SVNWCUtil.createDefaultAuthenticationManager(
            getUserName(),
            getPassword());
        /*
         * Set authentication manager for the repository object.
         */
        repository.setAuthenticationManager(
            authManager);
        }
    catch(Exception e)
        {
        displayException(
            e);
        }
    getInLine();
    }

public boolean getInLine()
    {
    // Returns false when nothing has changed upstream. Otherwise it syncs and returns true, even
    // if some steps failed.
    if (isInLine()) return false;
    File file=new File(getSourceFolder());
    XmlElement all;
    XmlTraverser traverser;
    XmlElement xFile;
    File testFile;
    try
        {
        // Files arrive with their commit times, so the walk below does not commit them back.
        DefaultSVNOptions options=SVNWCUtil.createDefaultOptions(true);
        options.setUseCommitTimes(true);
        SVNUpdateClient client=new SVNUpdateClient(authManager,options);
        // Now check out the whole system. Local files the working copy does not track yet are
        // taken into it.
        try
            {
            client.doCheckout(url,file,SVNRevision.HEAD,SVNRevision.HEAD,true,true);
            displayMessage("Subversion project checked out.");
            }
        catch(Exception e)
            {
            // A failed checkout is only printed. Reconciliation still runs over whatever is on
            // disk.
            e.printStackTrace();
            }
        all=FilesToXml.directoryToXml(file,true,true);
        traverser=new XmlTraverser(all);
        while (traverser.hasMoreElements())
            {
            xFile=traverser.nextElement();
            testFile=new File(xFile.getAttributeValueByName("src"));
            // Each local file and folder goes through update, which adds, commits or pulls it by
            // comparing timestamps.
            update(testFile);
            }
        // The head revision is recorded only when the walk finishes without an exception.
        latestRevision=repository.getLatestRevision();
        }
    catch(Exception e)
        {
        displayException(e);
        }
    return true;
    }

}
