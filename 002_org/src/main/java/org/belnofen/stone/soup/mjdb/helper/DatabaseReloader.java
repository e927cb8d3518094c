package org.belnofen.stone.soup.mjdb.helper;

import java.io.File;
import java.io.FileInputStream;

import org.belnofen.stone.soup.file.FileChangeListener;
import org.belnofen.stone.soup.file.FilesWatch;
import org.belnofen.stone.soup.mjdb.data.field.FieldListener;
import org.belnofen.stone.soup.mjdb.data.group.Database;
import org.belnofen.stone.soup.mjdb.data.persistence.CsvToTable;

/**
 * DatabaseReloader watches the files used by the database and reloads changed tables into it
 */
public class DatabaseReloader implements Runnable, FileChangeListener, FieldListener {
  private Database db;
  private int refreshTime; // in milliseconds
  private volatile boolean paused = false;
  private volatile boolean repause = false;

  /**
   * initiates the class
   * 
   * @param db
   *          the database this uses
   * @param refreshTime
   *          watch interval in milliseconds, also used for the pause after a change
   */
  public DatabaseReloader(Database db, int refreshTime) {
    this.db = db;
    this.refreshTime = refreshTime;
    initialize();
  }

  /**
   * reloads the table of the changed file into the database
   */
  public void fileChanged(File file) {
    // Changes seen while paused are ignored, not queued.
    if (paused)
      return;
    String existingPath = "";
    String tmpPathFile = file.getPath();
    // Backslashes become '/' so Windows paths match the stored path plus file name strings.
    tmpPathFile = tmpPathFile.replace('\\', '/');
    for (int i = 0; i < db.getNoOfRows(); i++) {
      // Column 1 of each database row holds the file name relative to db.getPath(); column 2 holds
      // the loaded table.
      existingPath = db.getPath() + db.getRow(i).getField(1).toString();
      if (existingPath.equals(tmpPathFile)) {
        // found the file if in the database
        try {
          FileInputStream iStream = new FileInputStream(file);
          // Reads with the database's separator and a title row, keeping the values as strings
          // as Database.loadData does.
          CsvToTable tmpTable;
          try {
            tmpTable = new CsvToTable(iStream, db.getSeparator());
          } finally {
            iStream.close();
          }
          db.getRow(i).setField(2, tmpTable.getTable(false), this);
          return;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * registers as listener and starts watching the database files
   */
  private void initialize() {
    db.addListener(this);
    // The database file itself is watched along with every table file.
    FilesWatch filesWatch = new FilesWatch(db.getPath() + db.getFileName(), refreshTime);
    String fileName = "";
    for (int i = 0; i < db.getNoOfRows(); i++) {
      fileName = db.getRow(i).getField(1).toString();
      filesWatch.addFile(new File(db.getPath() + fileName));
    }
    filesWatch.addListener(this);
  }

  /**
   * pauses reloading after a change, or extends a running pause
   * 
   * @param requester
   *          who made the change
   * @param item
   *          the changed item
   */
  public synchronized void receiveChange(Object requester, Object item) {
    if (!paused) {
      paused = true;
      Thread myThread = new Thread(this, "DatabaseReloader paused");
      myThread.start();
    } else {
      // Makes the running pause sleep another round.
      repause = true;
    }
  }

  /**
   * runs the thread
   */
  public void run() {
    paused = true;
    repause = true;
    while (repause) {
      repause = false;
      try {
        // Each round lasts twice the watch interval: with 500 ms one change pauses for 1000 ms,
        // and each change arriving during a round adds another 1000 ms.
        Thread.sleep(refreshTime * 2);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    paused = false;
  }

}
