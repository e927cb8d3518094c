/*
 * Bundles the state of one loaded page: its url, data base, background, root and gui render pipes,
 * and its plugin and resource lists. The constructor stores the references as passed, in
 * package-private fields that only code in this package can read.
 */
package org.belnofen.stone.soup.grfxML;

import java.util.Vector;

public class GrfxMLPageHolder
{
   String
             url;

   DataBase
             BASE;

   RenderPipe
             rootPipe;

   RenderPipe
             guiPipe;
   
   RenderPipe
   		 backgroundPipe;

   Vector
             plugins;

   Vector
             resources;

   public GrfxMLPageHolder(String url,
                           DataBase base,
                           RenderPipe backgroundPipe,
                           RenderPipe rpipe,
                           RenderPipe gpipe,
                           Vector plugins,
                           Vector resources)
   {
      this.url = url;
      BASE = base;
      this.backgroundPipe = backgroundPipe;
      rootPipe = rpipe;
      guiPipe = gpipe;
      this.plugins = plugins;
      this.resources = resources;
   }
}
