package org.belnofen.stone.soup.util;

/**
 * This is a re-cycler that is used to re-cycle instances of an object that is
 * recyclable.<br>
 * Note that any object that it used has to implement the Recyclable interface.
 */
public abstract class Recycler {

   /**
    * store is sized to maxSize up front. Only the first size slots hold instances, and the rest
    * stay null until getInstanceIndex grows the pool.
    */
   private int startSize;
   private int maxSize;
   private int size;
   private Class template;
   private Recyclable[] store;

   private int inUse = 0;
   /**
    * This scan index is a field shared by fill, getInstanceIndex and release, so it is only
    * meaningful inside one of those calls.
    */
   private int loop = 0;

   /**
    * The constructor for a Recycler.
    * @param typeName The type of the class to be recycled.
    * @param startSize The size to allocate to start with.
    * @param maxSize The maximum size to use.
    */
   public Recycler(String typeName, int startSize, int maxSize) {
      this.startSize = startSize;
      this.maxSize = maxSize;
      this.size = startSize;

      store = new Recyclable[maxSize];
      try {
         template = Class.forName(typeName);
         // The throwaway instance only checks the type. The class needs a public no-argument
         // constructor, and a non-Recyclable type leaves the store empty.
         if (!(template.newInstance() instanceof Recyclable)) {
            System.out.println("Throw: Not recyclable");
            size = 0;
            return;
         }
      } catch (Exception exception) {
         System.out.println(exception);
      }

      fill();
   }

   /**
    * Fill the set of free instances to start with.
    */
   private void fill() {
      loop = 0;
      while (loop < startSize) {
         try {
            store[loop] = (Recyclable)template.newInstance();
            store[loop].initialize();
            store[loop].setFree(true);
         } catch (Exception exception) {
            System.out.println(exception);
            size = loop;
            return;
         }
         loop ++;
      }
   }

   /**
    * Returns the instance stored at the passed index.<br>
    * Note that this method does not initialize the instance.
    *
    * @param index The Index for the Recyclable.
    *
    * @return A Recyclable for this Recycler.
    */
   public Object getClass(int index) {
      return (Object)store[index];
   }

   /**
    * Gets a Recyclable for the Recycler.<br>
    * The Recyclable returned has been initialized and is free for locking.
    *
    * @return a Recyclable for this Recycler.
    */
   public Recyclable getInstance() {
      // getInstanceIndex returns -1 when the pool is full or a new instance cannot be built.
      int index = getInstanceIndex();
      if (index == -1) {
         return null;
      }
      store[index].initialize();
      return store[index];
   }

   /**
    * Gets the index of a free Recyclable from within this Recycle, locks
    * this so no other thread can get this instance until it is released.
    * <p>Note that this method does not initialize the Recyclable.
    *
    * @return The index of a free Recyclable.
    */
   private synchronized int getInstanceIndex() {
      // Free slots are reused first, lowest index first. For example, with startSize 2 and maxSize
      // 4, the first two calls reuse prebuilt slots, the third and fourth build slots 2 and 3, and
      // the fifth returns -1.
      loop = 0;
      while (loop < size) {
         if (store[loop].isFree()) {
            store[loop].setFree(false);
            inUse += 1;
            return loop;
         }
         loop ++;
      }
      if (size < maxSize) {
         try {
            store[size] = (Recyclable)template.newInstance();
            store[size].initialize();
            store[size].setFree(false);
         } catch (Exception exception) {
            System.out.println(exception);
            return -1;
         }
         size += 1;
         inUse += 1;
         return size - 1;
      }
      return -1;
   }

   /**
    * Returns the number of Recyclable currently locked.
    *
    * @return The number of Recyclable currently in use.
    */
   public int getInUse() {
      return inUse;
   }

   /**
    * Gets the maximum number of Recyclable allowed in the Recycler.
    *
    * @return The max number of recyclables allowed.
    */
   public int getMaxSize() {
      return maxSize;
   }

   /**
    * Gets the number of Recyclable in this Recycler.
    *
    * @return The number of recyclables in the Recycler.
    */
   public int getSize() {
      return size;
   }

   /**
    * Releases a Recyclable from use.
    *
    * @param instance the instance to release.
    */
   public synchronized void release(Recyclable instance) {
      loop = 0;
      while (loop < size) {
         // Matches by identity. If no slot in the first size slots matches, nothing changes and
         // inUse stays the same.
         if (store[loop] == instance) {
            // The instance is recycled before it is marked free, so it is cleaned before
            // getInstanceIndex can hand it out again.
            store[loop].recycle();
            store[loop].setFree(true);
            inUse -= 1;
            return;
         }
         loop ++;
      }
   }

}
