/*
 * Watches one source folder and passes each added, changed or deleted file or folder to a version
 * controller, checking once at start and then on each event of a looped timer. The command-line
 * constructor checks the arguments and calls setFolder before initialise, because initialise
 * builds the catalogue path and the controller from that folder. The catalogue is an XML scan of
 * the folder saved beside it, and it is the baseline each check compares a fresh scan against. The
 * baseline moves on only when every difference has been handled, or when the controller reports it
 * has just resynchronised. The processing flag makes a check that starts while another runs return
 * at once.
 */
package org.belnofen.stone.soup.autocheckin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.util.TimeWatch;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.file.FilesToXml;
import org.belnofen.stone.soup.xml.helper.XmlCloner;
import org.belnofen.stone.soup.xml.helper.XmlTraverser;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

public class AutoCheckin implements ActionListener, org.belnofen.stone.soup.util.OutputListener
    {
    private VersionController                         versionController;
    private org.belnofen.stone.soup.util.OutputListener    outputListener;
    private File                                      catalogueFile;
    private XmlElement                                catalogue;
    private File                                      folder;
    private TimeWatch                                 timer;
    private boolean                                   processing = false;

public static void main(String[] args)
    {
    try
        {
        new AutoCheckin( args);
        }
    catch(Exception e) {e.printStackTrace();}
    }

public AutoCheckin(String[] args) throws FileNotFoundException
    {
    // All seven arguments are required; args[3] is the interval in seconds and goes last to
    // initialise, and a non-numeric value throws NumberFormatException, which main catches and
    // prints.
    if (args.length!=7)
        {
        System.out.println("Usage: AutoCheckin sourceFolder repositoryService repositoryFolder timeBetweenChecks(in seconds) userName password repositoryType[Subversion|Mirror|Local and Mirror]");
        System.exit(1);
        }
    // The instance is its own listener here, so messages go to standard output and exceptions are
    // printed as stack traces.
    outputListener=this;
    setFolder(
        args[0]);
    initialise(
        args[1],
        args[2],
        args[4],
        args[5],
        args[6],
        Long.parseLong(
            args[3]));
    }

/**
 * With this constructor nothing starts; setFolder and then initialise must be called before checks
 * can run.
 */
public AutoCheckin(
        org.belnofen.stone.soup.util.OutputListener outputListener)
    {
    this.outputListener=outputListener;
    }

public void setFolder(
        String folderName)
            throws FileNotFoundException
    {
    // A missing folder is created with its parents, while an existing path that is a plain file is
    // rejected.
    folder=new File(folderName);
    if (!folder.exists())
        {
        if (!folder.mkdirs()) throw new FileNotFoundException("The folder " +
            folderName +
            " could not be created.");
        }
    else
        if (!folder.isDirectory()) throw new FileNotFoundException("The file " +
            folderName +
            " is not a folder.");
    }

public void initialise(
        String repositoryService,
        String repositoryFolder,
        String userName,
        String password,
        String repositoryType,
        long checkTime)
    {
    // The catalogue sits next to the folder, not inside it, so it never shows up in the folder's
    // own scan; for example, folder /data/src gives /data/src-catalogue.xml.
    catalogueFile=new File(folder.getAbsoluteFile().getParentFile()+"/" +
        folder.getName() +
        "-catalogue.xml");
    if (catalogueFile.exists())
        catalogue=XmlLoader.load( catalogueFile.getAbsolutePath());
    else
        {
        // A new catalogue starts as an empty directory element with timestamp and files set to
        // "0", and it is written to disk at once.
        catalogue=new XmlElement(
            "directory");
        catalogue.addAttribute(
            "name",
            folder.getName());
        catalogue.addAttribute(
            "src",
            folder.getAbsolutePath().replace(
                '\\',
                '/'));
        catalogue.addAttribute(
            "timestamp",
            "0");
        catalogue.addAttribute(
            "files",
            "0");
        FileHelper.buildFile(
            catalogueFile.getAbsolutePath(),
            catalogue.toXml());
        }
    // repositoryType must match one of these strings exactly; any other value is reported and
    // leaves versionController as it was, which is null on a first call, so later checks then
    // return without doing anything.
    if (repositoryType.equals("Local and Mirror"))
        {
        versionController=new SimpleVersionController(
            outputListener,
            folder.getAbsolutePath(),
            repositoryService,
            repositoryFolder,
            userName,
            password);
        ((SimpleVersionController) versionController).setBackupService(
            true);
        }
    else
    if (repositoryType.equals("Mirror")) 
        {
        versionController=new SimpleVersionController(
            outputListener,
            folder.getAbsolutePath(),
            repositoryService,
            repositoryFolder,
            userName,
            password);
        ((SimpleVersionController) versionController).setBackupService(
            false);
        }
    else
    if (repositoryType.equals(
        "Subversion"))
        {
        versionController=new SubversionController(
            outputListener,
            folder.getAbsolutePath(),
            repositoryService,
            repositoryFolder,
            userName,
            password);
        // The SubversionController constructor has already synchronised the folder through
        // initialise and getInLine, so a fresh scan replaces the loaded baseline and the files it
        // fetched are not reported as new.
        catalogue=FilesToXml.directoryToXml(
            folder,
            true,
            true);
        }
    else
        outputListener.showException(
            new Exception(
                "Class loader not implemented for " +
                    repositoryType));
    checkForChanges();
    // A timer from an earlier initialise is stopped so that only one timer drives the checks.
    if (timer!=null) 
        timer.stop();
    // The interval is given in seconds and converted to milliseconds; for example, 60 gives 60000.
    timer=new TimeWatch(checkTime*1000L);
    timer.setLooped(true);
    timer.addActionListener(this);
    timer.start();
    outputListener.showMessage("AutoCheckin Started");
    }

public void actionPerformed(ActionEvent e)
    {
    checkForChanges();
    }

public void checkForChanges()
    {
    if (processing) return;
    // Nothing to check until a repository type has selected a controller.
    if (versionController==null) return;
    processing=true;
    // True means the controller has just resynchronised the folder from the repository. The
    // scan taken after it becomes the new baseline and nothing is pushed.
    boolean resynchronised=versionController.getInLine();
    // The scan is taken after getInLine, so any files the controller has just fetched are already
    // in it.
    XmlElement current=FilesToXml.directoryToXml(folder,true,true);
    if (resynchronised)
        {
        FileHelper.buildFile(
            catalogueFile.getAbsolutePath(),
            current.toXml());
        catalogue=current;
        processing=false;
        return;
        }
    // Differences are marked on a copy, so a failed push leaves the stored catalogue unchanged and
    // the next check finds the same entries again.
    XmlElement history=XmlCloner.getClone(
        catalogue);
    if (FilesToXml.setDifferences(
        history,
        current))
        {
        outputListener.showMessage(
            "Differences found at " + new Date().toString());
        XmlElement processElement;
        boolean done;
        String state;
        XmlTraverser traverser=new XmlTraverser(
            history);
        while (traverser.hasMoreElements())
            {
            processElement=traverser.nextElement();
            state=processElement.getAttributeValueByName("state");
            done=false;
            // No point in processing.
            if (state==null || state.equals("unchanged")) continue;
            else
            if (state.equals(
                "changed"))
                {
                outputListener.showMessage("  *  Change of record found:" +
                    processElement.getName() +
                    " " +
                    processElement.getAttributeValueByName("name"));
                done=versionController.update(
                    new File(
                        processElement.getAttributeValueByName(
                            "src")));
                }
            else
            if (state.equals(
                "new"))
                {
                outputListener.showMessage("New record found:" +
                    processElement.getName() +
                    " " +
                    processElement.getAttributeValueByName("name"));
                done=versionController.createNew(
                    new File(
                        processElement.getAttributeValueByName(
                            "src")));
                }
            else
            if (state.equals(
                "deleted"))
                {
                outputListener.showMessage("Deletion recorded:" +
                    processElement.getName() +
                    " " +
                    processElement.getAttributeValueByName("name"));
                done=versionController.delete(
                    new File(
                        processElement.getAttributeValueByName(
                            "src")));
                }
            // done stays false for a state value other than the four handled here, so an unknown
            // state also stops the run as a failure.
            if (!done)
                {
                outputListener.showMessage("FAILED at " + new Date().toString());
                processing=false;
                return;
                }
            // Each entry is marked as handled on the copy only after its controller call has
            // succeeded.
            processElement.setAttributeValue(
                "state",
                "unchanged");
            }
        // The saved baseline is the fresh scan, not the marked copy.
        FileHelper.buildFile(
            catalogueFile.getAbsolutePath(),
            current.toXml());
        catalogue=current;
        }
    processing=false;
    }

/**
 * Only the timer is stopped; the controller and catalogue are kept, and a new initialise call
 * starts checking again.
 */
public void stop()
    {
    if (timer!=null) timer.stop();
    outputListener.showMessage("AutoCheckin Stopped");
    }

public void showException(
        Exception e)
    {
    e.printStackTrace();
    }

public void showMessage(
        String message)
    {
    System.out.println(message);
    }

/**
 * Passes the whole source folder to the controller; initialise must have set a controller first.
 */
public void update()
    {
    versionController.update(folder);
    }

}
