package org.belnofen.stone.soup.autocheckin;

import java.io.File;

import org.belnofen.stone.soup.util.OutputListener;

/**
 * A class that handles all checkins, updates and deletions in a consistent manner.
 *   
 */
public abstract class VersionController {
	private OutputListener outputListener;

	private String sourceFolder, repositoryService, repositoryFolder, userName, password;

	private int sourcePathOffset;

	public VersionController(OutputListener outputListener, String sourceFolder, String repositoryService, String repositoryFolder, String userName, String password) {
		this.outputListener = outputListener;
		this.sourceFolder = sourceFolder;
		this.repositoryService = repositoryService;
		this.repositoryFolder = repositoryFolder;
		this.userName = userName;
		this.password = password;
		
		// The absolute source path length plus one for the separator. For example, "/data/src"
		// gives 10, so "/data/src/a/b.txt" maps to "a/b.txt".
		sourcePathOffset = new File(getSourceFolder()).getAbsolutePath().length() + 1;
		
		// Runs before the subclass constructor body and its field initialisers. Implementations
		// can rely only on the fields set above, and subclass fields with initialisers are
		// overwritten afterwards.
		initialise();
	}
	
	/**
	 * Performs any initial setup after the controller has been setup.
	 */
	public abstract void initialise();

	/**
	 * Updates a file in the repository.
	 * 
	 * @param file
	 * @return boolean
	 */
	public abstract boolean update(File file);

	/**
	 * Adds a new file to a repository.
	 * 
	 * @param file
	 * @return boolean
	 */
	public abstract boolean createNew(File file);

	/**
	 * Remove a file from a repository.
	 * 
	 * @param file
	 * @return boolean
	 */
	public abstract boolean delete(File file);

	/**
	 * Brings the local files into line with the repository where needed.
	 * <p>
	 * Returns true if the local files had to be brought into line, false if they already were.
	 * 
	 * @return boolean
	 */
	public abstract boolean getInLine();

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRepositoryFolder() {
		return repositoryFolder;
	}

	public void setRepositoryFolder(String repositoryFolder) {
		this.repositoryFolder = repositoryFolder;
	}

	public String getRepositoryService() {
		return repositoryService;
	}

	public void setRepositoryService(String repositoryService) {
		this.repositoryService = repositoryService;
	}

	public String getSourceFolder() {
		return sourceFolder;
	}

	public void setSourceFolder(String sourceFolder) {
		this.sourceFolder = sourceFolder;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getGenericFileName(File file) {
		// The source folder itself maps to an empty name. Other files are expected to lie inside
		// it.
		if (file.getAbsolutePath().length() == sourcePathOffset - 1)
			return "";

		/* Use a forwards slash instead of 
			a backslash when dealing with folders. */
		return file.getAbsolutePath().substring(sourcePathOffset).replace('\\', '/');
	}
	
	public void displayException(Exception exception) {
		outputListener.showException(exception);
	}

	public void displayMessage(String message) {
		outputListener.showMessage(message);
	}
}
