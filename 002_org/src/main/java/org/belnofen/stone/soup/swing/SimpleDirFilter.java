package org.belnofen.stone.soup.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter that shows directories only.
 */
public class SimpleDirFilter extends FileFilter
{
   public boolean accept(File f)
   {
      return f.isDirectory();
   }

   public String getDescription()
   {
      return "Directories";
   }
}
