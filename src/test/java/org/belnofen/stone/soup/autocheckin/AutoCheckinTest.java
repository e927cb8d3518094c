package org.belnofen.stone.soup.autocheckin;

import static org.belnofen.stone.soup.xapp.XappTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * AutoCheckin as its command line starts it (the seven-argument form), on a folder of a temporary
 * folder: Subversion mode against a file:// repository made here, and Mirror mode.
 */
public class AutoCheckinTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void subversionModeCommitsNewChangedAndDeletedFiles() throws Exception
  {
    File work = new File(temp.getRoot(), "work");
    SVNURL url = SVNRepositoryFactory.createLocalRepository(new File(temp.getRoot(), "repo"), true, false);

    // a long interval: each pass is run here, as the window's Check does
    AutoCheckin autoCheckin = new AutoCheckin(new String[] {work.getPath(), url.toString(), "", "3600", "user", "secret", "Subversion"});
    try
    {
      // file:// is served once SubversionController has set up its repository factories
      SVNRepository repository = SVNRepositoryFactory.create(url);
      assertTrue(new File(work, ".svn").isDirectory());
      File file = new File(work, "notes/a.txt");
      file.getParentFile().mkdirs();
      write(file, "one");
      autoCheckin.checkForChanges();
      assertEquals("one", read(repository, "notes/a.txt"));
      // the next pass takes the controller's own commits back into the working copy
      autoCheckin.checkForChanges();

      write(file, "two");
      autoCheckin.checkForChanges();
      assertEquals("two", read(repository, "notes/a.txt"));
      autoCheckin.checkForChanges();

      assertTrue(file.delete());
      autoCheckin.checkForChanges();
      assertEquals(SVNNodeKind.NONE, repository.checkPath("notes/a.txt", -1));
      assertEquals(SVNNodeKind.DIR, repository.checkPath("notes", -1));
    }
    finally
    {
      autoCheckin.stop();
    }
  }

  @Test
  public void subversionModeCommitsAFolderFoundAtStartAndTakesInACommitFromElsewhere() throws Exception
  {
    File work = new File(temp.getRoot(), "work");
    File file = new File(work, "sub/c.txt");
    file.getParentFile().mkdirs();
    write(file, "one");
    SVNURL url = SVNRepositoryFactory.createLocalRepository(new File(temp.getRoot(), "repo"), true, false);

    AutoCheckin autoCheckin = new AutoCheckin(new String[] {work.getPath(), url.toString(), "", "3600", "user", "secret", "Subversion"});
    try
    {
      SVNRepository repository = SVNRepositoryFactory.create(url);
      assertEquals("one", read(repository, "sub/c.txt"));
      // another working copy changes the file, adds one and commits
      File other = new File(temp.getRoot(), "other");
      SVNClientManager client = SVNClientManager.newInstance();
      client.getUpdateClient().doCheckout(url, other, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false);
      write(new File(other, "sub/c.txt"), "two");
      write(new File(other, "f.txt"), "three");
      client.getWCClient().doAdd(new File(other, "f.txt"), false, false, false, SVNDepth.EMPTY, false, false);
      client.getCommitClient().doCommit(new File[] {other}, false, "elsewhere", null, null, false, false, SVNDepth.INFINITY);
      long revision = repository.getLatestRevision();

      autoCheckin.checkForChanges();
      assertEquals("two", readFile(file));
      assertEquals("three", readFile(new File(work, "f.txt")));
      // neither this pass nor the next commits anything back
      autoCheckin.checkForChanges();
      assertEquals(revision, repository.getLatestRevision());
    }
    finally
    {
      autoCheckin.stop();
    }
  }

  @Test
  public void mirrorModeCopiesNewChangedAndDeletedFilesOnItsTimer() throws Exception
  {
    File work = new File(temp.getRoot(), "work");
    File mirror = new File(temp.getRoot(), "mirror");
    File file = new File(work, "docs/b.txt");
    file.getParentFile().mkdirs();
    write(file, "one");

    AutoCheckin autoCheckin = new AutoCheckin(new String[] {work.getPath(), new File(temp.getRoot(), "history").getPath(), mirror.getPath(), "1", "", "", "Mirror"});
    try
    {
      File copy = new File(mirror, "docs/b.txt");
      // the first pass runs at once and finds the existing file new
      assertEquals("one", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
      assertTrue(new File(temp.getRoot(), "work-catalogue.xml").exists());

      write(file, "two");
      waitFor(() -> "two".equals(readFile(copy)));
      assertTrue(file.delete());
      waitFor(() -> !copy.exists());
      assertTrue(new File(mirror, "docs").isDirectory());
      // a folder deleted with its files goes from the mirror whole
      File old = new File(work, "old/c.txt");
      old.getParentFile().mkdirs();
      write(old, "three");
      waitFor(() -> new File(mirror, "old/c.txt").exists());
      assertTrue(old.delete() && old.getParentFile().delete());
      waitFor(() -> !new File(mirror, "old").exists());
      // Mirror mode keeps no history
      assertFalse(new File(temp.getRoot(), "history").exists());
    }
    finally
    {
      autoCheckin.stop();
    }
  }

  @Test
  public void localAndMirrorModeKeepsEachVersionOfATopLevelFile() throws Exception
  {
    File work = new File(temp.getRoot(), "work");
    File history = new File(temp.getRoot(), "history");
    work.mkdirs();
    write(new File(work, "c.txt"), "one");

    AutoCheckin autoCheckin = new AutoCheckin(new String[] {work.getPath(), history.getPath(), new File(temp.getRoot(), "mirror").getPath(), "3600", "", "", "Local and Mirror"});
    try
    {
      write(new File(work, "c.txt"), "two");
      autoCheckin.checkForChanges();
      assertEquals("two", readFile(new File(temp.getRoot(), "mirror/c.txt")));
      assertEquals("one", readFile(new File(history, "c.txt.1")));
      assertEquals("two", readFile(new File(history, "c.txt.2")));
      assertTrue(readFile(new File(history, "c.txt.history")).contains("Changed"));
    }
    finally
    {
      autoCheckin.stop();
    }
  }

  @Test
  public void aFolderGivenAsAPlainRelativeNameIsWatched() throws Exception
  {
    // a name with no parent part, as typed on the command line: the folder and its catalogue sit
    // in the working directory
    String name = "autocheckin-" + System.nanoTime();
    File work = new File(name);
    File catalogue = new File(name + "-catalogue.xml");
    File mirror = new File(temp.getRoot(), "mirror");
    try
    {
      work.mkdirs();
      write(new File(work, "d.txt"), "one");
      AutoCheckin autoCheckin = new AutoCheckin(new String[] {name, new File(temp.getRoot(), "history").getPath(), mirror.getPath(), "3600", "", "", "Mirror"});
      autoCheckin.stop();
      assertEquals("one", readFile(new File(mirror, "d.txt")));
      assertTrue(catalogue.exists());
    }
    finally
    {
      new File(work, "d.txt").delete();
      work.delete();
      catalogue.delete();
    }
  }

  public static void write(File file, String text) throws Exception
  {
    // the repository and the catalogue compare times in milliseconds: keep edits apart
    Thread.sleep(20);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  public static String read(SVNRepository repository, String path) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    repository.getFile(path, -1, null, out);
    return out.toString("UTF-8");
  }

  static String readFile(File file)
  {
    try
    {
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
