/*
 * Watches a source folder and pushes its changes to a version controller on a repeating timer.
 * Startup, from main or from a caller that supplies its own OutputListener, calls setFolder and
 * then initialise. initialise loads or creates an XML catalogue of the folder, builds the
 * controller named by the repository type, runs one check and starts a looped TimeWatch. Each tick
 * runs checkForChanges, which scans the folder, diffs the scan against the catalogue and calls
 * update, createNew or delete for each changed entry. The scan is saved as the new catalogue only
 * when every change succeeds.
 */
package org.belnofen.stone.soup.autocheckin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.util.OutputListener;
import org.belnofen.stone.soup.util.TimeWatch;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.file.FilesToXml;
import org.belnofen.stone.soup.xml.helper.XmlCloner;
import org.belnofen.stone.soup.xml.helper.XmlTraverser;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

/**
 * When run from the command line it acts as its own OutputListener, printing messages to standard
 * output and exceptions as stack traces.
 */
public class AutoCheckin implements ActionListener, OutputListener {

	private VersionController versionController;

	private OutputListener outputListener;

	private File catalogueFile;

	/**
	 * In-memory catalogue: the folder state as last applied, which each check diffs against.
	 */
	private XmlElement catalogue;

	private File folder;

	private TimeWatch timer;

	/**
	 * Set for the length of a check, so a timer tick that arrives mid-check returns at once
	 * instead of starting a second pass over the same differences.
	 */
	private boolean processing = false;

