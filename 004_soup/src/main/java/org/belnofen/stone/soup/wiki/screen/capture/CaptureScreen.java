/*
 * Runs the applet's screen capture on its own named thread, started at once by the constructor, so
 * that the capture, dialogs and upload happen off the calling thread.
 */
package org.belnofen.stone.soup.wiki.screen.capture;

public class CaptureScreen implements Runnable {

	private WikiScreenCaptureApplet applet;

	public CaptureScreen(WikiScreenCaptureApplet applet) {
		this.applet = applet;
		new Thread(this, "Capture Screen").start();
		System.out.println("thread started");
	}

	@Override
	public void run() {
		System.out.println("in thread");
		applet.captureScreen();
		System.out.println("thread complete");
	}

}
