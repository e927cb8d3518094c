package org.belnofen.stone.soup.file;

import java.io.File;

/**
 * This watches one file on its own thread and tells its listeners when the
 * file's modification time changes.<br>
 */
public class FileWatch extends FilesWatch {

    /**
     * Starts watching the file.
     *
     * @param path the path of the file
     * @param interval the time between checks in milliseconds
     */
    public FileWatch(String path, int interval) {
        super(path, interval);
        addFile(new File(path));
    }
}
