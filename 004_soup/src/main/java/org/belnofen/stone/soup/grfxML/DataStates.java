/*
 * Keeps an ordered list of DataState fields read from and written to grfxML. Each child element
 * becomes the DataState subclass named by its tag, found and built through reflection. The typed
 * add, insert, set and remove methods pass to the ArrayField operations along with the owner
 * argument. copyFromgrfxML reconciles the list with new XML by position, and togrfxML writes each
 * entry under a tag taken from its class's DEFAULT_ID.
 */
package org.belnofen.stone.soup.grfxML;

import java.util.Vector;

import org.belnofen.stone.soup.mjdb.data.field.ArrayField;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataStates extends ArrayField implements IArray
{
   public static String DEFAULT_ID = "_States";

   public DataStates()
   {
      try
      {
         setId(DEFAULT_ID, this);
      }
      catch (LockException le)
      {
      }
   }

   public void add(DataState state, Object owner) throws LockException
   {
      _add(state, owner);
   }

   public void buildFromgrfxML(XmlElement xmlElement)
   {
      String value;
      XmlElement element;

      value = xmlElement.getAttributeValueByName("id");
      if (value != null)
      {
         try
         {
            setId(value, this);
         }
         catch (LockException le)
         {
         }
      }

      for (int index = 0; index < xmlElement.getElementCount(); index++)
      {
         element = xmlElement.getElementByIndex(index);
         if (element != null)
         {
            try
            {
               // The tag maps to a class name; that class needs an accessible no-argument
               // constructor and a buildFromgrfxML method matching NameHelper.BUILD_SIG.
               Class cClass = Class.forName(NameHelper.toClassName(element.getName()));
               // A class that is not a DataState fails this cast; that, like any other reflection
               // or lock failure, prints a stack trace and skips the element.
               DataState state = (DataState) cClass.newInstance();
               cClass.getMethod("buildFromgrfxML", NameHelper.BUILD_SIG).invoke(state, element);
               add(state, this);
            }
            catch (ClassNotFoundException cnfe)
            {
               // An unknown tag is reported as a warning and the remaining children are still
               // read.
               GrfxMLException.warning(1, new Object[]
               {
                  element.getName(), "store", element.getStartLineNo() + ""
               });
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
      }
   }

   public void copyFromgrfxML(XmlElement xmlElement)
   {
      XmlElement element;
      int index;
      int n = 0;

      for (index = 0; index < xmlElement.getElementCount(); index++)
      {
         element = xmlElement.getElementByIndex(index);
         if (element != null)
         {
            // n counts only the child elements, as buildFromgrfxML does.
            if (n < size())
            {
               get(n).copyFromgrfxML(element);
            }
            else
            {
               // Children past the current length are built and appended exactly as in
               // buildFromgrfxML.
               try
               {
                  Class cClass = Class.forName(NameHelper.toClassName(element.getName()));
                  DataState state = (DataState) cClass.newInstance();
                  cClass.getMethod("buildFromgrfxML", NameHelper.BUILD_SIG).invoke(state, element);
                  add(state, this);
               }
               catch (ClassNotFoundException cnfe)
               {
                  GrfxMLException.warning(1, new Object[]
                  {
                     element.getName(), "store", element.getStartLineNo() + ""
                  });
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
            }
            n++;
         }
      }
      // Entries left past the last child are removed from the end: with three entries and two
      // children, the first two are updated and index 2 is removed.
      while (n < size())
      {
         try
         {
            remove(size() - 1, this);
         }
         catch (LockException le)
         {
            // A lock stops the trimming, since retrying would leave size unchanged and loop
            // forever.
            break;
         }
      }
   }

   public DataState get(int index)
   {
      return (DataState) _get(index);
   }

   public DataStates getClone()
   {
      DataStates states = new DataStates();

      for (int index = 0; index < size(); index++)
      {
         try
         {
            // Each entry clones itself, so it keeps its modifier; an entry whose add hits a lock
            // is left out.
            states.add(get(index).getClone(), this);
         }
         catch (LockException le)
         {
         }
      }
      return states;

   }

   public DataStates getClone(String ref)
   {
      DataStates states = new DataStates();

      GrfxMLStoreProcessor.setCloneName(ref, this, states);
      for (int index = 0; index < size(); index++)
      {
         try
         {
            states.add(get(index).getClone(ref), this);
         }
         catch (LockException le)
         {
         }
      }
      return states;
   }

   public Vector getClonedElements()
   {
      return super.getClonedElements();
   }

   public Vector getClonedElements(String ref)
   {
      return super.getClonedElements(ref);
   }

   public String getMemberName()
   {
      return "state";
   }

   /**
    * The list has no named values; every name gives null.
    */
   public String getValue(String name)
   {
      return null;
   }

   public void insert(DataState state, int index, Object owner) throws LockException
   {
      _insert(state, index, owner);
   }

   public void register(DataLinker linker)
   {
      super.register(linker);
   }

   public void remove(int index, Object owner) throws LockException
   {
      _remove(index, owner);
   }

   public void remove(DataState state, Object owner) throws LockException
   {
      _remove(state, owner);
   }

   public void replace(Field old, Field was)
   {
      replace(old, was, false);
   }

   public void replace(Field old, Field was, boolean deep)
   {
      for (int index = 0; index < size(); index++)
      {
         // Entries match by identity; after a swap, the replace call below reaches the new entry
         // rather than the old one.
         if (get(index) == old)
         {
            try
            {
               set((DataState) was, index, this);
            }
            catch (LockException le)
            {
            }
         }
         get(index).replace(old, was, deep);
      }
   }

   public void resetChanged()
   {
      super.resetChanged();
   }

   public void set(DataState state, int index, Object owner) throws LockException
   {
      _set(state, index, owner);
   }

   public String togrfxML(String name)
   {
      String output = "<" + name;

      if (NameHelper.isSystemName(getId()) == false)
      {
         output += " id=\"" + getId() + "\"";
      }
      output += ">";
      for (int index = 0; index < size(); index++)
      {
         try
         {
            // DEFAULT_ID is read from the entry's runtime class, so a subclass that declares its
            // own gets its own tag; any failure here leaves that entry out of the output.
            String tagName = (String) get(index).getClass().getField("DEFAULT_ID").get(get(index));

            tagName = NameHelper.systemToTagName(tagName);
            output += get(index).togrfxML(tagName);
         }
         catch (Exception nsfe)
         {
         }
      }
      output += "</" + name + ">\n";
      return output;
   }

   public String togrfxML(String name, TagModifier modifier)
   {
      // Gives the same output as togrfxML(name).
      return togrfxML(name);
   }

   public String toString()
   {
      if (GrfxMLEngine.DEBUG == true)
      {
         // substring(1) cuts the leading underscore, giving the tag States.
         return togrfxML(DEFAULT_ID.substring(1));
      }
      return "<" + DEFAULT_ID.substring(1) + "/>";
   }
}
