/*
 * Keeps page versions as plain files under a root folder: each backup copies a page into a sibling
 * history folder under a timestamped name and appends a line to a per-page history file.
 * getVersions reads that history file back into PageVersion objects, getDifferences diffs two
 * stored versions, and revertTo backs up the current page before copying an old version over it.
 * Paths from callers and from history entries go through resolve, which keeps them inside the
 * root.
 */
package org.belnofen.stone.soup.wiki.version.control;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.file.FileDifferenceEngine;
import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.wiki.WikiTimeHelper;
import org.belnofen.stone.soup.wiki.builder.WikiBuilder;

public class SimpleVersionController implements VersionController
  {
  private String root;

  public SimpleVersionController(
    String root)
    {
    this.root = root;
    }

  /**
   * Joins path to the root and rejects the result if its normalized absolute form leaves the root;
   * for root "wiki" and path "../x", "wiki/../x" normalizes outside "wiki" and throws. Callers
   * receive the joined string as written, not the normalized one.
   */
  private String resolve(
    String path) throws IOException
    {
    Path base = Paths.get(root + "/").toAbsolutePath().normalize();
    String joined = root + "/" + path;
    if (!Paths.get(joined).toAbsolutePath().normalize().startsWith(base))
      throw new IOException("Path outside the wiki root: " + path);
    return joined;
    }

  @Override
  public String getDifferences(
    PageVersion version1,
    PageVersion version2)
    {
    try
      {
      String version1Text = FileHelper.readFile(resolve(version1.reference));
      String version2Text = FileHelper.readFile(resolve(version2.reference));
      return FileDifferenceEngine.getDifferences(version1Text, version2Text);
      }
    catch (Exception e)
      {
      // Any failure, including a path that resolve rejects, ends up here, so callers get this text
      // rather than an exception.
      return "  ERROR Reading file";
      }
    }

  @Override
  public void revertTo(
    String pageFile,
    PageVersion version, 
    String user)
    {
    String source;
    String target;
    try
      {
      source = resolve(version.reference);
      target = resolve(pageFile + "/page.wiki");
      }
    catch (IOException e)
      {
      throw new IllegalArgumentException(e.getMessage());
      }
    // The current page is saved first, so the revert appears as a history entry and the
    // overwritten text stays recoverable.
    backup(pageFile + "/page.wiki", user, "Reverted to version " + version.reference);
    FileHelper.copy(source, target);
    }

  /**
   * Copies the page into its history folder and appends an entry to its history file.
   * 
   * @param pageFile page file path relative to the root
   */
  @Override
  public boolean backup(
    String pageFile,
    String user,
    String message)
    {
    String source;
    try
      {
      source = resolve(pageFile);
      }
    catch (IOException e)
      {
      return false;
      }
    File file = new File(pageFile);
    File folder = file.getParentFile();
    String fileName = file.getName();
    String timeStamp = WikiTimeHelper.getDateTimeStamp(new Date());
    // The entry is relative to the root with a leading slash, the form getVersions later passes
    // back through resolve; backupFile is the same path with the root in front.
    String entry = "/" + folder + "/history/" + fileName + " " + timeStamp + ".backup";
    String backupFile = root + "/" + folder + "/history/" + fileName + " " + timeStamp + ".backup";
    FileHelper.copy(source, backupFile);
    // Each history line reads "entry: message by user timestamp", which getVersions splits at ":"
    // into reference and message.
    FileHelper.appendFile(root + "/" + folder + "/history/" + fileName + ".history", (entry + ": " + message + " by " + user + " " + WikiBuilder
        .getCurrentTimestamp() + "\n").getBytes());
    return true;
    }

  @Override
  public PageVersion[] getVersions(
    String pageFile)
    {
    try
      {
      File file = new File(resolve(pageFile));
      // A page folder stands for its page.wiki file, matching the folder form that revertTo takes.
      if (file.isDirectory())
        {
        file = new File(file.getAbsolutePath() + "/page.wiki");
        }
      File folder = file.getParentFile();
      String fileName = file.getName();
      String history = FileHelper.readFile(folder.getAbsolutePath() + "/history/" + fileName + ".history");
      String[] entries = StringArrayHelper.parseFields(history, '\n');
      PageVersion[] versions = new PageVersion[entries.length];
      for (int loop = 0; loop < versions.length; loop++)
        {
        KeyValuePair entry = KeyValuePair.parseKeyValuePair(entries[loop], ":");
        versions[loop] = new PageVersion();
        versions[loop].reference = entry.key;
        versions[loop].message = entry.value;
        // The version time is the backup file's modification time, not the timestamp text in the
        // history line.
        versions[loop].timeStamp = new File(resolve(entry.key)).lastModified();
        }
      return versions;
      }
    catch (Exception e)
      {
      return null;
      }
    }
  }
