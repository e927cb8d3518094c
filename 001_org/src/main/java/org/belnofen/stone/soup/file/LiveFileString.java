package org.belnofen.stone.soup.file;

import java.io.File;

/**
 * This holds the text of a file and reads it again whenever the file's
 * modification time has changed.<br>
 */
public class LiveFileString {

    private File file;
    private long lastModified = -1;
    private String data = "";

    /**
     * @param path the file to read
     */
    public LiveFileString(String path) {
        file = new File(path);
        forceRefresh();
    }

    /**
     * Returns the text, reading the file first if it has changed since the last read. A file that
     * cannot be read leaves the last text in place ("" at first).
     *
     * @return the text of the file
     */
    public synchronized String getData() {
        if (file.lastModified() != lastModified) {
            forceRefresh();
        }
        return data;
    }

    /**
     * Reads the file now, whether or not it has changed.
     */
    public synchronized void forceRefresh() {
        try {
            // The time is taken first, so a missing file is not tried again until it changes.
            lastModified = file.lastModified();
            data = FileHelper.readFile(file.getPath());
        } catch (Exception e) {
            System.out.println("Could not read " + file.getAbsolutePath() + ": " + e);
        }
    }
}
