/*
 * Wraps one Subversion server for SVNKit calls, kept in static fields that initialise fills and
 * every other method reads, so initialise must run first. The revision lookups read revision
 * properties and turn an SVNException into -1 or null instead of throwing. exportToPath builds its
 * own URL from the stored address and lets the exception through.
 */
package org.belnofen.stone.soup.autocheckin;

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

public class SubversionHelper {
    private static String rootAddress;
    private static SVNURL url;
    private static SVNRepository repository;
    private static ISVNAuthenticationManager authManager;

    static {
        DAVRepositoryFactory.setup();
        SVNRepositoryFactoryImpl.setup();
    }

    public static void initialise(String _address,
                                  String _user,
                                  String _password)
            throws SVNException {
        rootAddress = _address;
        url = SVNURL.parseURIEncoded("svn://" + _address);
        repository = SVNRepositoryFactory.create(url);
        authManager = SVNWCUtil.createDefaultAuthenticationManager(
                _user,
                _password);
        repository.setAuthenticationManager(authManager);
    }

    public static long getLatestRevision() {
        try {
            return repository.getLatestRevision();
        } catch (SVNException e) {
            // Real revision numbers are never negative, so -1 marks a failed query.
            return -1;
        }
    }

    public static String getMessage(long revision) {
        try {
            String message = SVNPropertyValue.getPropertyAsString(repository.getRevisionPropertyValue(revision, "svn:log"));
            // A missing message becomes empty, so null from this method only means the lookup
            // failed.
            if (message == null) {
                message = "";
            }
            return message;
        } catch (SVNException e) {
            return null;
        }
    }

    /**
     * No default is substituted here, unlike getMessage and getAuthor.
     */
    public static String getDate(long revision) {
        try {
            return SVNPropertyValue.getPropertyAsString(repository.getRevisionPropertyValue(revision, "svn:date"));
        } catch (SVNException e) {
            return null;
        }
    }

    public static String getAuthor(long revision) {
        try {
            String author = SVNPropertyValue.getPropertyAsString(repository.getRevisionPropertyValue(revision, "svn:author"));
            // "Anon" stands in for a missing author, so null still only means the lookup failed.
            if (author == null) {
                author = "Anon";
            }
            return author;
        } catch (SVNException e) {
            return null;
        }
    }

    public static void exportToPath(String projectName,
                                    long revision,
                                    String targetPath)
            throws SVNException {
        File target = new File(targetPath);
        SVNURL sourceURL = SVNURL.parseURIEncoded("svn://" + rootAddress + "/" + projectName);
        SVNRevision svnRevision = SVNRevision.create(revision);
        SVNUpdateClient client = new SVNUpdateClient(authManager, null);
        // The same revision serves as peg and operative revision. A null EOL style leaves line
        // endings unchanged, and the two flags force overwriting and recurse.
        client.doExport(sourceURL,
                        target,
                        svnRevision,
                        svnRevision,
                        null,
                        true,
                        true);
    }
}
