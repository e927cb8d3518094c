/*
 * Maps string keys to objects in a Hashtable. Storing under an existing key replaces its object,
 * and unknown keys retrieve null.
 */
package org.belnofen.stone.soup.xapp;

import java.util.Hashtable;

public class XappObjectStore {
    private Hashtable objects;

    public XappObjectStore() {
        objects = new Hashtable();
    }

    public void storeObject(String key,
                            Object object) {
        objects.put(key, object);
    }

    public Object retrieveObject(String key) {
        return objects.get(key);
    }
}
