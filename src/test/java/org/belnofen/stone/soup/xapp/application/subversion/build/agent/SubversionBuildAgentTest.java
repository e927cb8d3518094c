package org.belnofen.stone.soup.xapp.application.subversion.build.agent;

import static org.belnofen.stone.soup.xapp.XappTestSupport.definition;
import static org.belnofen.stone.soup.xapp.XappTestSupport.disposeWindows;
import static org.belnofen.stone.soup.xapp.XappTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.spreadsheet.XappSpreadSheetAPI;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;

/**
 * A post-commit hook sent by SubversionHook to the build agent started from its shipped
 * definition (on the agent's fixed port 7275, at 127.0.0.1): the Projects row of the changed
 * project takes the revision and its Script runs; a project not in the sheet gets a new row.
 * Needs svnlook on the PATH.
 */
public class SubversionBuildAgentTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private String userDir = System.getProperty("user.dir");

  @After
  public void cleanUp() throws Exception
  {
    disposeWindows();
    System.setProperty("user.dir", userDir);
  }

  @Test
  public void aHookUpdatesTheProjectsRowAndRunsItsScript() throws Exception
  {
    File repositoryFolder = new File(temp.getRoot(), "repository");
    FSRepositoryFactory.setup();
    SVNURL url = SVNRepositoryFactory.createLocalRepository(repositoryFolder, true, false);
    SVNRepository repository = SVNRepositoryFactory.create(url);
    addFile(repository, "example");

    // a definition file, as the agent runs svnlook in the folder of its definition
    new SubversionBuildAgent(definition("org/belnofen/stone/soup/xapp/application/subversion/build/agent/svn-build-agent.xml").getPath());
    XappSpreadSheetAPI projects = XappRootApplication.getAPI().getSpreadsheet("Projects");

    // the agent's server opens its port on its own thread: the first hook may come before it listens
    waitFor(() -> hook(repositoryFolder, 1).contains("OK"));
    waitFor(() -> "Built revision 1".equals(projects.getField("Script1")));
    assertEquals("1", projects.getField("Latest Revision1"));
    assertEquals(1, projects.getNumberOfRows());

    // two quick commits to two projects: each hook is looked up at its own revision
    addFile(repository, "other");
    addFile(repository, "third");
    assertTrue(hook(repositoryFolder, 2).contains("OK"));
    assertTrue(hook(repositoryFolder, 3).contains("OK"));
    // a new row gives the sheet a new model, and so a new API
    waitFor(() -> "3".equals(XappRootApplication.getAPI().getSpreadsheet("Projects").getField("Latest Revision3")));
    XappSpreadSheetAPI sheet = XappRootApplication.getAPI().getSpreadsheet("Projects");
    assertEquals("other", sheet.getField("Project2"));
    assertEquals("2", sheet.getField("Latest Revision2"));
    assertEquals("third", sheet.getField("Project3"));
    assertEquals("1", sheet.getField("Latest Revision1"));
    assertEquals(3, sheet.getNumberOfRows());
  }

  @Test
  public void aHookWithoutARevisionNumberLeavesTheLaterHooksToBeDone() throws Exception
  {
    File repositoryFolder = new File(temp.getRoot(), "repository");
    FSRepositoryFactory.setup();
    SVNRepository repository = SVNRepositoryFactory.create(SVNRepositoryFactory.createLocalRepository(repositoryFolder, true, false));
    addFile(repository, "example");
    new SubversionBuildAgent(definition("org/belnofen/stone/soup/xapp/application/subversion/build/agent/svn-build-agent.xml").getPath());
    waitFor(() -> hook(repositoryFolder, 1).contains("OK"));
    waitFor(() -> "1".equals(XappRootApplication.getAPI().getSpreadsheet("Projects").getField("Latest Revision1")));

    // one bad hook for each agent started in this JVM, whose checks of the queue all go on
    for (int i = 0; i < 3; i++)
      SubversionHook.main(new String[] {"127.0.0.1", "7275", repositoryFolder.getAbsolutePath(), "HEAD"});
    addFile(repository, "other");
    assertTrue(hook(repositoryFolder, 2).contains("OK"));
    waitFor(() -> "2".equals(XappRootApplication.getAPI().getSpreadsheet("Projects").getField("Latest Revision2")));
  }

  /**
   * Runs the hook client as a post-commit hook would, and gives the lines printed meanwhile (the agent's
   * server may print its start among them).
   */
  private static java.util.List<String> hook(File repositoryFolder, long revision) throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try
    {
      SubversionHook.main(new String[] {"127.0.0.1", "7275", repositoryFolder.getAbsolutePath(), "" + revision});
    }
    finally
    {
      System.setOut(out);
    }
    return java.util.Arrays.asList(printed.toString().trim().split("\n"));
  }

  private static void addFile(SVNRepository repository, String project) throws Exception
  {
    ISVNEditor editor = repository.getCommitEditor("add " + project, null);
    editor.openRoot(-1);
    editor.addDir(project, null, -1);
    editor.addFile(project + "/build.txt", null, -1);
    editor.applyTextDelta(project + "/build.txt", null);
    String checksum = new SVNDeltaGenerator().sendDelta(project + "/build.txt", new ByteArrayInputStream(new byte[] {'x'}), editor, true);
    editor.closeFile(project + "/build.txt", checksum);
    editor.closeDir();
    editor.closeDir();
    editor.closeEdit();
  }
}
