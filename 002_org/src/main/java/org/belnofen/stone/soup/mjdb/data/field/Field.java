/*
 * Abstract base for a single value in a data model, combining three concerns that subclasses build
 * on: ordering, locking and change notification. Subclasses implement compare(Field), returning
 * GT, LT or EQ from this field's point of view, and compare(Object) and inRange are built on it. A
 * lock records one owner object, and subclass setters let only that owner write while the field is
 * locked. Listeners are kept in a Vector, and the report flag mirrors whether any are registered,
 * so setters call reportChange only when it is set. The changed flag is a separate dirty marker
 * that callers clear with resetChanged.
 */
package org.belnofen.stone.soup.mjdb.data.field;

import java.util.Vector;

import org.belnofen.stone.soup.mjdb.data.functions.Wrapper;
import org.belnofen.stone.soup.stringhelper.StringGenerator;

/**
 * A Field contains a single value part of a data model. The field may have
 * listeners.
 */

public abstract class Field
    implements Lockable
{
    public static final int INT_MAX_NEG = Integer.MIN_VALUE;
    public static final int INT_MAX_POS = Integer.MAX_VALUE;

    public static final long LONG_MAX_NEG = Long.MIN_VALUE;
    public static final long LONG_MAX_POS = Long.MAX_VALUE;

    public static final int  DEGREE_MIN = 0;
    public static final int  DEGREE_MAX = 360;

    public static final int  COLOR_MIN = 0;
    public static final int  COLOR_MAX = 255;

    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative one; FLOAT_MIN_NEG is
     * its negation.
     */
    public final static float FLOAT_MIN_POS = Float.MIN_VALUE;
    public final static float FLOAT_MIN_NEG = -Float.MIN_VALUE;

    public final static float FLOAT_MAX_POS = Float.MAX_VALUE;
    public final static float FLOAT_MAX_NEG = -Float.MAX_VALUE;

    private String            ID                = "_Object";
    /**
     * Assigned once per instance at construction from StringGenerator; unlike ID it has no setter
     * here.
     */
    private String            ref               = StringGenerator.generateUniqueId();
    public boolean            isReference       = false;
    /**
     * Starts true, so a new field reads as changed until resetChanged is called.
     */
    private boolean           changed           = true;
    /**
     * Results of compare: GT means this field is greater than the argument, and LT means it is
     * smaller.
     */
    public static final int   GT                = 1;
    public static final int   LT                = -1;
    public static final int   EQ                = 0;
    private Vector            listeners         = new Vector();
    /**
     * True whenever addListener has run since the list was last emptied; setters test it before
     * calling reportChange to skip the work when nobody listens.
     */
    protected boolean         report            = false;
    protected boolean         locked            = false;
    private LockOwner         lockOwner         = null;
    

    public void addListener(FieldListener listener)
    {
        // There is no duplicate check: a listener added twice is notified twice per change, and it
        // must be removed once per addition before report turns off.
        listeners.addElement(listener);
        report = true;
    }

    /**
     * Override in subclass when comparisons between different classes are
     * allowed.
     * 
     * @param object
     * @return
     * @throws CompareException
     */
    public int compare(Object object) throws CompareException
    {
        Field field;
        
        try
        {
            // If what Wrapper.wrap returns is not a Field, the cast fails and the exception is
            // caught below.
            field = (Field) Wrapper.wrap(object);
            return compare(field);
        }
        catch (Exception e)
        {
            // Every exception here, including a CompareException thrown by compare(Field), is
            // rethrown as a new CompareException whose message carries the original and the
            // wrapped object.
            throw new CompareException("Can't compare non fields:" + e + "(" + Wrapper.wrap(object) + ")");
        }
    }

    public abstract int compare(Field field) throws CompareException;

    /**
     * Takes the lock even if another owner holds it, replacing that owner.
     */
    public void forceLock(LockOwner lockOwner)
    {
        this.locked    = true;
        this.lockOwner = lockOwner;
    }
    
    /**
     * Clears the lock whoever holds it; the argument is not compared with the current owner.
     */
    public void forceUnlock(LockOwner lockOwner)
    {
        this.lockOwner = null;
        this.locked    = false;
    }
    
    public Vector getClonedElements()
    {
        return new Vector();
    }
    
    public Vector getClonedElements(String namedElement)
    {
        return new Vector();
    }
    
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

    public abstract String getValue(String key);

    public boolean hasChanged()
    {
        return changed;
    }

    public boolean inRange(Object min, Object max) throws CompareException
    {
        return inRange(min, true, max, true);
    }

    public boolean inRange(Object min, boolean minEqual, Object max, boolean maxEqual) throws CompareException
    {
        int lo;
        int hi;

        lo = compare(Wrapper.wrap(min));
        hi = compare(Wrapper.wrap(max));

        // Lower bound: with min 1 and this field 5, compare gives GT and the check passes; when
        // this equals min, EQ passes only if minEqual is true; LT fails.
        if ((lo != Field.GT) && (!minEqual || (lo != Field.EQ)))
        {
            return false;
        }
        // Upper bound mirrors it: this must be LT max, or EQ with maxEqual set.
        if ((hi != Field.LT) && (!maxEqual || (hi != Field.EQ)))
        {
            return false;
        }

        return true;
    }

    public boolean inRange(Field min, Field max) throws CompareException
    {
        return inRange(min, true, max, true);
    }

    public boolean inRange(Field min, boolean minEqual, Field max, boolean maxEqual) throws CompareException
    {
        int lo;
        int hi;

        // Same bound checks as the Object version, but the fields are compared directly without
        // Wrapper.
        lo = compare(min);
        hi = compare(max);

        if ((lo != Field.GT) && (!minEqual || (lo != Field.EQ)))
        {
            return false;
        }
        if ((hi != Field.LT) && (!maxEqual || (hi != Field.EQ)))
        {
            return false;
        }

        return true;
    }

    public boolean isLocked()
    {
        return locked;
    }

    /**
     * Fails even when the current owner asks again, so locking is not reentrant.
     */
    public void lock(LockOwner lockOwner) throws LockException
    {
        if (locked == true)
        {
            throw new LockException("" + this + " is already locked by " + this.lockOwner);
        }
        this.locked    = true;
        this.lockOwner = lockOwner;
    }

    // Register with the DataLinker

    public void register(DataLinker dataLinker)
    {
    }

    public void removeAllListeners()
    {
        listeners         = new Vector();
        report            = false;
    }

    public void removeListener(FieldListener listener)
    {
        listeners.removeElement(listener);
        // report stays true while at least one listener remains; removeElement drops only the
        // first matching entry.
        if (listeners.size() == 0)
        {
            report = false;
        }
    }

    public void replace(Field oldRef, Field newRef)
    {
    }

    public void reportChange(Object source)
    {
        FieldListener listener;
        int           size;
        int           i;
        Vector        current;

        // The listeners are copied once, so a listener added while notifying is not called in this round.
        current = (Vector) listeners.clone();
        size = current.size();

        // A source that is itself a listener is skipped, so the object that caused the change is
        // not told about it; any other source notifies every listener.
        if (source instanceof FieldListener)
        {
            for (i = 0; i < size; i++)
            {
                listener = (FieldListener) current.elementAt(i);
                if (source != listener)
                {
                    listener.receiveChange(source, this);
                }
            }
        }
        else
        {
            for (i = 0; i < size; i++)
            {
                listener = (FieldListener) current.elementAt(i);
                listener.receiveChange(source, this);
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

    /**
     * Renaming is refused while locked, even for the lock owner; source is not consulted.
     */
    public void setId(String id, Object source) throws LockException
    {
        if (locked)
        {
            throw new LockException(this + "is locked");
        }
        this.ID = id;
    }

    /**
     * Unlocking an unlocked field does nothing; otherwise only the same owner object, compared by
     * identity, may release it.
     */
    public void unlock(LockOwner lockOwner) throws LockException
    {
        if (locked == false)
        {
            return;
        }
        if (lockOwner == this.lockOwner)
        {
            this.lockOwner = null;
            this.locked = false;
            return;
        }
        throw new LockException("" + this + " is locked by " + this.lockOwner);
    }

    public boolean isLockOwner(Object obj)
    {
        // Identity comparison; while unlocked the owner is null, so isLockOwner(null) returns
        // true.
        if (lockOwner == obj)
        {
            return true;
        }
        return false;
    }
}
