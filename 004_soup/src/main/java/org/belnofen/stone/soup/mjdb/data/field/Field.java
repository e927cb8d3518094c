/*
 * Base for typed data fields, holding an id, a ref string, a changed flag, a listener list and a
 * lock. Subclasses supply compare and getValue, and the inRange methods test a value against
 * bounds through compare. Subclass setters check the lock, store the value, set the changed flag
 * and, when report is true, call reportChange to notify every listener. lock and unlock must be
 * paired by the same owner object, matched by identity, while forceLock and forceUnlock set the
 * state without checks.
 */
package org.belnofen.stone.soup.mjdb.data.field;

import java.util.Vector;

import org.belnofen.stone.soup.mjdb.data.functions.Wrapper;
import org.belnofen.stone.soup.stringhelper.StringGenerator;

public abstract class Field implements Lockable
{
  public static final int INT_MAX_NEG = Integer.MIN_VALUE;
  public static final int INT_MAX_POS = Integer.MAX_VALUE;
  public static final long LONG_MAX_NEG = Long.MIN_VALUE;
  public static final long LONG_MAX_POS = Long.MAX_VALUE;
  public static final int DEGREE_MIN = 0;
  public static final int DEGREE_MAX = 360;

  public static final int COLOR_MIN = 0;
  public static final int COLOR_MAX = 255;

  public static final float FLOAT_MIN_POS = Float.MIN_VALUE;
  public static final float FLOAT_MIN_NEG = -Float.MIN_VALUE;
  public static final float FLOAT_MAX_POS = Float.MAX_VALUE;
  public static final float FLOAT_MAX_NEG = -Float.MAX_VALUE;
  
  private String ID="_Object";
  /**
   * Generated once per instance; setId changes ID but leaves ref alone.
   */
  private String ref=StringGenerator.generateUniqueId();
  public boolean isReference = false;
  /**
   * Starts true, so a new field reads as changed until resetChanged is called.
   */
  private boolean changed = true;
  
  /**
   * In IntField and FloatField, GT means this value is greater than the target and LT that it is
   * smaller.
   */
  public static final int GT = 1;
  public static final int LT = -1;
  public static final int EQ = 0;
  private Vector listeners = new Vector();
  /**
   * Set by addListener and cleared by removeAllListeners or when removeListener empties the list;
   * setters skip reportChange while it is false.
   */
  protected boolean report = false;
  protected boolean locked = false;
  private LockOwner lockOwner = null;
  
  public void addListener(FieldListener listener)
  {
    listeners.addElement(listener);
    report = true;
  }
    
  public int compare(Object target) throws CompareException
  {
    try
    {
      // A failed cast and a CompareException from compare(Field) are both caught below and
      // rethrown as a new CompareException.
      Field field = (Field)Wrapper.wrap(target); 
      return compare(field);
    } 
    catch (Exception e)
    {
      throw new CompareException("Can't compare non fields:"+e+"("+Wrapper.wrap(target)+")");
    }
  }
  
  public abstract int compare(Field target) throws CompareException;
  
  public void forceLock(LockOwner owner) 
  {
    locked = true;
    lockOwner = owner;
  }
  
  public void forceUnlock(LockOwner owner) 
  { 
    lockOwner = null;
    locked = false;
  }
  
  /**
   * This is for nested type objects to return their elements.
   */
  public Vector getClonedElements()
  {
    return new Vector();
  }
  
  public Vector getClonedElements(String path)
  {
    return new Vector();
  }
  
  /**
   * Get the id.
   * @return the id.
   */
  public String getId()
  {
    return ID;
  }

  public LockOwner getLockOwner()
  {
    return lockOwner;
  }
  
  public String getRef()
  {
    return ref;
  }
  
  public abstract String getValue(String name);

  
  public boolean hasChanged()
  {
    return changed;
  }
  
  public boolean inRange(Object min,Object max) throws CompareException
  {
    return inRange(min, true, max, true);
  }
       
  public boolean inRange(Object min, boolean inclusiveMin, Object max, boolean inclusiveMax)
  throws CompareException
  {
    // Example: an IntField holding 10 with min 1 and max 10 gives minState GT and maxState EQ, so
    // the result is true only when inclusiveMax is true.
    int minState = compare(Wrapper.wrap(min));
    int maxState = compare(Wrapper.wrap(max));

    if ((minState == GT || (inclusiveMin && minState == EQ)) && 
        (maxState == LT || (inclusiveMax && maxState == EQ)))
    {
      return true;
    }
    return false;
  }

  public boolean inRange(Field min,Field max) throws CompareException
  {
    return inRange(min, true, max, true);
  }
       
  public boolean inRange(Field min, boolean inclusiveMin, Field max, boolean inclusiveMax)
  throws CompareException
  {
    // Unlike the Object overload, a CompareException from the subclass compare, such as a type
    // mismatch, propagates unchanged.
    int minState = compare(min);
    int maxState = compare(max);

    if ((minState == GT || (inclusiveMin && minState == EQ)) && 
        (maxState == LT || (inclusiveMax && maxState == EQ) ))
    {
      return true;
    }
    return false;
  }

  public boolean isLocked() 
  { 
    return locked; 
  }

  public void lock(LockOwner owner) throws LockException
  {
    // Not re-entrant: the current owner locking again also throws.
    if (locked)
    {
      throw new LockException(this+" is already locked by "+lockOwner);
    }
    locked = true;
    lockOwner = owner;
  }

  public void register(DataLinker linker)
  {
  }
  
  public void removeAllListeners()
  {
    listeners=new Vector();
    report = false;
  }
  
  public void removeListener(FieldListener listener)
  {
    listeners.removeElement(listener);
    if( listeners.size() == 0)
    {
      report = false;
    }
  }
  
  public void replace(Field oldObj,Field newObj)
  {
  }

  /**
   * Report a datum change
   */
  public void reportChange(Object source) 
  { 
    // The listeners are copied once, before any listener is called.
    Vector current=(Vector)listeners.clone();
    int size=current.size();
    int loop;
    FieldListener currentListener;

    // The originator is matched by reference, so a listener that caused the change is not called
    // back while the others are.
    if( source instanceof FieldListener ) 
    {
      // If reporter is itself a listener
      for(loop=0;loop<size;loop++)
      {
        // do for all registers
        currentListener = (FieldListener)current.elementAt(loop);
        if( source != currentListener )
        {
          // ignore the originator
          currentListener.receiveChange(source, this);
        }
      }
    }
    else
    {
      // If reporter is not a listener
      for(loop=0;loop<size;loop++)
      {
        // do for all registers
        currentListener = (FieldListener)current.elementAt(loop);
        currentListener.receiveChange(source, this);
      }
    }
    
  }

  public void resetChanged()
  {
    changed = false;
  }

  public void setChanged()
  {
    changed = true;
  }

  public void setId(String newId,Object source) throws LockException
  {
    // Any lock blocks this, the owner's included, since source is not compared with the lock
    // owner.
    if( locked )
      throw new LockException(this+"is locked");
    
    ID = newId;
  }
  
  public void unlock(LockOwner owner) throws LockException
  {
    // Unlocking an unlocked field does nothing; otherwise owner must be the same object that
    // locked it.
    if (!locked)
    {
      return;
    }
    if (owner == lockOwner)
    {
      lockOwner = null;
      locked = false;
      return;
    }
    throw new LockException(this+" is locked by "+lockOwner);
  }
  public boolean isLockOwner(Object testOwner)
  {
    if(lockOwner==testOwner)
      return true;
    return false;
  }
}
