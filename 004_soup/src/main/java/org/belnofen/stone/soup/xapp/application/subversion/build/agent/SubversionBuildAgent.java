/*
 * Runs a build agent that takes Subversion commit hooks from the network, works out the project
 * each commit touched, and records the revision in a "Projects" spreadsheet before processing that
 * row's script. The constructor starts the hook receiver and a 5000 ms timer. Each timer event
 * drains the receiver's shared queue through processHook, which runs svnlook changed and finds or
 * adds the project's row.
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

public class SubversionBuildAgent extends XApplication implements ActionListener {
	private static String APP_DEFINITION_PATH = "./org/belnofen/stone/soup/xapp/application/subversion/build/agent/";
	private TimeWatch queueChecker;

	/**
	 * A single argument replaces the definition directory. It is joined to the file name with no
	 * separator, so it must end with one, as the default does.
	 */
	public static void main(String[] args) {
		if (args.length == 1) {
			APP_DEFINITION_PATH = args[0];
		}
		try {
			new SubversionBuildAgent();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, ExceptionHelper.getStackTrace(e));
		}
	}

	public SubversionBuildAgent() throws Exception {
		this(APP_DEFINITION_PATH + "svn-build-agent.xml");
	}

	public SubversionBuildAgent(String definitionFileName) throws Exception {
		super(definitionFileName);
		initialise();
		// The receiver listens on the address attribute of the hookAgent element in the
		// application configuration.
		SubversionHookReceiver.initialise(XappRootApplication.getConfig().findElement("xapp/application/hookAgent").getAttributeValueByName("address"));
		queueChecker = new TimeWatch(5000);
		queueChecker.setActionCommand("check queue");
		queueChecker.addActionListener(this);
		queueChecker.startTimer();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		while (SubversionHookReceiver.hasHooksWaiting()) {
			SubversionHook hook = SubversionHookReceiver.getNextHook();
			try {
				// Arguments are the repository path words followed by the revision. For example
				// {"C:\repos\main", "42"} gives path "C:\repos\main" and revision 42.
				String[] args = hook.getArguments();
				String path = StringArrayHelper.arrayToString(args, " ", 0, args.length - 1);
				long revision = Long.parseLong(args[args.length - 1]);
				System.out.println("Hook:" + StringArrayHelper.arrayToString(args, " , "));
				processHook(path, revision);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
		// Started again only once the queue is empty, so the next 5000 ms wait counts from the end
		// of this pass.
		queueChecker.startTimer();
	}

	private void processHook(String path, long revision) {
		// The path goes inside double quotes on a cmd.exe command line, so text that could end the
		// quoting or be expanded by the shell is refused before anything runs.
		if (!isPlainCommandArgument(path)) {
			System.out.println("Invalid repository path: " + path);
			return;
		}
		String project = null;
		Executable look = new Executable(new String[] { "cmd.exe /C svnlook changed -r " + revision + " \"" + path + "\"" });
		GrabberWait waiter = new GrabberWait();
		new Grabber(waiter, "look", ".*", "\n", look);
		look.process();
		waiter.waitForGrab(1000);
		if (waiter.isGrabbed()) {
			System.out.println(waiter.getData().toString());
			String fields[] = StringArrayHelper.parseSpacedFields(waiter.getData().toString());
			// The first field is the change code that svnlook prints before each path, so "U
			// trunk/Foo/src/A.java" leaves "trunk/Foo/src/A.java".
			project = StringArrayHelper.arrayToString(fields, " ", 1, fields.length);
			project = project.replace('\\', '/');
			System.out.println("Getting Project from " + project);
			fields = StringArrayHelper.parseFields(project, '/');
			// By layout, "trunk/Foo/..." gives "Foo", "trunk/MyWorkspace/Bar/..." gives "Bar",
			// "tag/1.0/..." gives "tag/1.0" and "branch/dev/..." gives "branch/dev". Any other
			// first segment is used as it stands.
			if (fields.length == 0) {
				project = "ROOT";
			} else {
				fields[0] = fields[0].trim();
				if (fields[0].equals("trunk")) {
					if (fields[1].toLowerCase().indexOf("workspace") != -1) {
						System.out.println("Trunk Workspace Change");
						project = fields[2].trim();
					} else {
						System.out.println("Trunk Change");
						project = fields[1].trim();
					}
				} else {
					if (fields[0].equals("tag")) {
						System.out.println("Tag Change");
						project = "tag/" + fields[1].trim();
					} else {
						if (fields[0].equals("branch")) {
							System.out.println("Branch Change");
							project = "branch/" + fields[1].trim();
						} else {
							System.out.println("Root Change");
							project = fields[0].trim();
						}
					}
				}
			}
			System.out.println("Project:" + project);
			// Find Project in spreadsheet
			XappSpreadSheetAPI projectsSheet = XappRootApplication.getAPI().getSpreadsheet("Projects");
			int rows = projectsSheet.getNumberOfRows();
			int projectRow = -1;
			// Row 0 is skipped. Cells are named as column plus row number, such as "Project3", and
			// with no break the last matching row wins.
			for (int row = 1; row < rows; row ++) {
				String projectName = projectsSheet.getField("Project" + row);
				if (projectName.equals(project)) {
					projectRow = row;
				}
			}
			if (projectRow == -1) {
				// new project
				projectsSheet.addRow();
				projectRow = rows + 1;
				projectsSheet.setField("Project" + projectRow, project);
				
			}
			// Every grabbed commit updates the revision and then processes the Script cell,
			// whether the project row is new or known.
			projectsSheet.setField("Latest Revision" + projectRow, "" + revision);
			projectsSheet.processField("Script" + projectRow);
		} else {
			System.out.println("svnlook changed grab failed");
		}
	}

	/**
	 * True only for non-null text with no double quote, percent sign, exclamation mark, control
	 * character or DEL; an empty string passes.
	 */
	private static boolean isPlainCommandArgument(String value) {
		if (value == null) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '%' || c == '!' || c < 0x20 || c == 0x7f) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void processDropAction(String file, int posX, int posY) {
	}

	@Override
	public void processTreeAction(XmlElement dataRoot, XmlElement dataSource, boolean rightButton, int posX, int posY) {
	}

	@Override
	public void processPopupAction(XmlElement data) {
	}

	@Override
	public void processPost(XmlElement data) {
	}
}
