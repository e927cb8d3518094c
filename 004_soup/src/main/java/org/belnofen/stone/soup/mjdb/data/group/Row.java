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

/**
 * A row of field values kept in a Vector, with its length also held in noOfFields; when a
 * contained Field reports a change, the row passes it on to its own listeners.
 */
public class Row extends Field implements DataGroupInterface, FieldListener
{
  /**
   * Must always equal fields.size(), so every add and remove updates both.
   */
  private int noOfFields;

  private Vector fields=new Vector();

  public  Row(int noFields)
  {
    this(noFields,true);
  }

  /**
   * isNull picks the starting value of every slot: null, or an empty string.
   */
  public  Row(int noFields, boolean isNull)
  {
    noOfFields=noFields;
    for(int loop=0; loop< noOfFields; loop ++)
    {
      Object blankRow;
      if(isNull)
        blankRow=null;
      else
        blankRow="";
      fields.addElement(blankRow);
    }  
  }

  /**
   * Add a field to this row. This will make the row one field longer. 
   * @param data The data that is to be added as a field
   * @param source The source of ths change
   */
  public void addField( Object data, Object source) throws  LockException, SetException
  {
    // Any lock refuses this call, even from the lock owner, unlike setField.
    if(locked)
      throw new LockException(this+"is locked");  
    noOfFields++;
    fields.addElement(data);
    
    if(report)
      reportChange(source);
  }

  public void addField(boolean isNull, Object source) throws  LockException, SetException
  {
    if(locked)
      throw new LockException(this+"is locked");  
    noOfFields++;
    Object blankRow;
    if(isNull)
      blankRow=null;
    else
      blankRow="";
    fields.addElement(blankRow);
    
    if(report)
      reportChange(source);
  }


  public int compare(Field target) throws CompareException
  { 
    return 0;
  }

  public Object getField(int fieldNo)
  {
    // Past the end this returns null, the same as a stored null, so the two can't be told apart; a
    // negative index still reaches the Vector and throws.
    if( fieldNo >= noOfFields)
      return null;
      
    return fields.elementAt(fieldNo);
  }

  public int getNoFields()
  {
    return noOfFields;
  }

  public String getValue(String name)
  {
    return null;
  }

  public void removeField(int index, Object source) throws LockException
  {
    if(locked)
      throw new LockException(this+"is locked");  
    noOfFields--;
    fields.removeElementAt(index);     
    if(report)
      reportChange(source);
  }
 
  /**
   * Set the field in this row. The data will be set in the correct field number
   * and the source object will be reported as the change. 
   *
   * @param fieldNo The field number to change
   * @param data The data that is to be set to the field
   * @param source The source of ths change
   * @exception LockException If the row is locked
   * @exception SetException   If the field set is out of range 
   */

  public void setField(int fieldNo, Object data, Object source) throws LockException, SetException
  {
    // The lock owner may still write while the row is locked.
    if(locked&&(!isLockOwner(source)))
      throw new LockException(this+"is locked");  
    // Only the upper bound is checked here.
    if( fieldNo >= noOfFields)
      throw new SetException("Col:"+fieldNo+ " out of range");
    fields.setElementAt(data, fieldNo); 
    
    if(report)
      reportChange(source);
  }

  public void setValue(String name, String value, Object source)
  throws LockException, ConstructException
  {
  }

  /**
	 * This will wrap all fields in the row automaticly.
	 * Use autoWrapAsStrings if data is from among other a ResultSet. 
	 * @param source The source of ths change
	 * @exception SetException If the set fails
	 * @exception LockException If the row is locked
	 */
	public void autoWrap( Object source) throws SetException, LockException
	{
	  // The lock is checked once up front, so each setField below runs unlocked; with reporting
	  // on, 3 fields give 3 reports from this row plus 1 from source.
	  if(locked)
	    throw new LockException(this+"is locked");  
	  for(int loopC=0; loopC< noOfFields; loopC ++)
	  {
      Object data=Wrapper.wrap(getField(loopC));
      setField(loopC, data, this); 
    }  
    if(report)
      reportChange(source);
  }

  /**
   * This will wrap all fields in the row as strings. This is convenience 
   * method and is a good way to store mixed types in a table field. 
   * @param source The source of ths change
   * @exception SetException If the set fails
   * @exception LockException If the row is locked
   */
  public void autoWrapAsStrings( Object source) throws SetException, LockException
  {
    if(locked)
      throw new LockException(this+"is locked");  
    for(int loopC=0; loopC< noOfFields; loopC ++)
    {
      // String concatenation turns a null field into the text "null".
      Object data=new StringField(""+getField(loopC));
      setField(loopC, data, this); 
    }  
    if(report)
      reportChange(source);
  }

  /* (non-Javadoc)
   * @see org.belnofen.stone.soup.mjdb.data.field.Field#addListener(org.belnofen.stone.soup.mjdb.data.field.FieldListener)
   */
  public void addListener(FieldListener listener)
  {
    super.addListener( listener);
    
    // Only fields present now are subscribed; fields added later do not forward their changes.
    for(int loop=0; loop<getNoFields(); loop++)
    {    
      if(getField(loop) instanceof Field)
        ((Field)getField(loop)).addListener(this);
    }  
  }

  /* (non-Javadoc)
   * @see org.belnofen.stone.soup.mjdb.data.field.FieldListener#receiveChange(java.lang.Object, java.lang.Object)
   */
  public void receiveChange(Object source, Object data) 
  {
    // The change data is dropped; only the original source is passed on.
    reportChange(source);    
  }


  }
