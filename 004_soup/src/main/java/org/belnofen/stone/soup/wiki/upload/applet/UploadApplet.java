/*
 * A Swing applet whose only component is a progress bar that also serves as the drop area. Each
 * dropped path is queued on the shared Uploader against the applet's document base, which the
 * uploader treats as the target page.
 */
package org.belnofen.stone.soup.wiki.upload.applet;

import javax.swing.JApplet;
import javax.swing.JProgressBar;

public class UploadApplet extends JApplet
	{
	private AppletDropReceiver receiver = null;
	private JProgressBar progressBar = null;

	public UploadApplet()
		{
		progressBar = new JProgressBar();
		add(progressBar);

		Uploader.getUploader().setProgressBar(progressBar);

		receiver = new AppletDropReceiver(progressBar, this);
		}

	public void start()
		{
		System.out.println("Started build 0019");
		}

	public void receiveFileList(String filenames[])
		{
		for (int i = 0; i < filenames.length; i++)
			{
			System.out.println(i + " = " + filenames[i]);
			// Queuing returns at once, and the uploader's thread sends the files one after
			// another.
			Uploader.getUploader().upload(getDocumentBase(), filenames[i]);
			}
		}

	public void setAuthentication(String authentication)
		{
		Uploader.getUploader().setAuthentication(authentication);
		}
	}
