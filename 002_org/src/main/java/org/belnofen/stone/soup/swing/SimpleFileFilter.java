/*
 * Accepts files for a Swing file chooser by comparing each file's extension, as
 * FileNameHelper.getExt returns it, against a list of masks, and reports a fixed description.
 */
package org.belnofen.stone.soup.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.belnofen.stone.soup.stringhelper.FileNameHelper;

public class SimpleFileFilter extends FileFilter
{
   private String description;
   private String mask[];
   
   public SimpleFileFilter(String aMask,String desc)
   {
      this(new String[] {aMask},desc);
   }
   
   public SimpleFileFilter(String[] aMask,String desc)
   {
      mask = aMask;   
      description = desc;
   }            

   public boolean accept(File f) 
   {
      // A "*" mask anywhere in the list accepts every file and directory.
      for (int i=0;i<mask.length;i++)
      {
         if ("*".equals(mask[i]))
            return true;
      }
      // Directories pass so the chooser can still navigate into them.
      if (f.isDirectory())
      {
         return true;
      }
      for (int i=0;i<mask.length;i++)
      {
         // The comparison ignores case on both sides.
         if ((FileNameHelper.getExt(f.getName()).toLowerCase().equals(mask[i].toLowerCase())))                  
            return true;                                     
      }
      return false; 
   }
   
   public String getDescription()
   {
      return description;
   }   
}
