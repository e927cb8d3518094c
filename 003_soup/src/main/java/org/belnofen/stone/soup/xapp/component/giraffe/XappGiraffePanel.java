/*
 * Hosts a GrfxML engine and its drawing component inside a Xapp container, saves and restores the
 * values of the engine's fields as XML, and can capture its own painted image. The constructor
 * connects a XappGiraffeController, the engine and a GrfxMLJComponent to each other, loads the
 * page named by the XML file attribute and registers the panel in the component store. getData and
 * setData use the same child naming, fieldId.attributeAlias, so the output of one can be fed to
 * the other. getSnapshot sets a flag that the next paint sees, and paint then draws through
 * prePaint and postPaint into an offscreen image that getSnapshot returns.
 */
package org.belnofen.stone.soup.xapp.component.giraffe;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

import org.belnofen.stone.soup.grfx.ScreenCapture;
import org.belnofen.stone.soup.grfxML.DataStore;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.GrfxMLView;
import org.belnofen.stone.soup.grfxML.IPrimative;
import org.belnofen.stone.soup.grfxML.TagModifier;
import org.belnofen.stone.soup.grfxML.ui.GrfxMLJComponent;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.xapp.XappPersister;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappGiraffePanel extends JPanel implements XappContainer, XappPersister, ScreenCapture
{
   private XappGiraffeController controller;
   private GrfxMLEngine engine;
   private GrfxMLJComponent giraffeView;
   private String alias;

   /**
    * Leaves the controller, engine and view unset, so getData, setData, refresh and finalize all
    * need the other constructor.
    */
   public XappGiraffePanel( String crap )
   {
   }

   public XappGiraffePanel( XappContainer container, XmlElement xData )
   {
      // The controller must exist first because the engine takes it, and the view needs the
      // engine, which then gets the view through setView before the page is loaded.
      this.controller = new XappGiraffeController( this );
      engine = new GrfxMLEngine( controller, "Giraffe", null, null );
      giraffeView = new GrfxMLJComponent( engine, null, (Container)XappRootApplication.getRoot().getFrame(), 100, 100 );
      engine.setView( giraffeView );
      engine.getAPI().load( xData.getAttributeValueByName( "file" ) );
      setLayout( new BorderLayout() );
      add( giraffeView, BorderLayout.CENTER );
      // The panel takes the container's name and is registered in the component store under that
      // same name.
      setName( container.getName() );
      XappRootApplication.getComponentStore().addContainer( container.getName(), this );
   }

   public GrfxMLView getView()
   {
      return giraffeView;
   }

   /**
    * Stops the engine's processing when the panel is garbage collected.
    */
   public void finalize()
      throws Throwable
   {
      engine.stopProcessing();
      super.finalize();
   }

   public void setAlias( String alias )
   {
      this.alias = alias;
   }

   public String getAlias()
   {
      return alias;
   }

   /**
    * These container, listener and receiver methods are no-ops here; the GrfxML view, added in the
    * constructor, is the panel's only child.
    */
   public void addElement( Component element )
   {
   }

   public void actionPerformed( ActionEvent e )
   {
   }

   public void stateChanged( ChangeEvent e )
   {
   }

   public void addReceiver( XappReceiver receiver )
   {
   }

   public void removeReceiver( XappReceiver receiver )
   {
   }

   public void receiveXappData( XmlElement data )
   {
   }

   /**
    * Builds one child per attribute of each IPrimative field in the engine's store, named by the
    * field id and the attribute alias. For example, a field "dial" with alias "angle" gives a
    * child "dial.angle". That child holds the value read through the attribute's real name. Fields
    * that are not IPrimative are skipped.
    */
   public XmlElement getData()
   {
      XmlElement xData = new XmlElement( "xappComponent" );
      xData.addAttribute( "class", this.getClass().getName() );
      xData.addAttribute( "file", engine.currentPage );
      DataStore store = engine.getAPI().getStore();
      for( int loop=0; loop < store.size(); loop++ )
      {
         Field field = store.get( loop );
         if( field instanceof IPrimative )
         {
            IPrimative item = (IPrimative)field;
            TagModifier modifier = item.getModifier();
            String name = item.getId();
            for( int loopA=0; loopA < modifier.getAttributeCount(); loopA++ )
            {
               String attributeName = modifier.getAttributeAlias( loopA );
               String value = item.getValue( modifier.getAttributeName( loopA ) );
               XmlElement xItem = xData.addChild( name+"."+attributeName );
               xItem.addValue( value );
            }
         }
      }
      return xData;
   }

   /**
    * Reverses getData by splitting each child name at its last dot, so "dial.angle" gives field
    * "dial" and alias "angle". The alias is mapped back to the real attribute name before the
    * value is set. A name with no dot makes substring(0, -1) throw outside the try, which ends the
    * whole call.
    */
   public void setData( XmlElement data )
   {
      // The wait budget is shared by all children: 300 polls of 100 ms, about 30 seconds in total
      // for the whole call.
      int count = 0;
      for( int loop=0; loop < data.getElementCount(); loop++ )
      {
         XmlElement xItem = data.getElementByIndex( loop );
         String name = xItem.getName();
         String attributeName = name.substring( name.lastIndexOf( '.' ) + 1 );
         name = name.substring( 0, name.lastIndexOf( '.' ) );
         String value = xItem.getValue();
         try
         {
            // Polls until the engine knows the field, because fields can appear only after the
            // page load has progressed.
            while( engine.getAPI().getField( name ) == null && count < 300 )
            {
               try
               {
                  Thread.sleep( 100 );
               }
               catch( Exception e ) {}
               count++;
            }
            if( count >= 300 )
            {
               // Once the budget is used up, count is reset to 299. Each later missing field then
               // gets exactly one more 100 ms poll before it too fails, while fields that already
               // exist are still set.
               count = 299;
               throw new Exception( "Set Giraffe data for "+name+" ran out of time." );
            }
            IPrimative item = (IPrimative)engine.getAPI().getField( name );
            TagModifier modifier = item.getModifier();
            attributeName = modifier.getAttributeName( attributeName );
            item.setValue( attributeName, value, engine );
         }
         catch( Exception e )
         {
            // A failure on one child is displayed and the loop goes on with the next child.
            XappRootApplication.displayException( e );
         }
      }
   }

   public void addActionListener( ActionListener actionListener )
   {
   }

   public void setTip( String toolTip )
   {
      setToolTipText( toolTip );
   }

   public void add( String name, XappComponent component )
   {
   }

   public void add( XappComponent component )
   {
   }

   /**
    * Lays out the panel again and then repaints the GrfxML view.
    */
   public void refresh()
   {
      this.doLayout();
      giraffeView.repaint();
   }

   /**
    * With no snapshot pending this paints normally. Otherwise the children are painted into the
    * offscreen image, and that image is then copied onto the real graphics. The image's graphics
    * object was created in prePaint, so it is disposed here.
    */
   public void paint( Graphics grfx )
   {
      if( !waitingForSnapshot )
      {
         super.paint( grfx );
         return;
      }
      Graphics original = grfx;
      grfx = prePaint( grfx, getWidth(), getHeight() );
      super.paint( grfx );
      postPaint( this );
      if( grfx != original )
      {
         grfx.dispose();
      }
   }

   /**
    * Volatile because getSnapshot polls this flag on one thread while paint clears it on the
    * painting thread.
    */
   private volatile boolean waitingForSnapshot = false;
   private Graphics heldGraphics;
   private BufferedImage renderedImage;

   /**
    * Keeps the real graphics for postPaint and returns the offscreen image's graphics, sized to
    * width by height, so that painting lands in the image.
    */
   public Graphics prePaint( Graphics grfx, int width, int height )
   {
      if( waitingForSnapshot )
      {
         heldGraphics = grfx;
         // The image is made again whenever the size changes.
         if( renderedImage == null || renderedImage.getWidth() != width || renderedImage.getHeight() != height )
         {
            renderedImage = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
         }
         grfx = renderedImage.getGraphics();
      }
      return grfx;
   }

   /**
    * Copies the image onto the held graphics and then clears the flag, which lets the waiting
    * getSnapshot return the image.
    */
   public void postPaint( ImageObserver observer )
   {
      if( waitingForSnapshot && renderedImage != null )
      {
         heldGraphics.drawImage( renderedImage, 0, 0, observer );
         waitingForSnapshot = false;
      }
   }

   /**
    * Flags a snapshot and polls in 100 ms steps, up to 100 steps (about 10 seconds), for paint to
    * take it. It does not request a repaint itself. It returns null if no paint takes the snapshot
    * in that time.
    */
   public Image getSnapshot()
   {
      // If called on the thread that paints, this loop blocks that paint, so the call can only
      // time out and return null.
      waitingForSnapshot = true;
      int count = 0;
      while( waitingForSnapshot && count < 100 )
      {
         try
         {
            Thread.sleep( 100 );
         }
         catch( Exception e ) {}
         count++;
      }
      if( waitingForSnapshot )
      {
         // Clearing the flag on timeout keeps a later paint from taking a snapshot that nobody is
         // waiting for.
         waitingForSnapshot = false;
         return null;
      }
      return renderedImage;
   }
}
