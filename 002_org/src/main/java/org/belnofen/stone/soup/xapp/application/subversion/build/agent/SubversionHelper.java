package org.belnofen.stone.soup.xapp.application.subversion.build.agent;

import java.io.File;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public class SubversionHelper
{
    /**
     * Registers SVNKit's protocol factories when the class loads, before initialise creates a
     * repository from a URL.
     */
    static 
    {
        // For using over http:// and https://
        DAVRepositoryFactory.setup();
        // For using over svn:// and svn+xxx://
        SVNRepositoryFactoryImpl.setup();
    }

    /**
     * Shared by every method; the getters and exportToPath rely on initialise having set them.
     */
    private static String rootAddress;
    private static SVNURL url;
    private static SVNRepository repository;
    private static ISVNAuthenticationManager authManager;

    public static void initialise(String rootAddress, String username, String password) throws SVNException
    {
        SubversionHelper.rootAddress = rootAddress;
        url = SVNURL.parseURIEncoded("svn://" + rootAddress);
        repository = SVNRepositoryFactory.create(url);
        authManager = SVNWCUtil.createDefaultAuthenticationManager(username,password);
        repository.setAuthenticationManager(authManager);
    }
    
    /**
     * Returns -1 when the repository query throws.
     */
    public static long getLatestRevision()
    {
        try
        {
            return repository.getLatestRevision();
        }
        catch (SVNException e)
        {
        }
        return -1;
    }
    
    /**
     * Returns null when the lookup throws, so callers must allow for a null message.
     */
    public static String getMessage(long revision)
    {
        String message = null;
        try
        {
            message = SVNPropertyValue.getPropertyAsString(repository.getRevisionPropertyValue(revision,"svn:log"));
        }
        catch (SVNException e)
        {
        }
        return message;
    }

    /**
     * The svn:date value is returned as the raw property string, or null when the lookup throws.
     */
    public static String getDate(long revision)
    {
        String date = null;
        try
        {
            date = SVNPropertyValue.getPropertyAsString(repository.getRevisionPropertyValue(revision,"svn:date"));
        }
        catch (SVNException e)
        {
        }
        return date;
    }

    /**
     * Falls back to "Anon" both when the property is null and when the lookup throws, so it never
     * returns null.
     */
    public static String getAuthor(long revision)
    {
        String author = null;
        try
        {
            author = SVNPropertyValue.getPropertyAsString(repository.getRevisionPropertyValue(revision,"svn:author"));
            if (author == null)
            {
                author = "Anon";
            }
        }
        catch (SVNException e)
        {
            author = "Anon";
        }
        return author;
    }

    public static void exportToPath(String path, long revisionNumber, String targetPath) throws SVNException
    {
        File targetSvnPath = new File(targetPath);
        SVNURL targetUrl = SVNURL.parseURIEncoded("svn://" + rootAddress + "/" + path);
        SVNRevision pegRevision = SVNRevision.create(revisionNumber);
        SVNRevision revision = SVNRevision.create(revisionNumber);
        SVNUpdateClient updateClient = new SVNUpdateClient(authManager,null);
        // The peg revision and the operative revision are the same number. A null end-of-line
        // style leaves line endings as stored, force permits an existing target, and the last flag
        // exports recursively. Errors propagate to the caller, unlike in the getters.
        updateClient.doExport(targetUrl,targetSvnPath,pegRevision,revision,null,true,true);
    }
}
