/*
 * Keeps an ordered list of DataGeometry fields together with a bounds point, and converts the list
 * to and from grfxML markup. Parsing maps each child tag to a class through NameHelper, creates it
 * reflectively and lets it parse itself. copyFromgrfxML reuses existing geometries by position,
 * builds extra ones and trims surplus ones from the end. translate moves each geometry, then
 * stores in bounds the largest extent plus offset found on each axis. Bounds are not written to
 * markup and are not copied by getClone.
 */
package org.belnofen.stone.soup.grfxML;

import java.lang.reflect.Method;

import org.belnofen.stone.soup.mjdb.data.field.ArrayField;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataShape extends ArrayField implements IArray
{
   public static String DEFAULT_ID = "_Shape";
   /**
    * After translate, X and Y hold the largest extent plus offset per axis rather than a position;
    * setBounds swaps in another object, which later translate calls then write into.
    */
   DataPoint bounds = new DataPoint();

   public DataShape()
   {
      try
      {
         // The LockException is swallowed, so the constructor does not throw it.
         setId( DEFAULT_ID, this );
      }
      catch ( LockException e )
      {
      }
   }

   public void add( DataGeometry add, Object requester ) throws LockException
   {
      _add( add, requester );
   }

   public void buildFromgrfxML( XmlElement element )
   {
      String attribute = element.getAttributeValueByName( "id" );

      if ( attribute != null )
      {
         try
         {
            setId( attribute, this );
         }
         catch ( LockException e )
         {
         }
      }

      for ( int i = 0; i < element.getElementCount(); i++ )
      {
         XmlElement subElement = element.getElementByIndex( i );

         if ( subElement != null )
         {
            try
            {
               Class cls = Class.forName( NameHelper.toClassName( subElement.getName() ) );
               DataGeometry toAdd = (DataGeometry)cls.newInstance();
               Method method = cls.getMethod( "buildFromgrfxML", NameHelper.BUILD_SIG );
               method.invoke( toAdd, subElement );
               add( toAdd, this );
            }
            catch ( ClassNotFoundException | ClassCastException e )
            {
               GrfxMLException.warning( 1, new Object[] { subElement.getName(), "shape", subElement.getStartLineNo() + "" } );
            }
            catch ( Exception e )
            {
               // Other failures, such as a missing buildFromgrfxML, print the stack trace and skip
               // the child.
               e.printStackTrace();
            }
         }
      }
   }

   public void copyFromgrfxML( XmlElement element )
   {
      int i;
      int n = 0;

      for ( i = 0; i < element.getElementCount(); i++ )
      {
         XmlElement subElement = element.getElementByIndex( i );

         if ( subElement != null )
         {
            // n counts only non-null children, so positions line up with the existing geometries;
            // extra children are built below.
            if ( n < size() )
               get( n ).copyFromgrfxML( subElement );
            else
            {
               try
               {
                  Class cls = Class.forName( NameHelper.toClassName( subElement.getName() ) );
                  DataGeometry toAdd = (DataGeometry)cls.newInstance();
                  Method method = cls.getMethod( "buildFromgrfxML", NameHelper.BUILD_SIG );
                  method.invoke( toAdd, subElement );
                  add( toAdd, this );
               }
               catch ( ClassNotFoundException | ClassCastException e )
               {
                  GrfxMLException.warning( 1, new Object[] { subElement.getName(), "shape", subElement.getStartLineNo() + "" } );
               }
               catch ( Exception e )
               {
                  e.printStackTrace();
               }
            }
            n++;
         }
      }

      while ( n < size() )
         try
         {
            remove( size() - 1, this );
         }
         catch ( LockException e )
         {
            // A locked removal leaves size unchanged, so the loop stops here instead of spinning
            // forever.
            break;
         }
   }

   public DataGeometry get( int idx )
   {
      return (DataGeometry)_get( idx );
   }

   public DataPoint getBounds()
   {
      // Returns the live object, so caller changes show up here and the next translate overwrites
      // them.
      return bounds;
   }

   public DataShape getClone()
   {
      // A fresh shape has new default bounds; only the geometries are cloned, and any refused by
      // LockException are left out.
      DataShape toReturn = new DataShape();

      for ( int i = 0; i < size(); i++ )
         try
         {
            toReturn.add( get( i ).getClone(), this );
         }
         catch ( LockException e )
         {
         }

      return toReturn;
   }

   public DataShape getClone( String name )
   {
      DataShape toReturn = new DataShape();
      // Records the clone name link before the geometries are cloned under the same name.
      GrfxMLStoreProcessor.setCloneName( name, this, toReturn );

      for ( int i = 0; i < size(); i++ )
         try
         {
            toReturn.add( get( i ).getClone( name ), this );
         }
         catch ( LockException e )
         {
         }

      return toReturn;
   }

   public String getMemberName()
   {
      return "geometry";
   }

   public void insert( DataGeometry dp, int position, Object requester ) throws LockException
   {
      _insert( dp, position, requester );
   }

   public void register( DataLinker linker )
   {
      super.register( linker );
   }

   public void remove( int position, Object requester ) throws LockException
   {
      _remove( position, requester );
   }

   public void remove( DataGeometry remove, Object requester ) throws LockException
   {
      _remove( remove, requester );
   }

   public void replace( Field replaceThis, Field replaceWidth )
   {
      replace( replaceThis, replaceWidth, false );
   }

   public void replace( Field replaceThis, Field replaceWidth, boolean tryAgain )
   {
      for ( int i = 0; i < size(); i++ )
      {
         // Identity match. The replacement goes into the slot and the call is forwarded to
         // whatever now sits at i; a non-DataGeometry replacement throws an uncaught
         // ClassCastException.
         if ( get( i ) == replaceThis )
            try
            {
               set( (DataGeometry)replaceWidth, i, this );
            }
            catch ( LockException e )
            {
            }
         get( i ).replace( replaceThis, replaceWidth, tryAgain );
      }
   }

   public void resetChanged()
   {
      super.resetChanged();
   }

   public void set( DataGeometry set, int idx, Object requester ) throws LockException
   {
      _set( set, idx, requester );
   }

   public void setBounds( DataPoint bounds )
   {
      this.bounds = bounds;
   }

   public String togrfxML( String className )
   {
      String tmp = "<" + className;

      if ( !NameHelper.isSystemName( getId() ) )
         tmp += " id=\"" + getId() + "\"";
      tmp += ">";

      for ( int i = 0; i < size(); i++ )
         try
         {
            // Child tags come from each geometry class's DEFAULT_ID; any exception silently drops
            // that geometry from the output.
            tmp += get( i ).togrfxML( NameHelper.systemToTagName( (String)get( i ).getClass().getField( "DEFAULT_ID" ).get( get( i ) ) ) );
         }
         catch ( Exception e )
         {
         }
      return tmp += "</" + className + ">\n";
   }

   /**
    * Ignores the tag modifier and writes the same markup as togrfxML( String ).
    */
   public String togrfxML( String className, TagModifier tm )
   {
      return togrfxML( className );
   }

   public String toString()
   {
      // DEBUG selects the full markup under "Shape"; otherwise only "<Shape/>" is returned.
      if ( GrfxMLEngine.DEBUG )
         return togrfxML( DEFAULT_ID.substring( 1 ) );
      else
         return "<" + DEFAULT_ID.substring( 1 ) + "/>";
   }

   public void translate( DataTranslation trans )
   {
      // An empty shape returns at once, so its bounds keep their last values.
      if ( size() == 0 )
         return;

      // All geometries are moved first, so the bounds below are measured after the move.
      for ( int i = 0; i < size(); i++ )
         get( i ).translate( trans );

      // Starting at zero means the stored bounds are never negative.
      int maxX = 0, maxY = 0;

      for ( int i = 0; i < size(); i++ )
      {
         // A geometry whose bounds or offset cannot be read is skipped.
         try
         {
            DataPoint tmpPoint = get( i ).getBounds();
            DataPoint offset = get( i ).getOffset();
            // Extent plus offset on each axis. For example, XMin 10, XMax 50 and offset X 5 give
            // 45, and the largest such value over all geometries wins.
            int tmpX = tmpPoint.getValueXMax() - tmpPoint.getValueXMin() + offset.getValueX();
            int tmpY = tmpPoint.getValueYMax() - tmpPoint.getValueYMin() + offset.getValueY();
            if ( tmpX > maxX )
               maxX = tmpX;
            if ( tmpY > maxY )
               maxY = tmpY;
         }
         catch ( Exception e )
         {
         }
      }

      try
      {
         // If setting X is refused, Y is not set either and the old bounds stay.
         bounds.setValueX( maxX, this );
         bounds.setValueY( maxY, this );
      }
      catch ( LockException e )
      {
      }
   }
}
