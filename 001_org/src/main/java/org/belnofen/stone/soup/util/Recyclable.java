package org.belnofen.stone.soup.util;

/**
 * The interface for a class that can be re-cycled.<br>
 */
public interface Recyclable {

   /**
    * Initializes the instance, so it is ready for use.
    * <p>This called repeatedly when a class is re-cycled.
    */
   public void initialize();

   /**
    * Determines if the instance is free to be used.
    *
    * @return True if the instance is free.
    */
   public boolean isFree();

   /**
    * Dis-attaches the instance from any external resources.
    * <p>Note that this called when the instance is re-cycle, avoid
    *    using on closing resources that are generic to this class
    *    in some way.
    */
   public void recycle();

   /**
    * Sets the in-use status of the instance.
    *
    * @param free If the instance is free on the pool or not.
    */
   public void setFree(boolean free);

}
