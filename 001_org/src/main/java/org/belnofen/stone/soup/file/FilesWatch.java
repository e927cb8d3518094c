package org.belnofen.stone.soup.file;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This watches a set of files and folders on its own thread and tells its
 * listeners about each file whose modification time changes. A watched folder
 * stands for the files directly inside it.<br>
 */
public class FilesWatch implements Runnable {

    private int interval;
    private Vector<File> files = new Vector<File>();
    private Vector<File> folders = new Vector<File>();
    private Vector<FileChangeListener> listeners = new Vector<FileChangeListener>();
    private Map<File, Long> times = new HashMap<File, Long>();

    /**
     * Starts watching.
     *
     * @param name the name of the watch thread
     * @param interval the time between checks in milliseconds
     */
    public FilesWatch(String name, int interval) {
        this.interval = interval;
        Thread thread = new Thread(this, name);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void addFile(File file) {
        files.addElement(file);
        times.put(file, new Long(file.lastModified()));
    }

    public synchronized void addFolder(File folder) {
        folders.addElement(folder);
        File[] list = folder.listFiles();
        if (list != null) {
            for (int loop = 0; loop < list.length; loop++) {
                times.put(list[loop], new Long(list[loop].lastModified()));
            }
        }
    }

    public synchronized void addListener(FileChangeListener listener) {
        listeners.addElement(listener);
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
            check();
        }
    }

    private void check() {
        Vector<File> toCheck = new Vector<File>();
        synchronized (this) {
            toCheck.addAll(files);
            for (File folder : folders) {
                File[] list = folder.listFiles();
                if (list != null) {
                    for (int loop = 0; loop < list.length; loop++) {
                        toCheck.addElement(list[loop]);
                    }
                }
            }
        }
        for (File file : toCheck) {
            long time = file.lastModified();
            Long last;
            synchronized (this) {
                last = times.put(file, new Long(time));
            }
            if (last == null || last.longValue() != time) {
                fireChanged(file);
            }
        }
    }

    private void fireChanged(File file) {
        Vector<FileChangeListener> copy;
        synchronized (this) {
            copy = new Vector<FileChangeListener>(listeners);
        }
        for (FileChangeListener listener : copy) {
            listener.fileChanged(file);
        }
    }
}