	/**
	 * The command line entry point.
	 * 
	 * @param arguments
	 */
	public static void main(String[] arguments) {
		try {
			new AutoCheckin(arguments);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AutoCheckin(String[] arguments) throws FileNotFoundException {		
		// Seven arguments are required, in the order the usage line gives; index 3 is the interval
		// and index 6 the repository type.
		if (arguments.length != 7) {
			System.out.println("Usage: AutoCheckin sourceFolder repositoryService repositoryFolder timeBetweenChecks(in seconds) userName password repositoryType[Subversion|Local]");
			System.exit(1);
		}
		
		outputListener=this;
		
		setFolder(arguments[0]);
		
		// The order differs from the command line: user name and password (indexes 4 and 5) come
		// before the type (6), and the interval (3) comes last, parsed as a long; a non-numeric
		// value throws, and main prints the trace.
		initialise(arguments[1], arguments[2], arguments[4], arguments[5], arguments[6], Long.parseLong(arguments[3]));
	}
	
	public AutoCheckin(OutputListener outputListener) {
		this.outputListener=outputListener;
	}
	
	/**
	 * Must run before initialise, which derives the catalogue path and the controller's source
	 * folder from this folder. A missing folder is created along with its parents, and a path that
	 * exists as a plain file is refused.
	 */
	public void setFolder(String folder) throws FileNotFoundException {
		this.folder=new File(folder);
		
		if (!this.folder.exists()) {
			if (!this.folder.mkdirs())
				throw new FileNotFoundException("The folder "+folder+" could not be created.");
		} else if (!this.folder.isDirectory())
			throw new FileNotFoundException("The file "+folder+" is not a folder.");
	}
	
	public void initialise(String repositoryService, String repositoryFolder, String userName, String password, String repositoryType, long timeBetweenChecks) {
		// Load the catalogue.
		catalogueFile = new File(folder.getAbsoluteFile().getParentFile().getAbsoluteFile() + "/" + folder.getName() + "-catalogue.xml");

		// The catalogue sits beside the folder, not inside it, so it never appears in its own
		// scans: for /work/docs it is /work/docs-catalogue.xml.
		if (catalogueFile.exists())
			catalogue = XmlLoader.load(catalogueFile.getAbsolutePath());
		else {
			// With no saved catalogue, an empty directory element with zero timestamp and file
			// count is written out at once, so later runs load it instead.
			catalogue = new XmlElement("directory");
			catalogue.addAttribute("name", folder.getName());
			catalogue.addAttribute("src", folder.getAbsolutePath().replace('\\', '/'));
			catalogue.addAttribute("timestamp", "0");
			catalogue.addAttribute("files", "0");
			FileHelper.buildFile(catalogueFile.getAbsolutePath(), catalogue.toXml());
		}

		// Setup the version controller.
		if (repositoryType.equals("Local and Mirror")) {
			// Only "Local and Mirror", "Mirror" and "Subversion" are accepted. Both mirror types
			// use SimpleVersionController and differ only in whether backups are kept.
			versionController = new SimpleVersionController(outputListener, folder.getAbsolutePath(),repositoryService, repositoryFolder, userName, password);
			((SimpleVersionController) versionController).setBackupService(true);
		} else if (repositoryType.equals("Mirror")) {
			versionController = new SimpleVersionController(outputListener, folder.getAbsolutePath(),repositoryService, repositoryFolder, userName, password);
			((SimpleVersionController) versionController).setBackupService(false);
		} else if (repositoryType.equals("Subversion")) {
			versionController = new SubversionController(outputListener, folder.getAbsolutePath(), repositoryService,repositoryFolder, userName, password);
			// The controller's constructor has already run initialise, which for Subversion checks
			// the folder out. The catalogue is therefore rebuilt from the folder as it now stands,
			// not taken from the file.
			catalogue=FilesToXml.directoryToXml(folder);
		} else {
			// An unknown type reports the error and returns before any check or timer starts,
			// leaving versionController unset.
			outputListener.showException(new Exception("Class loader not implemented for " + repositoryType));
			return;
		}

		checkForChanges();
		
		// Stops the timer left by an earlier initialise, so only one timer keeps firing checks.
		if (timer!=null)
			timer.stop();
		
		// The interval is given in seconds and multiplied by 1000, so 30 gives 30000.
		timer=new TimeWatch(timeBetweenChecks*1000);
		timer.setLooped(true);
		timer.addActionListener(this);
		timer.start();
		
		outputListener.showMessage("AutoCheckin Started");
	}
	
	public void actionPerformed(ActionEvent event) {
		checkForChanges();		
	}
	
	/**
	 * Checks the source folder for differences against the catalogue and applies them.
	 */
	public void checkForChanges() {
		if (processing)
			return;
		
		processing=true;
		
		// A fresh scan of the folder; it becomes the catalogue if the check completes.
		XmlElement latest = FilesToXml.directoryToXml(folder);

		// When the controller had to bring the folder into line with the repository, that work
		// already changed the files. The scan is saved as the catalogue and the diff is skipped
		// for this tick.
		if (versionController.getInLine()) {
			// Save the new catalogue
			FileHelper.buildFile(catalogueFile.getAbsolutePath(), latest.toXml());
			catalogue = latest;
			processing=false;
			return;
		}

		// The differences are marked on a clone, so the stored catalogue stays untouched if a
		// change fails part way.
		XmlElement differences = XmlCloner.getClone(catalogue);

		// False means nothing differs, and then nothing is saved.
		if (FilesToXml.setDifferences(differences, latest)) {
			outputListener.showMessage("Differences found at " + (new Date()).toString());

			XmlTraverser traverser = new XmlTraverser(differences);

			XmlElement change;
			String state;
			boolean result;
			// Apply differences.
			while (traverser.hasMoreElements()) {
				change = traverser.nextElement();

				state = change.getAttributeValueByName("state");

				// result starts false for each entry, so a state other than changed, new or
				// deleted ends the pass as a failure. Entries with no state, or with the state
				// unchanged, are skipped.
				result = false;

				// Begin: Apply the required update based on state.
				if (state != null && !state.equals("unchanged")) {
					if (state.equals("changed")) {
						outputListener.showMessage("  *  Change of record found:" + change.getName() + " " + change.getAttributeValueByName("name"));
						result = versionController.update(new File(change.getAttributeValueByName("src")));
					} else if (state.equals("new")) {
						outputListener.showMessage("New record found:" + change.getName() + " " + change.getAttributeValueByName("name"));
						result = versionController.createNew(new File(change.getAttributeValueByName("src")));
					} else if (state.equals("deleted")) {
						outputListener.showMessage("Deletion recorded:" + change.getName() + " " + change.getAttributeValueByName("name"));
						result = versionController.delete(new File(change.getAttributeValueByName("src")));
					}
					// End: Apply the required update based on state.

					if (result) {
						change.setAttributeValue("state", "unchanged");
					} else {
						// At the first failure the pass stops without saving. The next tick then
						// diffs against the same catalogue and tries the changes again.
						outputListener.showMessage("FAILED at " + (new Date()).toString());
						processing=false;
						return;
					}
				}
			}

			// Save the new catalogue
			FileHelper.buildFile(catalogueFile.getAbsolutePath(), latest.toXml());
			// Reached only when every change succeeded; the scan saved just before becomes the new
			// baseline.
			catalogue = latest;
		}							
		processing=false;
	}
	
	/**
	 * Stops the timer only; a check already running is left to finish.
	 */
	public void stop() {
		if (timer!=null)
			timer.stop();
		outputListener.showMessage("AutoCheckin Stopped");
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.belnofen.stone.soup.util.OutputListener#showException(java.lang.Exception)
	 */
	public void showException(Exception exception) {
		exception.printStackTrace();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.belnofen.stone.soup.util.OutputListener#showMessage(java.lang.String)
	 */
	public void showMessage(String message) {
		System.out.println(message);
	}
}
