package org.belnofen.stone.soup.wiki;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies the wiki that ships with the main code (source pages and target templates) into a
 * test folder.
 */
public class WikiTestSupport
{
  public static File copyShippedWiki(File folder) throws IOException, URISyntaxException
  {
    File shipped = new File(WikiTestSupport.class.getResource("/org/belnofen/stone/soup/wiki/builder/source").toURI())
        .getParentFile();
    copy(new File(shipped, "source"), new File(folder, "source"));
    copy(new File(shipped, "target"), new File(folder, "target"));
    return folder;
  }

  public static void copy(File from, File to) throws IOException
  {
    if (from.isDirectory())
    {
      to.mkdirs();
      for (File file : from.listFiles())
        copy(file, new File(to, file.getName()));
    }
    else
    {
      Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
