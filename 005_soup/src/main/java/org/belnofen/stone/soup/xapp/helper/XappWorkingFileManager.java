/*
 * Tracks the file a document window works on and runs the open, save and save-as dialogs around
 * it. The working name starts as passed to the constructor. It changes whenever a dialog returns a
 * file or setWorkingFileName or clearWorkingFileName is called, and each such change updates the
 * frame title suffix. Both save methods resolve their target through getFileToSaveTo, which falls
 * back to a save-as dialog when no name is set.
 */
package org.belnofen.stone.soup.xapp.helper;

import java.io.File;
import java.util.Date;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.filebrowser.XappFileBrowser;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.XmlParser;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

public class XappWorkingFileManager {

	private String workingFileName;
	private String defaultFileName;
	private String fileTypeName;
	private String fileExtension;
	
	public XappWorkingFileManager(String workingFileName, String defaultFileName, String fileTypeName, String fileExtension) {
		this.workingFileName = workingFileName;
		this.defaultFileName = defaultFileName;
		this.fileTypeName = fileTypeName;
		this.fileExtension = fileExtension;
	}
	
	public String getCurrentFile() {
		return this.workingFileName;
	}
	
	public String getFileToOpen() {
		XappFileBrowser browser = XappRootApplication.getComponentFactory().buildFileBrowser(" "+fileTypeName,fileTypeName,fileExtension);
		
		// Starts the browser in the directory of the current file, when one is set.
		if (workingFileName!=null) {
			browser.setOpenDir(new File(workingFileName).getParent());
		}
		
		String file = browser.getOpenFile();
		
		if (file!=null) {
			this.workingFileName = file;
			setTitleSuffix(new File(file).getName());
			return this.workingFileName;
		}
		
		return null;
	}
	
	public String getFileToSaveTo() {
		// A working name of '*' is treated like no name at all, so saving prompts for a target.
		if (workingFileName==null || workingFileName.equals("*")) {
			return saveAs();
		}
		else {
			return workingFileName;
		}
	}
	
	public String saveAs() {
		XappFileBrowser browser = XappRootApplication.getComponentFactory().buildFileBrowser(" "+fileTypeName,fileTypeName,fileExtension);
		String file=null;
		
		// With no working file the dialog proposes defaultFileName; otherwise it proposes the
		// current file's name without its directory.
		if (workingFileName==null) {
			file = browser.getSaveAsFile(defaultFileName);
		}
		else {
			file = browser.getSaveAsFile(new File(workingFileName).getName());
		}
		
		if (file!=null) {
			this.workingFileName = file;
			setTitleSuffix(new File(file).getName());
			return this.workingFileName;
		}
		
		return null;
	}
	
	public String openFileAsString() {
		String fileName = getFileToOpen();

		if (fileName!=null) {
			try {
				return FileHelper.readFile(fileName);
			}
			catch (Exception e) {
				XappRootApplication.displayException(e);
				return null;
			}
		}
		else {
			return null;
		}
	}
	
	public XmlElement openFileAsXml() {
		// Uses the standard parser supplied by XmlLoader.
		return openFileAsXml(XmlLoader.getStandardParser());
	}
	
	public XmlElement openFileAsXml(XmlParser parser) {
		String fileName = getFileToOpen();

		if (fileName!=null) {
			try {
				return XmlLoader.load(fileName,parser);
			}
			catch (Exception e) {
				XappRootApplication.displayException(e);
				return null;
			}
		}
		else {
			return null;
		}
	}
	
	public boolean save(String data) {
		String fileName = getFileToSaveTo();
		
		if (fileName!=null) {
			FileHelper.buildFile(fileName, data);
			// After each write, a backup is requested with the current date as text.
			FileHelper.backupFile(fileName, true, new Date().toString());
			return true;
		}
		
		return false;
	}
	
	public boolean save(XmlElement data) {
		String fileName = getFileToSaveTo();
		
		if (fileName!=null) {
			FileHelper.buildFile(fileName, data.toXml());
			FileHelper.backupFile(fileName, true, new Date().toString());
			return true;
		}
		
		return false;
	}
	
	public void clearWorkingFileName() {
		workingFileName=null;
		// After clearing, the title shows '* Untitled'.
		setTitleSuffix("* Untitled");
	}
	
	public void setWorkingFileName(String fileName) {
		this.workingFileName = fileName;
		// fileName must not be null, because new File(null) throws NullPointerException.
		setTitleSuffix(new File(workingFileName).getName());
	}
	
	private void setTitleSuffix(String suffix) {
		// The title is the root title, then ' - ', then the suffix, for example 'App - notes.xml'.
		XappRootApplication.getRoot().getFrame().setTitle(XappRootApplication.getRoot().getTitle() + " - " + suffix);
	}
	
	public boolean isWorkingFileSet() {
		if (workingFileName==null) {
			return false;
		}
		else {
			return true;
		}
	}
	
}
