/*
 * Checks that a watch built on a temporary file with the value 500 calls its registered listener
 * once the file's modification time is moved forward. A local listener class sets a flag in its
 * callback and polls that flag, so the test fails unless the flag is set within about one second.
 */
package test.org.one.stone.soup.file;

import java.io.File;

import junit.framework.TestCase;

import org.belnofen.stone.soup.file.FileChangeListener;
import org.belnofen.stone.soup.file.FileWatch;

/**
 * This is the test class for the FileWatch class.<br>
 */
public class FileWatchTest extends TestCase {

    /**
     * Tests the file watch thread is triggered.
     */
    public void testTriggeredWhenFileChanges() {
        try {
            File file = File.createTempFile("file-watch", "test");
            class FileWatcher implements FileChangeListener {
                public boolean changed = false;

                public boolean waitForChange(long time) {
                    // The wait is split into 10 ms steps, so 1000 gives 100 checks of the flag; a
                    // time under 10 gives no checks and an immediate false.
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
                    this.changed = true;
                }
            }
            FileWatcher listener = new FileWatcher();
            FileWatch fileWatch = new FileWatch(file.getAbsolutePath(), 500);
            fileWatch.addListener(listener);
            // Moving the modification time one second ahead changes it without writing any content
            // to the file.
            file.setLastModified(file.lastModified() + 1000);
            boolean result = listener.waitForChange(1000);
            assertEquals(true, result);
        } catch (Exception exception) {
            // Any exception, including one from creating the temporary file, is turned into a test
            // failure that carries its text.
            fail("Exception thrown: " + exception);
        }
    }

}
