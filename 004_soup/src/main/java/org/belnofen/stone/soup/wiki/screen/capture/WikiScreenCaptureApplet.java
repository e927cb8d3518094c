/*
 * Lets a web page's user take a full-screen snap shot and upload it as a PNG to a wiki page. The
 * applet's button opens an always-on-top frame, and that frame's button swaps itself for a
 * progress bar. It then starts a CaptureScreen thread, which calls back into captureScreen. That
 * method hides the frame, grabs the screen, asks for a file name and uploads through the
 * WikiClient. If an anonymous upload fails, it asks for credentials and retries once. Afterwards
 * it restores the button, reports the result and opens the wiki page.
 */
package org.belnofen.stone.soup.wiki.screen.capture;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.file.ProgressListener;
import org.belnofen.stone.soup.wiki.client.WikiClient;
import org.belnofen.stone.soup.wiki.client.WikiFileWriter;

public class WikiScreenCaptureApplet extends JApplet implements ActionListener {

	/**
	 * Encodes the whole image to PNG in memory first, so that its byte count is known and can
	 * serve as the progress total while copying into the client's output stream.
	 */
	public class WikiScreenCaptureWriter implements WikiFileWriter, ProgressListener {

		private BufferedImage image;

		public WikiScreenCaptureWriter(BufferedImage image) {
			this.image = image;
		}

		@Override
		public void writeFileTo(OutputStream outStream) {
			try {
				progressBar.setIndeterminate(true);
				progressBar.setString("Preparing...");
				ByteArrayOutputStream preOutputStream = new ByteArrayOutputStream();
				ImageIO.write(image, "PNG", preOutputStream);
				ByteArrayInputStream preInputStream = new ByteArrayInputStream(preOutputStream.toByteArray());
				progressBar.setString("Uploading...");
				progressBar.setIndeterminate(false);
				FileHelper.copy(preInputStream, outStream, this, preOutputStream.size());
				outStream.flush();
				progressBar.setIndeterminate(true);
				progressBar.setString("Saveing...");
			} catch (Exception e) {
				showMessage(e.getMessage());
			}
		}

		@Override
		public void finished() {
		}

		@Override
		public void message(String message) {
			progressBar.setString(message);
		}

		@Override
		public void progress(long position, long end) {
			// The maximum is reset on every call, so the bar's range follows whatever total the
			// copy reports.
			progressBar.setMaximum((int) end);
			progressBar.setValue((int) position);
		}
	}

	private Robot robot;
	private Rectangle recordArea;
	private WikiClient client;
	private JFrame frame;
	private JButton capture;
	private JProgressBar progressBar;
	private String url;
	private String pageName;
	private String userId;
	private String password;

	public WikiScreenCaptureApplet() {
		try {
			robot = new Robot();
		} catch (Exception e) {
			JOptionPane.showConfirmDialog(this, e.getMessage());
			return;
		}
		// The capture area starts at the screen origin and spans the default toolkit's full screen
		// size.
		recordArea = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		JButton capture = new JButton("Capture Screen");
		capture.setActionCommand("capture");
		capture.addActionListener(this);
		getContentPane().add(capture);
		doLayout();
		setVisible(true);
	}

	public void showButton() {
		// The frame and its button are built only once; later calls just show the same frame
		// again.
		if (frame == null) {
			frame = new JFrame();
			capture = new JButton("Take Snap Shot");
			capture.setActionCommand("snapShot");
			capture.addActionListener(this);
			frame.getContentPane().add(capture);
			frame.pack();
			frame.setResizable(false);
		}
		frame.setVisible(true);
		frame.setAlwaysOnTop(true);
		frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}

	@Override
	public void init() {
		System.out.println("WikiScreenCapture Applet Version 1.0 build 004");
		pageName = getParameter("pageName");
		url = getParameter("url");
		if (url == null) {
			url = "http://" + getCodeBase().getHost();
		}
		if (pageName == null) {
			pageName = this.getDocumentBase().toExternalForm();
			pageName = pageName.substring(url.length());
		}
		System.out.println("Capturing to page " + pageName);
		progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		progressBar.setString("Saving...");
		progressBar.setStringPainted(true);
		// userId and password are still null at this point, so the first upload is anonymous.
		client = new WikiClient(url, userId, password);
	}

	public boolean destroy(Object o) {
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("capture")) {
			showButton();
		} else if (command.equals("snapShot")) {
			// The progress bar takes the button's place before the capture thread starts, so the
			// bar is already in the frame when writeFileTo updates it.
			frame.remove(capture);
			frame.add(progressBar);
			frame.doLayout();
			new CaptureScreen(this);
		}
	}

	public void captureScreen() {
		// The frame is hidden and the event queue is drained so the frame does not appear in the
		// screenshot.
		frame.setVisible(false);
		robot.waitForIdle();
		BufferedImage image = robot.createScreenCapture(recordArea);
		frame.setVisible(true);
		String fileName = JOptionPane.showInputDialog("File Name", "screen-shot.png");
		// When the name dialog is cancelled, the button comes back and nothing is uploaded.
		if (fileName == null) {
			frame.remove(progressBar);
			frame.add(capture);
			frame.doLayout();
			return;
		}
		boolean saved = client.uploadFile(pageName, fileName, new WikiScreenCaptureWriter(image));
		// on a failed anonymous upload, ask for credentials and retry once
		if (!saved) {
			// Credentials are asked for only while userId is null. Once one is entered, later
			// failed uploads are not retried. A cancelled password dialog leaves password null.
			if (userId == null) {
				userId = JOptionPane.showInputDialog(this, "User Id");
				if (userId != null) {
					JPasswordField passwordField = new JPasswordField();
					password = JOptionPane.showConfirmDialog(this, passwordField, "Password",
							JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION
									? new String(passwordField.getPassword()) : null;
				}
				client.setUserId(userId);
				client.setPassword(password);
				saved = client.uploadFile(pageName, fileName, new WikiScreenCaptureWriter(image));
			}
		}
		capture.setText("Take Snap Shot");
		capture.setActionCommand("snapShot");
		frame.remove(progressBar);
		frame.add(capture);
		frame.doLayout();
		if (saved) {
			showMessage("Snap Shot Saved");
		} else {
			showMessage("Saveing Snap Shot Failed");
		}
		try {
			System.out.println("Opening " + new URL(url + pageName));
			getAppletContext().showDocument(new URL(url + pageName));
		} catch (Exception e) {
			showMessage(e.getMessage());
		}
	}

	public void showMessage(String message) {
		JOptionPane.showMessageDialog(this, message);
	}

}
