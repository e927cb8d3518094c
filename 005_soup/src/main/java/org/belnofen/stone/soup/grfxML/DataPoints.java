/*
 * Keeps an ordered list of DataPoint fields on ArrayField and converts it to and from grfxML
 * markup. buildFromgrfxML reads an optional id attribute, then turns each child element into a
 * point: NameHelper maps the tag to a class, the point is created reflectively, and the point
 * parses its own element. copyFromgrfxML updates the existing list by position, builds points only
 * for surplus children and trims surplus points from the end. togrfxML writes the list back,
 * taking each child's tag from its class's DEFAULT_ID. Mutators pass a requester to the ArrayField
 * underscore methods, which may refuse with LockException.
 */
package org.belnofen.stone.soup.grfxML;

import java.lang.reflect.Method;

import org.belnofen.stone.soup.mjdb.data.field.ArrayField;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataPoints extends ArrayField implements IArray
{
   /**
    * Id given to each new list; toString drops its first character to get the tag name, so the tag
    * is "Points".
    */
   public static String DEFAULT_ID = "_Points";

   public DataPoints()
   {
      try
      {
         // The LockException is swallowed, so the constructor does not throw it; the id then stays
         // as ArrayField left it.
         setId( DEFAULT_ID, this );
      }
      catch ( LockException e )
      {
      }
   }

   public void add( DataPoint add, Object requester ) throws LockException
   {
      _add( add, requester );
   }

   public void buildFromgrfxML( XmlElement element )
   {
      String attribute = element.getAttributeValueByName( "id" );

      // Without an id attribute the id set by the constructor is kept.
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
               // A tag that maps to a class that is not a DataPoint throws ClassCastException
               // here. The generic handler below catches it, prints the stack trace and skips the
               // child.
               DataPoint toAdd = (DataPoint)cls.newInstance();
               // BUILD_SIG is the parameter list looked up for buildFromgrfxML, so the child
               // parses its own element before it is added.
               Method method = cls.getMethod( "buildFromgrfxML", NameHelper.BUILD_SIG );
               method.invoke( toAdd, subElement );
               add( toAdd, this );
            }
            catch ( ClassNotFoundException e )
            {
               // An unknown tag only raises a warning with the tag name, the context "store" and
               // its start line; the loop goes on with the next child.
               GrfxMLException.warning( 1, new Object[] { subElement.getName(), "store", subElement.getStartLineNo() + "" } );
            }
            catch ( Exception e )
            {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * n counts only non-null children, so null entries take no position. Example: with 2 points and
    * 4 child elements, points 0 and 1 are updated in place and two new points are built and
    * appended.
    */
   public void copyFromgrfxML( XmlElement element )
   {
      int i;
      int n = 0;

      for ( i = 0; i < element.getElementCount(); i++ )
      {
         XmlElement subElement = element.getElementByIndex( i );

         if ( subElement != null )
         {
            if ( n < size() )
               get( n ).copyFromgrfxML( subElement );
            else
            {
               try
               {
                  Class cls = Class.forName( NameHelper.toClassName( subElement.getName() ) );
                  DataPoint toAdd = (DataPoint)cls.newInstance();
                  Method method = cls.getMethod( "buildFromgrfxML", NameHelper.BUILD_SIG );
                  method.invoke( toAdd, subElement );
                  add( toAdd, this );
               }
               catch ( ClassNotFoundException e )
               {
                  GrfxMLException.warning( 1, new Object[] { subElement.getName(), "store", subElement.getStartLineNo() + "" } );
               }
               catch ( Exception e )
               {
                  e.printStackTrace();
               }
            }
            n++;
         }
      }

      // Removes from the tail so indices below n stay untouched. For example, 5 points and 3
      // children leave 3 points.
      while ( n < size() )
         try
         {
            remove( size() - 1, this );
         }
         catch ( LockException e )
         {
            // A locked removal leaves size unchanged, so without this break the loop would not
            // end; the surplus points then stay.
            break;
         }
   }

   public DataPoint get( int idx )
   {
      return (DataPoint)_get( idx );
   }

   /**
    * Each point is cloned with its own getClone into a list that carries DEFAULT_ID, since no id
    * is copied here; a point whose add is refused by LockException is silently left out.
    */
   public DataPoints getClone()
   {
      DataPoints toReturn = new DataPoints();

      for ( int i = 0; i < size(); i++ )
      {
         try
         {
            toReturn.add( get( i ).getClone(), this );
         }
         catch ( LockException e )
         {
         }
      }

      return toReturn;
   }

   public DataPoints getClone( String name )
   {
      DataPoints toReturn = new DataPoints();
      // The name link between source and copy is recorded before the points are cloned under the
      // same name.
      GrfxMLStoreProcessor.setCloneName( name, this, toReturn );

      for ( int i = 0; i < size(); i++ )
      {
         try
         {
            toReturn.add( get( i ).getClone( name ), this );
         }
         catch ( LockException e )
         {
         }
      }

      return toReturn;
   }

   public String getMemberName()
   {
      return "point";
   }

   public void insert( DataPoint dp, int position, Object requester ) throws LockException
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

   public void remove( DataPoint remove, Object requester ) throws LockException
   {
      _remove( remove, requester );
   }

   public void replace( Field replaceThis, Field replaceWidth )
   {
      replace( replaceThis, replaceWidth, false );
   }

   /**
    * Matching is by identity, not equals. The replacement goes into the slot, and the call is then
    * forwarded to whatever now sits at i, so references nested inside points are replaced too. A
    * replacement that is not a DataPoint throws an uncaught ClassCastException; a LockException
    * keeps the old point.
    */
   public void replace( Field replaceThis, Field replaceWidth, boolean tryAgain )
   {
      for ( int i = 0; i < size(); i++ )
      {
         if ( get( i ) == replaceThis )
            try
            {
               set( (DataPoint)replaceWidth, i, this );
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

   public void set( DataPoint set, int idx, Object requester ) throws LockException
   {
      _set( set, idx, requester );
   }

   public String togrfxML( String className )
   {
      String tmp = "<" + className;

      // The id attribute is written only when NameHelper does not report the id as a system name.
      if ( !NameHelper.isSystemName( getId() ) )
         tmp += " id=\"" + getId() + "\"";
      tmp += ">";

      for ( int i = 0; i < size(); i++ )
         try
         {
            // The child tag comes from the child class's public static DEFAULT_ID, read by
            // reflection. Each point gets a DataPoint at Integer.MAX_VALUE on both axes as its
            // first argument. Any exception, such as a class without DEFAULT_ID, drops that point
            // from the output without notice.
            tmp += get( i ).togrfxML( new DataPoint( Integer.MAX_VALUE, Integer.MAX_VALUE ), NameHelper.systemToTagName( (String)get( i ).getClass().getField( "DEFAULT_ID" ).get( get( i ) ) ) );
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
      // With DEBUG on, the full markup is returned under the tag "Points"; otherwise only the
      // empty element "<Points/>".
      if ( GrfxMLEngine.DEBUG )
         return togrfxML( DEFAULT_ID.substring( 1 ) );
      else
         return "<" + DEFAULT_ID.substring( 1 ) + "/>";
   }

}
