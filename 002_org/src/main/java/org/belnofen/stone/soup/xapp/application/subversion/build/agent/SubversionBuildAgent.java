/*
 * Runs a desktop application that collects Subversion hook calls and turns each one into a build
 * step. The hook receiver is started at the address read from the configuration. A timer then
 * calls actionPerformed, which takes the hooks from the receiver's shared queue one by one. For
 * each hook, processHook runs svnlook to find the first changed path and takes its top-level
 * folder as the project name. It records the revision in that project's row of the "Projects"
 * spreadsheet, adding the row if needed, and then processes the row's Script field.
 */
package org.belnofen.stone.soup.xapp.application.subversion.build.agent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.process.monitor.Grabber;
import org.belnofen.stone.soup.process.monitor.GrabberWait;
import org.belnofen.stone.soup.process.monitor.exec.Executable;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.util.TimeWatch;
import org.belnofen.stone.soup.xapp.XApplication;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.spreadsheet.XappSpreadSheetAPI;
import org.belnofen.stone.soup.xml.XmlElement;

public class SubversionBuildAgent extends XApplication implements ActionListener
{
    /**
     * Folder of the definition file; the file name is appended directly, so a replacement passed
     * on the command line must end with a path separator.
     */
    private static String APP_DEFINITION_PATH = "./org/belnofen/stone/soup/xapp/application/subversion/build/agent/";

    private TimeWatch queueChecker;

    public static void main(String args[])
    {
        // Only a call with exactly one argument replaces the folder; any other count keeps the
        // default.
        if (args.length == 1)
        {
            APP_DEFINITION_PATH = args[0];
        }
        try
        {
            new SubversionBuildAgent();
        }
        catch (Exception e)
        {
            // Any failure while building the application is shown as a full stack trace in a
            // dialog.
            JOptionPane.showMessageDialog(null, ExceptionHelper.getStackTrace(e));
        }
    }

    public SubversionBuildAgent() throws Exception
    {
        this(APP_DEFINITION_PATH + "svn-build-agent.xml");
    }

    public SubversionBuildAgent(String definitionFile) throws Exception
    {
        super(definitionFile);
        initialise();

        // The hook receiver's listening address comes from the address attribute of the
        // xapp/application/hookAgent element.
        String address = XappRootApplication.getConfig().findElement("xapp/application/hookAgent").getAttributeValueByName("address");

        // Only the first call creates the receiver, so the agent listens at one address for its
        // whole life.
        SubversionHookReceiver.initialise(address);

        // The timer is created and wired to this object before it is started, so its first tick
        // already reaches actionPerformed.
        queueChecker = new TimeWatch(5000);
        queueChecker.setActionCommand("check queue");
        queueChecker.addActionListener(this);
        queueChecker.start();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Drains every queued hook in one tick; hooks that arrive during the loop are picked up in
        // the same pass.
        while (SubversionHookReceiver.hasHooksWaiting())
        {
            SubversionHook hookData = SubversionHookReceiver.getNextHook();
            try
            {
                String args[] = hookData.getArguments();
                // All arguments except the last are joined with spaces to form the repository
                // path. For example, ["/srv/svn/repo", "42"] gives the path "/srv/svn/repo" and
                // revision 42.
                String path = StringArrayHelper.arrayToString(args," ",0,args.length - 1);
                long revision = Long.parseLong(args[args.length - 1]);
                System.out.println("Hook:" + StringArrayHelper.arrayToString(args," , "));
                processHook(path,revision);
            }
            catch (RuntimeException ex)
            {
                ex.printStackTrace();
            }
        }

        // The timer is started again only after the queue is empty.
        queueChecker.start();
    }

    private void processHook(String path, long revision)
    {
        String changedPath = null;

        GrabberWait gw = new GrabberWait();
        // svnlook is started directly with the hook's revision and the repository path as its own arguments; quotes are stripped from the path
        Executable executable = new Executable(new String[]{"svnlook","changed","-r","" + revision,path.replace("\"","")});
        // The grab starts at "@Started@", which Executable sends before any output is read, and ends
        // at the end of svnlook's first line (a line is matched whole, with its line end); the grab
        // is "@Started@" followed by that line, whose first field is dropped below
        new Grabber(gw,"look","@Started@",".*\n",executable);
        executable.process();

        gw.waitForGrab(1000);
        if (gw.isGrabbed())
        {
            String looKOutput = gw.getData().toString();
            System.out.println(looKOutput);
            // The grab is split into fields, and the first one (the marker joined to svnlook's
            // status letters) is dropped. For example, "@Started@U   proj/trunk/a.txt" leaves
            // "proj/trunk/a.txt", which gives the project "proj".
            String paths[] = StringArrayHelper.parseSpacedFields(looKOutput);
            String path2 = StringArrayHelper.arrayToString(paths," ",1,paths.length);

            // Backslashes become slashes before splitting, so both separator styles give the same
            // top-level folder.
            String fpath[] = StringArrayHelper.parseFields(path2.replace('\\','/'),'/');

            String projectName = null;
            // With no path fields left, the change is filed under the project "ROOT".
            if (fpath.length == 0)
            {
                projectName = "ROOT";
            }
            else
            {
                projectName = fpath[0].trim();
            }

            System.out.println("Project:" + projectName);

            XappSpreadSheetAPI api = XappRootApplication.getAPI().getSpreadsheet("Projects");
            int opRows = api.getNumberOfRows();
            int pos = -1;

            // Rows are numbered from 1, and a cell is addressed by its column name plus the row
            // number, such as "Project3". The loop does not stop at a match, so with duplicate
            // names the last matching row is used.
            for (int i = 1; i <= opRows; i++)
            {
                String svnProject = api.getField("Project" + i);
                if (svnProject.equals(projectName))
                {
                    pos = i;
                }
            }

            // An unknown project gets a new row after the existing ones; with 4 rows, the new row
            // is 5.
            if (pos == -1)
            {
                api.addRow();
                pos = opRows + 1;
                api.setField("Project" + pos,projectName);
            }

            api.setField("Latest Revision" + pos,"" + revision);

            // The Script cell is processed last, after the project name and the new revision are
            // written to the row.
            api.processField("Script" + pos);
        }
        else
        {
            System.out.println("svnlook changed grab failed");
        }
    }

    /**
     * This application takes no action on drops, tree actions, popups or posts, so all four
     * handlers are empty.
     */
    @Override
    public void processDropAction(String id, int source, int target)
    {
    }

    @Override
    public void processTreeAction(XmlElement component, XmlElement action, boolean tree, int branchEnd, int popup)
    {
    }

    @Override
    public void processPopupAction(XmlElement action)
    {
    }

    @Override
    public void processPost(XmlElement action)
    {
    }
 }
