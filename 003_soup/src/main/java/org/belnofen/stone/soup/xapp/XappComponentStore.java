/*
 * Keeps three alias-keyed tables for components, drag sources and drop targets, plus an optional
 * root component fixed at construction. Adding a component stores it under its alias and also
 * writes that alias into the component, so the component and its key agree. Drag sources and drop
 * targets are stored without that step. Stores can be merged, and the current components can be
 * copied out as an array.
 */
package org.belnofen.stone.soup.xapp;

import java.util.Enumeration;
import java.util.Hashtable;

import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.components.XappField;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xapp.dnd.XappDragSource;
import org.belnofen.stone.soup.xapp.dnd.XappDropReceiver;

/**
 * Store of an aliased XappComponent
 * XappComponents can be things such as text boxes (fields),
 * Containers, etc.  They are not UI components, they are
 * part of the Xapp generic library
 */
public class XappComponentStore
{
    /**
     * Hashtable rejects null keys and values, so adding with a null alias or a null component
     * throws NullPointerException before setAlias runs.
     */
    private Hashtable components = new Hashtable();
    private Hashtable dragSources = new Hashtable();
    private Hashtable dropTargets = new Hashtable();
    private XappComponent root;
    
    public XappComponentStore()
    {
    }
    
    public XappComponentStore(XappComponent root)
    {
        this.root = root;
    }
    
    public XappComponent getRoot()
    {
        return root;
    }
    
    /**
     * Reusing an alias replaces the earlier entry, and the replaced component keeps its old alias.
     */
    public void addField(String alias,XappField component)
    {
        components.put(alias,component);
        component.setAlias(alias);
    }
    
    public void addContainer(String alias,XappContainer component)
    {
        components.put(alias,component);
        component.setAlias(alias);
    }
    
    public void addXappComponent(String alias,XappComponent component)
    {
        components.put(alias,component);
        component.setAlias(alias);
    }
    
    public void addXappComponentStore(XappComponentStore components)
    {
        // Copies only the component entries; the other store's drag sources, drop targets and root
        // are not taken over. Where aliases clash, the other store's entries win.
        this.components.putAll(components.components);
    }
    
    public XappComponent getXappComponent(String alias)
    {
        return (XappComponent)components.get(alias);
    }
    
    public void removeXappComponent(String alias)
    {
        components.remove(alias);
    }

    public XappField getField(String alias)
    {
      // Returns null for an unknown alias and throws ClassCastException if the alias maps to a
      // component that is not an XappField.
      return (XappField)components.get(alias);
    }

    public XappComponent[] getXappComponents()
    {
        // Element order follows the Hashtable's key enumeration, not the order in which components
        // were added.
        XappComponent[] componentArray = new XappComponent[components.size()];
        int cursor = 0;
        
        Enumeration keys = components.keys();
        
        while(keys.hasMoreElements())
        {
            componentArray[cursor] = (XappComponent)components.get(keys.nextElement());
            cursor ++;
        }
        
        return componentArray;
    }
    
    public void addDropTarget(String alias,XappDropReceiver viewTargetHolder)
    {
        dropTargets.put(alias,viewTargetHolder);
    }

    public XappDropReceiver getDropTarget(String alias)
    {
        return (XappDropReceiver)dropTargets.get(alias);
    }

    public void addDragSource(String alias,XappDragSource viewDragHolder)
    {
        dragSources.put(alias,viewDragHolder);
    }
    
    public XappDragSource getDragSource(String alias)
    {
        return (XappDragSource)dragSources.get(alias);
    }
}
