/*
 * Starts a wiki server, opens the default browser on it and keeps a small window whose progress
 * bar shows the space left on the volume that holds the working directory. The constructor sets up
 * in order: window, server, volume, checker thread, then browser. The checker thread in run uses
 * the volume and progress bar fields, which the constructor sets before starting it.
 */
package org.belnofen.stone.soup.xapp.application.stick;

import java.awt.Dimension;
import java.io.File;
import java.net.BindException;
import java.net.InetAddress;

import org.belnofen.stone.soup.oshelpers.OSHelper;
import org.belnofen.stone.soup.wiki.service.WikiService;
import org.belnofen.stone.soup.xapp.XApplication;
import org.belnofen.stone.soup.xapp.XappDB;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappProgressBar;
import org.belnofen.stone.soup.xml.XmlElement;

public class OpenForumStick extends XApplication implements Runnable {
	private File stickDrive = null;
	private XappProgressBar bar;
	private WikiService service;

	/**
	 * One argument names the application definition file; otherwise a path relative to the working
	 * directory is used.
	 */
	public static void main(String[] args) {
		try {
			if (args.length == 1) {
				new OpenForumStick(args[0]);
			} else {
				new OpenForumStick("../server/wiki-stick.xapp");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public OpenForumStick(String file) throws Exception {
		super(file);
		setSize(new Dimension(410, 110));
		initialise();
		bar = (XappProgressBar) XappRootApplication.getComponent("main.space");
		bar.setData("Starting...");
		String root = ".";
		String serverDefinitionFile = XappDB.findValue("xpath.application:xapp/application/wiki/serverDefinitionFile");
		String serverName = XappDB.findValue("xpath.application:xapp/application/wiki/serverName");
		String address = null;
		// Kept for the browser link when the server cannot be bound, together with the local host
		// address set just below.
		int port = 8181;
		try {
			address = InetAddress.getLocalHost().getHostAddress();
			service = new WikiService(root, serverDefinitionFile, serverName, address, port);
			// The browser goes where the server listens, which its definition decides
			address = service.getAddress();
			port = service.getPort();
		} catch (BindException e) {
			displayMessage("Server could not be started on the selected address and port \n The address could be in use or be being blocked.");
		}
		File dummy = new File("./dummy.file");
		// For the relative path "./dummy.file" the walk stops at ".", whose parent is null, so the
		// space figures are those of the volume holding the working directory.
		while (dummy.getParentFile() != null) {
			dummy = dummy.getParentFile();
		}
		stickDrive = dummy;
		// Started before the browser, as a browser that cannot be opened ends this constructor
		Thread t = new Thread(this, "Space Checker");
		t.start();
		OSHelper.openBrowser("http://" + address + ":" + port);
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

	@Override
	public void processDropAction(String fileName, int x, int y) {
	}

	@Override
	public void run() {
		while (true) {
			try {
				long totalSpace = stickDrive.getTotalSpace();
				long freeSpace = stickDrive.getUsableSpace();
				// Example: 2,000,000,000 free of 8,000,000,000 bytes gives 200,000,000,000 /
				// 8,000,000,000 = 25, so the bar shows 25 and the tip reads "2000MB left of
				// 8000MB".
				long percentage = (freeSpace * 100) / totalSpace;
				bar.setData("" + percentage);
				bar.setTitle("Space Left on Stick: " + percentage + "%");
				totalSpace = totalSpace / 1000000L;
				freeSpace = freeSpace / 1000000L;
				bar.setTip("" + freeSpace + "MB left of " + totalSpace + "MB");
				try {
					Thread.sleep(5000);
				} catch (Exception e) {
				}
			} catch (Exception e) {
				// Any failure in reading or showing the figures ends the whole program, including
				// the division by zero when the total space reads 0.
				System.exit(0);
			}
		}
	}
}
