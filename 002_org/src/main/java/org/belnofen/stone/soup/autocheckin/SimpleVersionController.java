/*
 * Copies the source folder into a mirror under the repository folder. With the backup service on,
 * it also records each change under the repository service path through FileHelper. Paths in both
 * places are the file's path relative to the source folder. getInLine always returns false, so
 * AutoCheckin always diffs its catalogue when this controller is used.
 */
package org.belnofen.stone.soup.autocheckin;

import java.io.File;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.util.OutputListener;

public class SimpleVersionController extends VersionController {

	/**
	 * Set true by the "Local and Mirror" type; backups and history then go under the repository
	 * service path as well as the mirror.
	 */
	private boolean backupService=false;
	
	public void setBackupService(boolean service) {
		backupService=service;
	}
	
	public boolean getInLine() {
		return false;
	}
	
	public SimpleVersionController(OutputListener outputListener,String sourceFolder,String repositoryService,String repositoryFolder,String userName,String password) {
		super(outputListener,sourceFolder,repositoryService,repositoryFolder,userName,password);
	}
	
	/* (non-Javadoc)
	 * @see org.belnofen.stone.soup.autocheckin.VersionController#initialise()
	 */
	public void initialise() {
		// Creates the mirror root; the base constructor calls this before any copy is made.
		new File(getRepositoryFolder()).mkdirs();		
	}
	
	/* (non-Javadoc)
	 * @see org.belnofen.stone.soup.autocheckin.VersionController#update(java.io.File)
	 */
	public boolean update(File file) {
		// Directories have no content to copy, so creating them is enough and counts as success.
		if (file.isDirectory()) {
			if (backupService)
				makeRepositoryFolder(file);
			makeMirrorFolder(file);
			return true;
		}		
		
		long src=file.length();
		// Success is judged by the value FileHelper.copy returns matching the source length. The
		// mirror also takes the source's modification time.
		long dest=FileHelper.copy(file, getMirrorFile(file));
		getMirrorFile(file).setLastModified(file.lastModified());
				
		if (backupService)
			FileHelper.backupFile(file, getRepositoryFile(file).getParent(), true, "Changed "+System.currentTimeMillis());
		
		return src==dest;
	}
	
	/* (non-Javadoc)
	 * @see org.belnofen.stone.soup.autocheckin.VersionController#createNew(java.io.File)
	 */
	public boolean createNew(File file) {
		if (file.isDirectory()) {
			if (backupService)
				makeRepositoryFolder(file);
			return makeMirrorFolder(file);
		}	
		long src=file.length();
		long dest=FileHelper.copy(file, getMirrorFile(file));
		getMirrorFile(file).setLastModified(file.lastModified());
		
		if (backupService)
			FileHelper.backupFile(file, getRepositoryFile(file).getParent(), true, "Created "+System.currentTimeMillis());
		
		if (src==dest)
			return true;
		else
			return false;
	}
	
	/* (non-Javadoc)
	 * @see org.belnofen.stone.soup.autocheckin.VersionController#delete(java.io.File)
	 */
	public boolean delete(File file) {
		// History is appended before the mirror is removed, so the deletion is logged even if
		// removing the mirror fails.
		if (backupService)
			FileHelper.appendHistory(getRepositoryFile(file).getParent(), file.getName(), "[deleted]", "Deleted "+System.currentTimeMillis());
		
		File mirror=getMirrorFile(file);
		// A mirror that is already gone counts as deleted.
		if (mirror.exists())
			return FileHelper.delete(mirror);
		
		return true;
	}
	
	private File getRepositoryFile(File source) {
		return new File(getRepositoryService()+"/"+getGenericFileName(source));
	}
	
	private void makeRepositoryFolder(File source) {
		new File(getRepositoryService()+"/"+getGenericFileName(source)).mkdirs();
	}
	
	private File getMirrorFile(File source) {
		return new File(getRepositoryFolder()+"/"+getGenericFileName(source));
	}
	
	private boolean makeMirrorFolder(File source) {
		File folder=new File(getRepositoryFolder()+"/"+getGenericFileName(source));
		if (folder.exists())
			return true;
		
		return folder.mkdirs();
	}
}
