package org.belnofen.stone.soup.mjdb.data.group;

import java.util.Vector;

import org.belnofen.stone.soup.mjdb.data.field.CompareException;
import org.belnofen.stone.soup.mjdb.data.field.ConstructException;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.FieldListener;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.SetException;
import org.belnofen.stone.soup.mjdb.data.field.StringField;
import org.belnofen.stone.soup.mjdb.data.functions.Wrapper;

public class Row extends Field implements DataGroupInterface, FieldListener {
  /**
   * Kept equal to fields.size(); every add and remove changes both.
   */
  private int noOfFields;

  private Vector fields = new Vector();

  /**
   * Create a row with each field set to null.
   */
  public Row(int noOfFields) {
    this(noOfFields, true);
  }

  /**
   * Create a row with each element set to null ot ""
   */
  public Row(int noOfFields, boolean nullfields) {
    this.noOfFields = noOfFields;
    for (int i = 0; i < this.noOfFields; i++) {
      String s = null;
      // With nullfields false each cell starts as "" instead of null.
      if(nullfields == false) s = "";
      fields.addElement(s);
    }
  }

  /**
   * Add a field to the end of the row.
   * This assumes that the row will be logically contiguous!
   * Adding cells to one row and not all the others should be done by unblocking the table
   * and adding all the cells at the same time. Otherwise some rows will have empty cells
   * for no value while others have the new cell.
   */
  public void addField(Object value, Object data) throws LockException, SetException {
    // Unlike setField, adding a field makes no exception for the lock owner.
    if (locked == true) throw new LockException(this+"is locked");
    noOfFields++;
    fields.addElement(value);
    
    if(report == true) reportChange(data);
  }
  
  /**
   * For a row of a table selected fields can be setNull rather than setting ""
   */
  public void addField(boolean nullfield, Object data) throws LockException, SetException {
    if (locked == true) throw new LockException(this+"is locked");
    noOfFields++;
    String s = null;
    if(nullfield == false) s = "";
    fields.addElement(s);
    if(report == true) reportChange(data);
  } 

  public int compare(Field field) throws CompareException {
    return 0;
  }

  public Object getField(int i) {
    // An index at or past the count returns null rather than throwing. A negative index reaches
    // the Vector, which throws.
    if(i >= noOfFields) return null;
    return fields.elementAt(i);
  }

  public int getNoFields() {
    return noOfFields;
  }

  public String getValue(String select) {
    return null;
  }

  public void removeField(int i, Object data) throws LockException {
    if (locked == true) throw new LockException(this+"is locked");
    noOfFields--;
    fields.removeElementAt(i);
    if(report == true) reportChange(data);
  } 

/**
 * set the field and inform the table but do not allow setting the row
 * if it is locked. The owner may however make changes if it needs to
 * so share the owner key with the row to be added. DEBUG possible
 * security hole?
 */
  public void setField(int i, Object value, Object data) throws LockException, SetException {
    // The lock owner, passed as data, may still write to a locked row.
    if (locked == true && isLockOwner(data) == false) throw new LockException(this+"is locked");
    // The row never grows here; use addField to extend it.
    if(i >= noOfFields) throw new SetException("Col:"+i+" out of range");
    fields.setElementAt(value, i);
    
    if(report == true) reportChange(data);
  }

  public void setValue(String select, String value, Object data) throws LockException, ConstructException {
  }
  
/**
 * Wrap all fields that are not of class Field. (wrap the basic java types in Fields)
 */
  public void autoWrap(Object data) throws SetException, LockException {
    if (locked == true) throw new LockException(this+"is locked");
    for(int i = 0; i < noOfFields; i++) {
      // Each setField reports its own change, and one more change is reported after the loop.
      setField(i, Wrapper.wrap(getField(i)), this);
    }
    if(report == true) reportChange(data);
  }
  
/**
 * If for some reason we have dumped it to a string ane reloaded it we want to convert the types
 * of all cells to string types.
 */
  public void autoWrapAsStrings(Object data) throws SetException, LockException {
    if (locked == true) throw new LockException(this+"is locked");
    for(int i = 0; i < noOfFields; i++) {
      // String concatenation turns a null cell into the text "null".
      setField(i, new StringField(""+getField(i)), this);
    }
    if(report == true) reportChange(data);
  }

  public void addListener(FieldListener lf) {
    super.addListener(lf);
    // Only cells that are Fields present now get this row as listener; their changes then flow up
    // through receiveChange.
    for(int i = 0; i < getNoFields(); i++) {
      if(this.getField(i) instanceof Field == false) continue;
      ((Field)getField(i)).addListener(this);
    }
  }
  
  /**
   * Receive change from observer applies unchanged to all listeners
   * passing same object as logged change.
   */
  public void receiveChange(Object lc, Object data) {
    // The incoming data argument is dropped, and only lc is passed on.
    reportChange(lc); // This does not reset data report change adds it.
  }
}
