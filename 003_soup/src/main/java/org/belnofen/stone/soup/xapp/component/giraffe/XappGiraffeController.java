/*
 * Connects a GrfxML engine to a Xapp panel by answering the engine's callbacks. View, component,
 * cursor and title requests go to the owning XappGiraffePanel, load and browser errors go to the
 * application's exception display, and several callbacks do nothing or return null, false or a
 * zero offset. The ready flag becomes true in setReady and is flipped by setWaiting, so isReady
 * reports whichever of the two ran last.
 */
package org.belnofen.stone.soup.xapp.component.giraffe;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;

import org.belnofen.stone.soup.grfxML.GrfxMLController;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.GrfxMLView;
import org.belnofen.stone.soup.oshelpers.OSHelper;
import org.belnofen.stone.soup.xapp.XappRootApplication;

public class XappGiraffeController implements GrfxMLController
{
   private XappGiraffePanel panel;
   private boolean ready = false;

   public XappGiraffeController( XappGiraffePanel panel )
   {
      this.panel = panel;
   }

   public boolean choose( String[] text )
   {
      return false;
   }

   public GrfxMLView getView()
   {
      return panel.getView();
   }

   public Component getComponent()
   {
      // The cast holds because the panel's view is the GrfxMLJComponent that the panel also adds
      // to its layout as a child component.
      return (Component)panel.getView();
   }

   public Point getMouseOffset()
   {
      return new Point( 0, 0 );
   }

   public String getValue( String name )
   {
      return null;
   }

   public void setReady( GrfxMLEngine engine )
   {
      this.ready = true;
   }

   public void setCursor( Cursor cursor )
   {
      panel.setCursor( cursor );
   }

   public void setTitle( String title )
   {
      // The title is stored as the panel's component name, not shown in a window frame.
      panel.setName( title );
   }

   public void showConsole( boolean state )
   {
   }

   public void showLoadError( Exception e, Object resourceName )
   {
      XappRootApplication.displayException( e );
   }

   public void showWebPage( String url )
   {
      try
      {
         OSHelper.openBrowser( url );
      }
      catch( Exception e )
      {
         XappRootApplication.displayException( e );
      }
   }

   public String userGetFile( String label, String[] masks )
   {
      return null;
   }

   public void sendCommand( String command )
   {
   }

   public void setWaiting( boolean state )
   {
      this.ready = !state;
   }

   public boolean isReady()
   {
      return ready;
   }
}
