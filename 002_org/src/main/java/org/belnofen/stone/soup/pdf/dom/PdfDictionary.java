/*
 * PDF dictionary that keeps its entries in insertion order: a Hashtable maps each key to its
 * container and a Vector holds the key order. register and writeBody both walk the keys in that
 * order.
 */
package org.belnofen.stone.soup.pdf.dom;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class PdfDictionary extends PdfObject
{
  private Hashtable dictionary = new Hashtable();
  private Vector keys = new Vector();

  public PdfDictionary(PdfObject parent,PdfDocument doc,String name)
  {
    super(parent,doc,name,false);
  }

  public PdfDictionary(PdfObject parent,PdfDocument doc,String name,boolean direct)
  {
    super(parent,doc,name,direct);
  }

  /**
   * Lets the key differ from the object's own name, as with Parent or F1. Re-adding a key replaces
   * its container and moves the key to the end of the order.
   */
  public void addEntry(String key,PdfObject object,int position)
  {
    String name = key;
    PdfObjectContainer container = new PdfObjectContainer(object,position);
    dictionary.remove(name);
    dictionary.put(name,container);
    keys.removeElement(name);
    keys.addElement(name);
  }

  public void addEntry(PdfObject object,int position)
  {
    String name = object.getName();
    PdfObjectContainer container = new PdfObjectContainer(object,position);
    dictionary.remove(name);
    dictionary.put(name,container);
    keys.removeElement(name);
    keys.addElement(name);
  }

  public PdfObject getEntry(String name)
  {
    // The key must be present; for a missing key the lookup returns null and this call throws
    // NullPointerException.
    return ((PdfObjectContainer)dictionary.get(name)).getObject();
  }

  public void register(PdfXref xref)
  {
    for (int i=0;i<keys.size();i++)
    {
      String key = (String)keys.elementAt(i);
      PdfObject object = ((PdfObjectContainer)dictionary.get(key)).getObject();

      // Skips an entry that points back at this dictionary's parent, such as a page's Parent
      // entry, so registration does not climb back up the tree.
      if (object!=getParent())
      {
        if (object.getObjectNo()!=-1)
        {
          xref.addObject(object);
        }
        object.register(xref);
      }
    }
  }

  public void writeBody(PdfOutputStream out,float quality) throws IOException
  {
    out.writeln("<<");
    dictionary.keys();
    for (int i=0;i<keys.size();i++)
    {
      String key = (String)keys.elementAt(i);
      PdfObjectContainer container = (PdfObjectContainer)dictionary.get(key);
      PdfObject object = container.getObject();
      // Passes the key so the entry is written under it; this overload does not record a stream
      // position.
      object.write(key,out,container.getHeldAs(),quality);
    }
    out.write(">>");
  }
}
