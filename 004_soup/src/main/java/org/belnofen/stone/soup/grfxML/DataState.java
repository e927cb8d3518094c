/*
 * Holds one boolean as a grfxML primitive, with a TagModifier that sets both its default id and
 * the XML attribute its value is read from. buildFromgrfxML accepts an id and that value
 * attribute, copyFromgrfxML changes only the value, and all output goes through IPrimativeHelper.
 * TRUE and FALSE are shared instances, passed for example as a fixed state when DataStar builds
 * its polygon.
 */
package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.BoolField;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataState extends BoolField implements IPrimative
{
   public static final DataState FALSE = new DataState(false);
   public static final DataState TRUE = new DataState(true);
   public static String DEFAULT_ID = "_State";

   /**
    * Defaults to the plain state modifier; constructors taking a modifier replace it and use its
    * DEFAULT_ID as the id instead of _State.
    */
   private TagModifier _modifier = TagModifier.STATE_TYPE_STATE;

   public DataState()
   {
      try
      {
         setId(DEFAULT_ID, this);
      }
      catch (LockException le)
      {
      }
   }

   public DataState(TagModifier modifier)
   {
      _modifier = modifier;
      try
      {
         setId(_modifier.DEFAULT_ID, this);
      }
      catch (LockException le)
      {
      }
   }

   public DataState(TagModifier modifier, boolean value)
   {
      super(value);
      _modifier = modifier;
      try
      {
         setId(_modifier.DEFAULT_ID, this);
      }
      catch (LockException le)
      {
      }
   }

   public DataState(boolean value)
   {
      super(value);
      try
      {
         setId(DEFAULT_ID, this);
      }
      catch (LockException le)
      {
      }
   }

   public void buildFromgrfxML(XmlElement xmlElement)
   {
      String name;
      String value;

      for (int index = 0; index < xmlElement.getAttributeCount(); index++)
      {
         name = xmlElement.getAttributeNameByIndex(index);
         value = xmlElement.getAttributeValueByIndex(index);
         if (name.equals("id"))
         {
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
         }
         else if (name.equals(_modifier.getAttributeAlias("state")))
         {
            try
            {
               // The attribute name comes from the modifier's alias for state, while setValue is
               // always given the name state itself.
               setValue("state", value, this);
            }
            catch (LockException e)
            {
            }
         }
         else if (NameHelper.isSystemName(name) == false)
         {
            // Unknown attributes warn only when they are not system names.
            GrfxMLException.warning(2, new Object[]
            {
               name, "state", xmlElement.getStartLineNo() + ""
            });
         }
      }
   }

   public void copyFromgrfxML(XmlElement xmlElement)
   {
      String name;
      String value;

      for (int index = 0; index < xmlElement.getAttributeCount(); index++)
      {
         name = xmlElement.getAttributeNameByIndex(index);
         value = xmlElement.getAttributeValueByIndex(index);
         // The id is skipped so a copy never renames an existing field; unlike buildFromgrfxML,
         // every other unknown attribute warns, system names included.
         if (name.equals("id") == false)
         {
            if (name.equals(_modifier.getAttributeAlias("state")))
            {
               try
               {
                  setValue("state", value, this);
               }
               catch (LockException e)
               {
               }
            }
            else
            {
               GrfxMLException.warning(2, new Object[]
               {
                  name, "state", xmlElement.getStartLineNo() + ""
               });
            }
         }
      }
   }

   public DataState getClone()
   {
      // The clone keeps the modifier, and with it the modifier's default id, plus the boolean
      // value, but not an id that was set from XML.
      DataState clone = new DataState(_modifier);

      try
      {
         clone.setValue(getValue(), this);
      }
      catch (LockException le)
      {
      }
      return clone;
   }

   public DataState getClone(String ref)
   {
      DataState clone = this.getClone();

      // The copy is named for ref only after its value is set.
      GrfxMLStoreProcessor.setCloneName(ref, this, clone);
      return clone;
   }

   public TagModifier getModifier()
   {
      return _modifier;
   }

   /**
    * Does nothing: a single boolean has no child fields to swap.
    */
   public void replace(Field old, Field was)
   {
   }

   public void replace(Field old, Field was, boolean deep)
   {
   }

   public void resetChanged()
   {
      super.resetChanged();
   }

   public String togrfxML(String name)
   {
      return IPrimativeHelper.togrfxML(this, name);
   }

   public String togrfxML(String name, TagModifier modifier)
   {
      return IPrimativeHelper.togrfxML(this, name, modifier);
   }

   public String togrfxML(IPrimative owner, String name)
   {
      return IPrimativeHelper.togrfxML(owner, this, name, null);
   }

   public String togrfxML(IPrimative owner, String name, TagModifier modifier)
   {
      return IPrimativeHelper.togrfxML(owner, this, name, modifier);
   }

   public String toString()
   {
      return IPrimativeHelper.toString(this);
   }
}
