/*
 * Ordered map: values and keys sit in two parallel vectors whose indexes match, while a hashtable
 * gives lookup by key, so elementAt(i) and keyAt(i) describe the same entry.
 */
package org.belnofen.stone.soup.util;

import java.util.Hashtable;
import java.util.Vector;

public class HashedVector
{

   private Vector      data  = new Vector();
   private Vector      keys  = new Vector();
   private Hashtable   table = new Hashtable();

   public Object elementAt(int index)
   {
      return data.elementAt(index);
   }

   public Object get(Object key)
   {
      return table.get(key);
   }

   public Object keyAt(int index)
   {
      return keys.elementAt(index);
   }

   public void put(Object key, Object value)
   {
      // Re-putting an existing key drops its old slot and appends it at the end: after put(a),
      // put(b), put(a) the order is b, a.
      if (get(key) != null)
      {
         data.removeElementAt(keys.indexOf(key));
         keys.remove(key);
      }
      data.addElement(value);
      keys.addElement(key);
      table.put(key, value);
   }

   public int size()
   {
      return data.size();
   }

   public String toString()
   {
      StringBuffer text = new StringBuffer();
      text.append("HashedVector\n");

      for (int loop = 0; loop < data.size(); loop++)
      {
         text.append("Key:" + keys.elementAt(loop) + " = " + data.elementAt(loop) + "\n");
      }

      return text.toString();
   }

}
