/*
 * Checks that a watch named by a string and built with the value 500 calls its listener when a
 * registered file, or a file inside a registered folder, gets a later modification time. Each test
 * defines its own listener class that sets a flag in its callback and polls that flag for up to a
 * given time. Any exception is turned into a failure.
 */
package test.org.one.stone.soup.file;

import java.io.File;

import junit.framework.TestCase;

import org.belnofen.stone.soup.file.FileChangeListener;
import org.belnofen.stone.soup.file.FilesWatch;

/**
 * This is the test class for the FilesWatch class.<br>
 */
public class FilesWatchTest extends TestCase {

    /**
     * Tests the files watch thread is triggered.
     */
    public void testTriggeredWhenFilesChange() {
        try {
            File file1 = File.createTempFile("file1-watch", "test");
            File file2 = File.createTempFile("file2-watch", "test");
            class FileWatcher implements FileChangeListener {
                public boolean changed = false;

                public boolean waitForChange(long time) {
                    // 1000 becomes 100 passes of a 10 ms sleep, and the flag is read before each
                    // sleep, so a change already seen returns at once.
                    long count = time / 10;
                    while (count > 0) {
                        count -= 1;
                        if (changed) {
                            return true;
                        }
                        try {
                            Thread.sleep(10);
                        } catch (Exception exception) {}
                    }
                    return false;
                }

                public void fileChanged(File changedFile) {
                    changed = true;
                }
            }
            FileWatcher listener = new FileWatcher();
            FilesWatch filesWatch = new FilesWatch("Files Watch Test", 500);
            filesWatch.addFile(file1);
            filesWatch.addFile(file2);
            filesWatch.addListener(listener);
            // Only the first of the two files is touched here, so a true result shows that a
            // change to one file among several is reported.
            file1.setLastModified(file1.lastModified() + 1000);
            boolean result = listener.waitForChange(1000);
            assertEquals(true, result);
            // The flag is cleared before the second file is touched; without this, the earlier
            // notification would make the next wait return true at once and hide whether the
            // second file is watched.
            listener.changed = false;
            file2.setLastModified(file2.lastModified() + 1000);
            result = listener.waitForChange(1000);
            assertEquals(true, result);
        } catch (Exception exception) {
            fail("Exception thrown: " + exception);
        }
    }

    /**
     * Tests the files watch thread is triggered when a folder changes.
     */
    public void testTriggeredWhenFolderChanges() {
        try {
            File file = File.createTempFile("file-watch", "test");
            // The temporary file's parent directory is watched instead of the file itself, so this
            // test expects a change to a file inside a watched folder to be reported too.
            File folder = file.getParentFile();
            class FileWatcher implements FileChangeListener {
                public boolean changed = false;

                public boolean waitForChange(long time) {
                    long count = time / 10;
                    while (count > 0) {
                        count -= 1;
                        if (changed) {
                            return true;
                        }
                        try {
                            Thread.sleep(10);
                        } catch (Exception exception) {}
                    }
                    return false;
                }

                public void fileChanged(File changedFile) {
                    changed = true;
                }
            }
            FileWatcher listener = new FileWatcher();
            FilesWatch filesWatch = new FilesWatch("Files Watch Test", 500);
            filesWatch.addFolder(folder);
            filesWatch.addListener(listener);
            // Moving the file's time one second ahead alters it without writing any data.
            file.setLastModified(file.lastModified() + 1000);
            boolean result = listener.waitForChange(1000);
            assertEquals(true, result);
        } catch (Exception exception) {
            fail("Exception thrown: " + exception);
        }
    }

}
