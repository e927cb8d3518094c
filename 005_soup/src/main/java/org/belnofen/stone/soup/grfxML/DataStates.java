/*
 * Keeps an ordered list of DataState fields on ArrayField and converts it to and from grfxML
 * markup. buildFromgrfxML reads an optional id attribute and builds one state per child element:
 * NameHelper maps the tag to a class, the state is created reflectively, and it parses its own
 * element. copyFromgrfxML reuses existing states by position, builds states for surplus children
 * and removes surplus states from the end. Each state is cloned with its own getClone, and the
 * cloned-element lists come straight from ArrayField.
 */
package org.belnofen.stone.soup.grfxML;

import java.lang.reflect.Method;
import java.util.Vector;

import org.belnofen.stone.soup.mjdb.data.field.ArrayField;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataStates extends ArrayField implements IArray
{
   /**
    * Id given to each new list; toString drops its first character, so the tag is "States".
    */
   public static String DEFAULT_ID = "_States";

   public DataStates()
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

   public void add( DataState add, Object requester ) throws LockException
   {
      _add( add, requester );
   }

   public void buildFromgrfxML( XmlElement element )
   {
      String attribute = element.getAttributeValueByName( "id" );

      // Without an id attribute the constructor's id is kept.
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
               // A tag naming a class that is not a DataState throws ClassCastException, which
               // reaches the generic handler below.
               DataState toAdd = (DataState)cls.newInstance();
               Method method = cls.getMethod( "buildFromgrfxML", NameHelper.BUILD_SIG );
               method.invoke( toAdd, subElement );
               add( toAdd, this );
            }
            catch ( ClassNotFoundException e )
            {
               // An unknown tag gives a warning with its name, the context "store" and its start
               // line, and the loop goes on.
               GrfxMLException.warning( 1, new Object[] { subElement.getName(), "store", subElement.getStartLineNo() + "" } );
            }
            catch ( Exception e )
            {
               // Any other failure prints the stack trace and skips the child.
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * States are matched to non-null children by position. Example: with 3 states and 1 child,
    * state 0 is updated in place, then states 2 and 1 are removed in that order.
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
                  DataState toAdd = (DataState)cls.newInstance();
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

      while ( n < size() )
         try
         {
            remove( size() - 1, this );
         }
         catch ( LockException e )
         {
            // A locked removal does not shrink the list, so the loop must stop here.
            break;
         }
   }

   public DataState get( int idx )
   {
      return (DataState)_get( idx );
   }

   public DataStates getClone()
   {
      // States refused by LockException are left out of the copy, which carries the default id.
      DataStates toReturn = new DataStates();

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

   public DataStates getClone( String name )
   {
      DataStates toReturn = new DataStates();
      // Records the clone name link before the states are cloned under the same name.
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

   public Vector getClonedElements()
   {
      // Returns ArrayField's result unchanged.
      return super.getClonedElements();
   }

   public Vector getClonedElements( String name )
   {
      return super.getClonedElements( name );
   }

   public String getMemberName()
   {
      return "state";
   }

   public String getValue( String value )
   {
      // Returns null for any key.
      return null;
   }

   public void insert( DataState dp, int position, Object requester ) throws LockException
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

   public void remove( DataState remove, Object requester ) throws LockException
   {
      _remove( remove, requester );
   }

   public void replace( Field replaceThis, Field replaceWidth )
   {
      replace( replaceThis, replaceWidth, false );
   }

   public void replace( Field replaceThis, Field replaceWidth, boolean deep )
   {
      for ( int i = 0; i < size(); i++ )
      {
         // Identity match. The replacement goes into the slot and the call is forwarded to
         // whatever now sits at i; a non-DataState replacement throws an uncaught
         // ClassCastException, and a LockException keeps the old state.
         if ( get( i ) == replaceThis )
            try
            {
               set( (DataState)replaceWidth, i, this );
            }
            catch ( LockException e )
            {
            }
         get( i ).replace( replaceThis, replaceWidth, deep );
      }
   }

   public void resetChanged()
   {
      super.resetChanged();
   }

   public void set( DataState set, int idx, Object requester ) throws LockException
   {
      _set( set, idx, requester );
   }

   public String togrfxML( String className )
   {
      String tmp = "<" + className;

      if ( !NameHelper.isSystemName( getId() ) )
         tmp += " id=\"" + getId() + "\"";
      tmp += ">";

      for ( int i = 0; i < size(); i++ )
      {
         try
         {
            // Child tags come from each state class's DEFAULT_ID; any exception silently drops
            // that state from the output.
            tmp += get( i ).togrfxML( NameHelper.systemToTagName( (String)get( i ).getClass().getField( "DEFAULT_ID" ).get( get( i ) ) ) );
         }
         catch ( Exception e )
         {
         }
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

   @Override
   public String toString()
   {
      // DEBUG selects the full markup under "States"; otherwise only "<States/>" is returned.
      if ( GrfxMLEngine.DEBUG )
         return togrfxML( DEFAULT_ID.substring( 1 ) );
      else
         return "<" + DEFAULT_ID.substring( 1 ) + "/>";
   }

}
