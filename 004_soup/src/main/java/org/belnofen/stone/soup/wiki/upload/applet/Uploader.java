/*
 * Uploads local files to wiki pages one at a time on a background daemon thread and reports
 * progress through a shared Swing progress bar. One shared instance holds a queue of page-and-file
 * pairs. The thread starts on the first upload, and upload then appends under the queue's lock and
 * wakes it. run sends the head entry, removes it whether it succeeded or failed, and waits when
 * the queue is empty. Each file is streamed over a socket from WikiURLConnection with the
 * authentication last set.
 */
package org.belnofen.stone.soup.wiki.upload.applet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class Uploader implements Runnable
{
   private class Upload
   {
      public URL url;

      public String fileName;

      public Upload(URL url, String fileName)
      {
         this.url = url;
         this.fileName = fileName;
      }
   }

   private Vector uploadQueue = null;

   private boolean running = false;

   private Thread thread;

   private String authentication;

   private JProgressBar progressBar;

   public String progressMessage;

   public int progressPercentage;

   /**
    * Created when the class loads, so getUploader hands every caller this one instance and the bar
    * and authentication set by the applet apply to all uploads.
    */
   private static Uploader uploader = new Uploader();

   public final static Uploader getUploader()
   {
      if (uploader == null) uploader = new Uploader();
      return uploader;
   }

   private Uploader()
   {
      System.out.println("New Uploader created " + this);
      progressMessage = "Drop Attachments Here";
      progressPercentage = 100;
      uploadQueue = new Vector();
   }

   private void startQueueThread()
   {
      thread = new Thread(this, "Uploader");
      thread.setDaemon(true);
      // Set before the thread starts, so a second file of the same drop starts no second thread.
      running = true;
      thread.start();
      System.out.println("New queue thread started " + thread);
   }

   public void upload(URL url, String fileName)
   {
      Upload upload = new Upload(url, fileName);
      // The queue thread is started on the first upload.
      if (!running) startQueueThread();
      synchronized (uploadQueue)
      {
         uploadQueue.addElement(upload);
         // Wakes the queue thread if it is blocked in the wait inside run.
         uploadQueue.notify();
      }
   }

   public void run()
   {
      running = true;
      try
      {
         while (true)
         {
            if (uploadQueue.size() > 0)
            {
               Upload upload = null;

               try
               {
                  upload = (Upload) uploadQueue.elementAt(0);
                  doUpload(upload);
                  uploadQueue.remove(upload);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
                  // A failed entry is dropped rather than retried, so one bad file does not block
                  // the rest of the queue.
                  uploadQueue.remove(upload);
                  JOptionPane.showMessageDialog(progressBar, "Failed to upload " + upload.fileName + " to page " + upload.url + "\n" + e);
               }
            }
            else
            {
               setProgress(100);
               setProgress("Drop Attachments Here");
               // Waits for the next upload instead of spinning on the empty queue.
               synchronized (uploadQueue)
               {
                  // The emptiness test is repeated under the lock, so an entry added after the
                  // unlocked size check is not followed by a wait that would miss its notify.
                  if (uploadQueue.isEmpty()) uploadQueue.wait();
               }
            }
         }
      }
      catch (InterruptedException e)
      {
      }
      finally
      {
         // Clearing the flag when the thread ends lets the next upload call start a new thread.
         running = false;
      }
   }

   private void doUpload(Upload upload) throws Exception
   {
      File file = new File(upload.fileName);
      String fileName = new File(upload.fileName).getName();

      setProgress("Uploading " + fileName);

      // Find the page name in the URL
      URL root = upload.url;
      String pageName = root.toExternalForm();
      pageName = pageName.substring(pageName.indexOf("://") + "://".length());
      pageName = pageName.substring(pageName.indexOf("/"));

      Socket connection = null;
      InputStream iStream = null;
      try
      {
         WikiURLConnection wiki = new WikiURLConnection(upload.url, authentication);
         // The page path, the bare file name and the byte length open the connection, and its
         // socket then receives the raw file bytes.
         connection = wiki.openPutConnection(pageName, fileName, file.length());

         OutputStream oStream = connection.getOutputStream();

         iStream = new FileInputStream(file);
         int total = (int) file.length();
         setProgress(0);
         byte[] chunk = new byte[5000];
         int size = iStream.read(chunk);
         int count = 0;
         while (size != -1)
         {
            oStream.write(chunk, 0, size);
            count += size;
            size = iStream.read(chunk);
            // This is the percent of bytes sent so far: 2,500 of 10,000 bytes gives 250,000 /
            // 10,000 = 25. The long product keeps the multiply from overflowing an int once count
            // passes about 21 million bytes. An empty file never enters the loop, so a zero total
            // is never divided into.
            setProgress((int) (((long) count * 100) / total));
         }
         iStream.close();
         oStream.flush();
         connection.close();
      }
      catch (Exception e)
      {
         throw e;
      }
      finally
      {
         try
         {
            if (iStream != null) iStream.close();
            connection.close();
         }
         catch (Exception e)
         {
         }
      }
   }

   /**
    * Fixes the range at 0 to 100 to match the percentages, and shows the message stored so far,
    * which is the idle prompt before any upload.
    */
   public void setProgressBar(JProgressBar progressBar)
   {
      this.progressBar = progressBar;
      progressBar.setStringPainted(true);
      progressBar.setString(progressMessage);
      progressBar.setMinimum(0);
      progressBar.setMaximum(100);
   }

   /**
    * The message is stored even with no bar attached, so a bar attached later starts by showing
    * it.
    */
   private void setProgress(String message)
   {
      progressMessage = message;
      if (progressBar != null) progressBar.setString(message);
   }

   private void setProgress(int percentage)
   {
      progressPercentage = percentage;
      if (progressBar != null) progressBar.setValue(percentage);
   }

   public void setAuthentication(String authentication)
   {
      this.authentication = authentication;
   }
}
