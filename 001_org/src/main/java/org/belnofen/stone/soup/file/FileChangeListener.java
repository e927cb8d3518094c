package org.belnofen.stone.soup.file;

import java.io.File;

/**
 * This is told when a watched file changes.<br>
 */
public interface FileChangeListener {

    /**
     * Called when the file has changed.
     *
     * @param file the changed file
     */
    public void fileChanged(File file);
}
