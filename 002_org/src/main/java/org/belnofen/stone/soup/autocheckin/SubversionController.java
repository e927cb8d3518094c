/*
 * Commits local file changes to a Subversion repository through SVNKit and pulls newer repository
 * versions back. initialise, run from the base constructor, connects with the configured user and
 * password and then calls getInLine. getInLine checks out HEAD into the source folder and
 * reconciles every entry. For each file, update compares the repository's last-change date with
 * the local modification time and then adds the file, commits it or refreshes the local copy. Each
 * commit uses its own ISVNEditor: it opens the directories from the root down to the file's
 * directory, makes one change and closes them again.
 */
package org.belnofen.stone.soup.autocheckin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.util.OutputListener;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.file.FilesToXml;
import org.belnofen.stone.soup.xml.helper.XmlTraverser;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public class SubversionController extends VersionController {

	private SVNRepository repository;

	private ISVNAuthenticationManager authManager;

	private SVNURL url;

	/**
	 * -1 matches no real revision, so the first isInLine call returns false and a checkout always
	 * happens on start.
	 */
	private long latestRevision = -1;

	static {

		DAVRepositoryFactory.setup();
		SVNRepositoryFactoryImpl.setup();
	}

	public SubversionController(OutputListener outputListener, String sourceFolder, String repositoryService, String repositoryFolder, String userName, String password) {
		super(outputListener, sourceFolder, repositoryService, repositoryFolder, userName, password);
	}

	public boolean update(File file) {
		String path = getGenericFileName(file);

		// Any path containing .svn, such as a/.svn/entries, is working-copy metadata and is never
		// sent.
		if (inIgnorList(path))
			return true;

		// An empty path is the source folder itself.
		if (path.length() == 0)
			return true;

		// Directories carry no content to sync, so a changed directory counts as done.
		if (file.isDirectory())
			return true;
		
		long subversionFileModified = subversionFileModified(path);
		

		// -1 means the path is absent from the repository or the lookup failed, so the file is
		// added instead.
		if (subversionFileModified == -1)
			return createNew(file);

		// A newer local file is committed. Otherwise, equal times included, the repository copy
		// wins: a repository date of 1000 ms with a local time of 2000 ms commits, while a local
		// time of 1000 ms refreshes the local file.
		if (subversionFileModified < file.lastModified())
			return putInRepository(file);

		return getFromRepository(file);
	}

	private boolean putInRepository(File file) {
		String filePath = getGenericFileName(file);

		ISVNEditor editor = null;
		try {
			editor = repository.getCommitEditor("Auto Checkin Updating File " + filePath, null);
			
			String parentPath = getGenericFileName(file.getParentFile());
			FileInputStream inputStream = new FileInputStream(file);
			// The whole file is read into memory and sent as a full text delta from empty content.
			byte[] content = FileHelper.readFile(inputStream);
			inputStream.close();
			SVNCommitInfo info = putFile(editor, parentPath, filePath, content);

			displayMessage("Subversion file " + filePath + " was updated in "+parentPath+": " + info);
		} catch (Exception exception) {
			abort(editor);
			displayException(exception);
			return false;
		}
		return true;
	}

	private boolean getFromRepository(File file) {
		String filePath = getGenericFileName(file);

		try {
			// The file takes its commit time, so it is not taken for a newer local file.
			DefaultSVNOptions options = SVNWCUtil.createDefaultOptions(true);
			options.setUseCommitTimes(true);
			SVNUpdateClient client = new SVNUpdateClient(authManager, options);
			// A non-recursive update of this one file to HEAD.
			client.doUpdate(file, SVNRevision.HEAD, false);

			String parentPath = getGenericFileName(file.getParentFile());
			
			displayMessage("Local file " + filePath + " was updated in "+parentPath);
		} catch (Exception exception) {
			displayException(exception);
			return false;
		}
		return true;
	}

	public boolean createNew(File file) {
		String path = getGenericFileName(file);
		if (inIgnorList(path)) {
			displayMessage(path + " was ignored.");
			return true;
		}

		if (path.length() == 0)
			return true;

		// A path already in the repository is treated as a change rather than added a second time.
		if (subversionFileExists(path))
			return update(file);

		ISVNEditor editor = null;
		try {
			SVNCommitInfo info = null;

			if (file.isDirectory())
				editor = repository.getCommitEditor("Auto Checkin Adding new Directory " + path, null);
			else
				editor = repository.getCommitEditor("Auto Checkin Adding new File " + path, null);

			if (file.isDirectory()) {
				info = addDirectory(editor, path);
				displayMessage("Directory " + path + " was added : " + info);
			} else {
				String parentPath = getGenericFileName(file.getParentFile());
				FileInputStream inputStream = new FileInputStream(file);
				byte[] content = FileHelper.readFile(inputStream);
				inputStream.close();
				info = addFile(editor, path, content);
				displayMessage("File " + path + " was added to "+parentPath+": " + info);
			}
			return true;
		} catch (Exception exception) {
			abort(editor);
			displayException(exception);
		}
		return false;
	}

	public boolean delete(File file) {
		String path = getGenericFileName(file);
		if (inIgnorList(path))
			return true;

		// A path the repository lacks returns false, which AutoCheckin treats as a failed change,
		// ending its pass.
		if (!subversionFileExists(path))
			return false;

		ISVNEditor editor = null;
		try {
			SVNCommitInfo info = null;
			if (file.isDirectory())
				editor = repository.getCommitEditor("Auto Checkin Deleting Directory " + path, null);
			else
				editor = repository.getCommitEditor("Auto Checkin Deleting File " + path, null);

			if (file.isDirectory()) {
				info = deleteDirectory(editor, path);
				displayMessage("Directory " + path + " was deleted : " + info);
			} else {
				String parentPath = getGenericFileName(file.getParentFile());
				info = deleteFile(editor, parentPath, path);
				displayMessage("File " + path + " was deleted from "+parentPath+": " + info);
			}
			return true;
		} catch (Exception exception) {
			abort(editor);
			displayException(exception);
		}
		return false;
	}

	/**
	 * Aborts the commit of a change that failed, so that the repository takes the next call.
	 */
	private void abort(ISVNEditor editor) {
		try {
			if (editor != null)
				editor.abortEdit();
		} catch (Exception exception) {
			displayException(exception);
		}
	}

	private boolean subversionFileExists(String path) {
		try {
			// Revision -1 asks SVNKit for the latest revision. Any other node kind, and any error,
			// falls through to false.
			SVNNodeKind nodeKind = repository.checkPath(path, -1);
			if (nodeKind == SVNNodeKind.NONE) {
				return false;
			} else if (nodeKind == SVNNodeKind.FILE) {
				return true;
			} else if (nodeKind == SVNNodeKind.DIR) {
				return true;
			}
		} catch (Exception exception) {
			displayException(exception);
		}

		return false;
	}

	private long subversionFileModified(String path) {
		try {
			if (!subversionFileExists(path))
				return -1;
			
			// The date of the path's last committed change in milliseconds, comparable with
			// File.lastModified.
			return repository.info(path, -1).getDate().getTime();
		} catch (Exception exception) {
			displayException(exception);
		}

		return -1;
	}

	/**
	 * Opens the root and then each ancestor directory of path, leaving the editor in the directory
	 * that holds the last field. For a/b/c.txt the fields are a, b and c.txt, and the loop opens a
	 * and then a/b.
	 */
	private void openDirectoryFor(ISVNEditor editor, String path) throws SVNException {
		editor.openRoot(-1);

		String[] paths = StringArrayHelper.parseFields(path, '/');
		String rollingPath = "";
		String rollingPath2;

		for (int loop = 0; loop < paths.length - 1; loop++) {
			rollingPath2 = rollingPath + paths[loop];
			editor.openDir(rollingPath2, -1);
			rollingPath = rollingPath2 + "/";
		}
	}

	/**
	 * Closes as many directories as path has fields, which matches what the callers opened: for
	 * a/b/c.txt that is the root, a and a/b. addDirectory balances the same way because it closes
	 * the added directory itself first.
	 */
	private SVNCommitInfo commit(ISVNEditor editor, String path) throws SVNException {
		String[] paths = StringArrayHelper.parseFields(path, '/');

		for (int loop = 0; loop < paths.length; loop++)
			editor.closeDir();

		return editor.closeEdit();
	}

	private SVNCommitInfo addDirectory(ISVNEditor editor, String path) throws SVNException {
		openDirectoryFor(editor, path);

		editor.addDir(path, null, -1);

		editor.closeDir();

		return commit(editor, path);
	}

	private SVNCommitInfo deleteDirectory(ISVNEditor editor, String path) throws SVNException {
		openDirectoryFor(editor, path);

		editor.deleteEntry(path, -1);

		return commit(editor, path);
	}

	private SVNCommitInfo addFile(ISVNEditor editor, String path, byte[] content) throws SVNException {
		openDirectoryFor(editor, path);

		editor.addFile(path, null, -1);
		// A null base checksum starts the delta from empty content, and the checksum sendDelta
		// returns is passed to closeFile.
		editor.applyTextDelta(path, null);

		editor.closeFile(path, new SVNDeltaGenerator().sendDelta(path, new ByteArrayInputStream(content), editor, true));

		return commit(editor, path);
	}

	private SVNCommitInfo putFile(ISVNEditor editor, String directory, String path, byte[] content) throws SVNException {
		openDirectoryFor(editor, path);

		// Opens the existing file at the latest revision so the new content replaces it.
		editor.openFile(path, -1);
		editor.applyTextDelta(path, null);

		editor.closeFile(path, new SVNDeltaGenerator().sendDelta(path, new ByteArrayInputStream(content), editor, true));

		return commit(editor, path);
	}

	private SVNCommitInfo deleteFile(ISVNEditor editor, String directory, String path) throws SVNException {
		openDirectoryFor(editor, path);

		// deleteEntry removes files and directories alike, so deleteDirectory and deleteFile send
		// the same edit.
		editor.deleteEntry(path, -1);

		return commit(editor, path);
	}

	private boolean inIgnorList(String path) {
		if (path.indexOf(".svn") == -1)
			return false;

		return true;
	}

	private boolean isInLine() {
		try {
			// True when the repository's latest revision is still the one recorded at the last
			// reconcile; an error counts as out of line.
			if (repository.getLatestRevision() == latestRevision)
				return true;
		} catch (Exception exception) {
			displayException(exception);
		}

		return false;
	}

	public void initialise() {
		try {
			// The service string must be an encoded repository URL. Failures are only reported,
			// leaving repository unset for later calls.
			url = SVNURL.parseURIEncoded(getRepositoryService());
			repository = SVNRepositoryFactory.create(url);
			authManager = SVNWCUtil.createDefaultAuthenticationManager(getUserName(), getPassword());
			repository.setAuthenticationManager(authManager);
		} catch (Exception exception) {
			displayException(exception);
		}

		// Brings the source folder into line with the repository before AutoCheckin builds its
		// first catalogue.
		getInLine();
	}

	public boolean getInLine() {
		// Returns false, doing nothing, when the repository has not moved since the last
		// reconcile.
		if (isInLine())
			return false;

		File sourceFolder = new File(getSourceFolder());
		try {
			// Files arrive with their commit times, so the walk below does not commit them back.
			DefaultSVNOptions options = SVNWCUtil.createDefaultOptions(true);
			options.setUseCommitTimes(true);
			SVNUpdateClient client = new SVNUpdateClient(authManager, options);
			try {
				// A failed checkout is only printed; the walk below still runs over whatever is on
				// disk.
				client.doCheckout(url, sourceFolder, SVNRevision.HEAD, SVNRevision.HEAD, true);
				displayMessage("Subversion project checked out.");
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			XmlElement latest = FilesToXml.directoryToXml(sourceFolder);
			XmlTraverser traverser = new XmlTraverser(latest);
			XmlElement file;

			while (traverser.hasMoreElements()) {
				file = traverser.nextElement();
				// Every entry goes through update, so local files newer than the repository are
				// committed and the rest are refreshed from it.
				update(new File(file.getAttributeValueByName("src")));
			}

			// Recorded after the walk, so revisions made by the walk's own commits do not trigger
			// another reconcile.
			latestRevision = repository.getLatestRevision();

		} catch (Exception exception) {
			displayException(exception);
		}

		// Returns true even when an error cut the reconcile short.
		return true;
	}
}
