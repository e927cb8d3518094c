/*
 * Keeps an ordered list of DataAction fields tied to a GrfxMLEngine and, optionally, a parent
 * DataNode, and converts it to and from grfxML markup. buildFromgrfxML hands each child element,
 * together with the engine and parent, to GrfxMLProcessor.buildInstance. copyFromgrfxML reuses
 * existing actions by position, builds extra ones reflectively and trims surplus actions from the
 * end. The parent reference is kept current by setParent, which also writes it into each action
 * present, and by replace. Clones share the engine but start with no parent.
 */
package org.belnofen.stone.soup.grfxML;

import java.lang.reflect.Method;

import org.belnofen.stone.soup.mjdb.data.field.ArrayField;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataProcess extends ArrayField implements IArray
{
   public static String DEFAULT_ID = "_Process";
   /**
    * Shared with each clone and passed to GrfxMLProcessor.buildInstance when actions are built.
    */
   private GrfxMLEngine engine;
   /**
    * Null when the one-argument constructor is used; it is handed to actions built by
    * buildFromgrfxML.
    */
   private DataNode parent;

   public DataProcess( GrfxMLEngine engine, DataNode parent )
   {
      // Chaining first stores the engine and the default id, then the parent.
      this( engine );
      this.parent = parent;
   }

   public DataProcess( GrfxMLEngine engine )
   {
      this.engine = engine;
      try
      {
         setId( DEFAULT_ID, this );
      }
      catch ( LockException e )
      {
      }
   }

   public void add( DataAction add, Object requester ) throws LockException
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
               // buildInstance receives engine and parent, so built actions are tied to this
               // list's owner. An element that does not yield a DataAction fails the cast and
               // lands in the generic handler.
               DataAction toAdd = (DataAction)GrfxMLProcessor.buildInstance( subElement, engine, parent );
               add( toAdd, this );
            }
            catch ( ClassNotFoundException e )
            {
               // An unknown tag gives a warning with its name, the context "process" and its start
               // line, and the loop goes on.
               GrfxMLException.warning( 1, new Object[] { subElement.getName(), "process", subElement.getStartLineNo() + "" } );
            }
            catch ( Exception e )
            {
               // Any other failure, including a failed cast, gives warning 0 with no arguments and
               // skips the child; no stack trace is printed.
               GrfxMLException.warning( 0, new Object[0] );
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
            // Children are matched to existing actions by position; n counts only non-null
            // children.
            if ( n < size() )
               get( n ).copyFromgrfxML( subElement );
            else
            {
               try
               {
                  // Extra actions are made with the no-argument constructor rather than
                  // buildInstance, so engine and parent are not passed to them here.
                  Class cls = Class.forName( NameHelper.toClassName( subElement.getName() ) );
                  DataAction toAdd = (DataAction)cls.newInstance();
                  Method method = cls.getMethod( "buildFromgrfxML", NameHelper.BUILD_SIG );
                  method.invoke( toAdd, subElement );
                  add( toAdd, this );
               }
               catch ( ClassNotFoundException e )
               {
                  GrfxMLException.warning( 1, new Object[] { subElement.getName(), "process", subElement.getStartLineNo() + "" } );
               }
               catch ( Exception e )
               {
                  GrfxMLException.warning( 0, new Object[0] );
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
            // A locked removal does not shrink the list, so the loop has to stop here or it would
            // spin forever.
            break;
         }
   }

   public DataAction get( int idx )
   {
      return (DataAction)_get( idx );
   }

   public DataProcess getClone()
   {
      // The copy shares the engine but has no parent and has the default id; actions refused by
      // LockException are left out.
      DataProcess toReturn = new DataProcess( engine );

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

   public DataProcess getClone( String name )
   {
      DataProcess toReturn = new DataProcess( engine );
      // Records the clone name link before the actions are cloned under the same name.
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
      return "action";
   }

   public String getValue( String value )
   {
      // Returns null for any key.
      return null;
   }

   public void insert( DataAction dp, int position, Object requester ) throws LockException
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

   public void remove( DataAction remove, Object requester ) throws LockException
   {
      _remove( remove, requester );
   }

   public void replace( Field replaceThis, Field replaceWidth )
   {
      replace( replaceThis, replaceWidth, false );
   }

   public void replace( Field replaceThis, Field replaceWidth, boolean deep )
   {
      // When the parent itself is being replaced, the stored reference follows it. A replacement
      // that is not a DataNode throws ClassCastException before any action is visited.
      if ( replaceThis == parent )
         parent = (DataNode)replaceWidth;

      for ( int i = 0; i < size(); i++ )
      {
         // Identity match. The replacement goes into the slot and the call is then forwarded to
         // whatever now sits at i, so nested references are replaced as well; a LockException
         // keeps the old action.
         if ( get( i ) == replaceThis )
            try
            {
               set( (DataAction)replaceWidth, i, this );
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

   public void set( DataAction set, int idx, Object requester ) throws LockException
   {
      _set( set, idx, requester );
   }

   public void setParent( DataNode graph )
   {
      parent = graph;
      // Writes each action's parent field directly; only actions present at this call are updated.
      for ( int i = 0; i < size(); i++ )
         get( i ).parent = graph;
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
            // Child tags come from each action class's DEFAULT_ID; an action whose class has none,
            // or whose output throws, is silently left out.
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
      // DEBUG selects the full markup under "Process"; otherwise only "<Process/>" is returned.
      if ( GrfxMLEngine.DEBUG )
         return togrfxML( DEFAULT_ID.substring( 1 ) );
      else
         return "<" + DEFAULT_ID.substring( 1 ) + "/>";
   }

}
