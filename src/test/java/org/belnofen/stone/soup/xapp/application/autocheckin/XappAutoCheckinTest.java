package org.belnofen.stone.soup.xapp.application.autocheckin;

import static org.belnofen.stone.soup.autocheckin.AutoCheckinTest.read;
import static org.belnofen.stone.soup.autocheckin.AutoCheckinTest.write;
import static org.belnofen.stone.soup.xapp.XappTestSupport.disposeWindows;
import static org.belnofen.stone.soup.xapp.XappTestSupport.find;
import static org.belnofen.stone.soup.xapp.XappTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xml.XmlElement;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * The AutoCheckin window from its shipped definition: Start on the Mirror options mirrors a new
 * file; Subversion is chosen, its options filled in and a change reaches a file:// repository;
 * Stop ends it.
 */
public class XappAutoCheckinTest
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
  public void startFromTheFormMirrorsThenCommitsAChangeAndStopEndsIt() throws Exception
  {
    File work = new File(temp.getRoot(), "work");
    File mirror = new File(temp.getRoot(), "mirror");
    SVNURL url = SVNRepositoryFactory.createLocalRepository(new File(temp.getRoot(), "repo"), true, false);

    XappAutoCheckin application = new XappAutoCheckin();
    // the Mirror options are the first shown: one press of Start starts
    XForm options = (XForm) XappRootApplication.getComponent("optionsMirror");
    XmlElement data = options.getData();
    data.getElementByName("sourceFolder").setValue(work.getPath(), 0);
    data.getElementByName("repositoryFolder").setValue(mirror.getPath(), 0);
    data.getElementByName("time").setValue("1", 0);
    options.setData(data);
    press((Component) options, "start");
    waitFor(() -> mirror.isDirectory());
    write(new File(work, "a.txt"), "one");
    waitFor(() -> new File(mirror, "a.txt").exists());

    // choosing Subversion brings its options, with what was typed, to add the repository
    data = options.getData();
    data.getElementByName("repositoryType").setValue("Subversion", 0);
    options.setData(data);
    press((Component) options, "start");
    XForm subversion = (XForm) XappRootApplication.getComponent("optionsSubversion");
    waitFor(() -> ((Component) subversion).isShowing());
    data = subversion.getData();
    assertEquals(work.getPath(), data.getElementByName("sourceFolder").getValue());
    data.getElementByName("repositoryService").setValue(url.toString(), 0);
    data.getElementByName("userName").setValue("user", 0);
    subversion.setData(data);
    press((Component) subversion, "start");
    SVNRepository repository = SVNRepositoryFactory.create(url);
    waitFor(() -> repository.checkPath("a.txt", -1) == SVNNodeKind.FILE);
    waitFor(() -> "AutoCheckin | Running".equals(((Frame) application.getFrame()).getTitle()));
    write(new File(work, "a.txt"), "two");
    waitFor(() -> "two".equals(read(repository, "a.txt")));

    press((Component) XappRootApplication.getComponent("status"), "stop");
    waitFor(() -> "AutoCheckin | Stopped".equals(((Frame) application.getFrame()).getTitle()));
    JTextArea status = find((Component) XappRootApplication.getComponent("status"), JTextArea.class, null);
    assertTrue(status.getText(), status.getText().endsWith("AutoCheckin Stopped"));
  }

  private static void press(Component form, String name) throws Exception
  {
    JButton button = find(form, JButton.class, name);
    SwingUtilities.invokeAndWait(() -> button.doClick());
  }
}
