package org.belnofen.stone.soup.xapp.components.form;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.util.Vector;

import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xapp.containers.XappMetaDataContainer;
import org.belnofen.stone.soup.xml.XmlElement;

/**
	An Interface for the elements in soup.XApplication that are responsible for creating
    interactive forms and for gathering data from those forms. When the form is submitted
    its data is passed on to the registered XappReceivers.
    <p>
    initialize(XmlElement, XappComponentStore) builds the form itself from a layout.
    setFormSource(String) sets the name of the component that the form is editing.
*/
public interface XForm extends XappContainer, XappReceiver, XappMetaDataContainer
{
	/** Builds the form from the layout passed in and populates it with its GUI elements,
	    using the given component store. */
	public void initialize(XmlElement xLayout, XappComponentStore xComponentStore);
    
    
    
    /** Get the name of the component that the form is editing */
    public String getFormSource();
    /**
     * Sets the name later returned by getFormSource().
     */
    public void setFormSource(String sName);
  
	/** replace a component on the form */
	public void replaceElement(Component xcOldElement, Component xcNewElement);
  
    /** This method transfers the data from the form into the xml data and returns it. */
    public XmlElement getData();
    /**
     * Passes the form's data on to the registered XappReceivers, as the interface comment
     * describes.
     */
    public void submit();
    public XmlElement getData(boolean bAlwaysReturn);
  
    /** @return the elements placed in the form */
    public Vector getElements();
    
    /** looks up a form element by name */
    public XappComponent getElement(String sName);  
    
    
    /** gets data for selected field */
    public XmlElement getElementData(Object oElement);
  
    public void setBackground(Color cBack);
  
    public void setBackgroundImage(Image xBack);
  
    /**
     * Counterpart of getData(); loads the given XML data into the form.
     */
    public void setData(XmlElement fData);
    public void setForeground(Color fore);
  
    /**
     * Receivers added here are the ones handed the data on submit.
     */
    public void addReceiver(XappReceiver xReceiver);
    public void removeReceiver(XappReceiver xReceiver);
    
    //support for form adaptation
    public void setAdapter(XFormAdapter xFa);
    /**
     * Lets callers check for an adapter before calling getAdapter().
     */
    public boolean hasAdapter();
    public XFormAdapter getAdapter();
    
    public boolean isInitialised();
    
    /**
     * XappFormAPI.isSubmitting() forwards straight to this.
     */
    public boolean isSubmitting();
}
