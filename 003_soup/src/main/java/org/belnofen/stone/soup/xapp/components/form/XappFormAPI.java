/*
 * Wraps one XForm for script-style access by field name. Reads and writes go first to a live form
 * element with that name. When there is none, getField reads the form's data and setField writes
 * into the metadata element. The metadata is created on first use as an empty "_metaData" element
 * and stored on the form. Enabling a field goes through the root application API, using a name
 * qualified by the form's alias.
 */
package org.belnofen.stone.soup.xapp.components.form;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappField;
import org.belnofen.stone.soup.xapp.components.XappSelectionField;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappFormAPI
{
	private XForm form;
    
    public XappFormAPI(XForm xform)
    {
    	form = xform;
    }
    
    
    
    public boolean isInitialised()
    {
    	return form.isInitialised();
    }
    
    
    
    public boolean isSubmitting()
    {
    	return form.isSubmitting();
    }
    
    
    
    public void setFieldEnabled(String sField, boolean bFlag)
    {
    	// The field name is qualified with the form alias; alias "order" and field "qty" give
    	// "order.qty".
    	XappRootApplication.getAPI().setFieldEnabled(form.getAlias() + "." + sField, bFlag);
    }
    
    
    public String getField(String sField)
    {
    	XappField xf = (XappField) form.getElement(sField);
    	if (xf != null)
        	return xf.getData();
        
        //look in the form data as there may be no 'real' field for this name
        return form.getData().getElementByName(sField).getValue();
    }
    
    
    public void addOption(String sSelect, String sKey, String sValue)
    {
    	XappField xfSelect = (XappField) form.getElement(sSelect);
    	// A missing element or one that is not a selection field fails the instanceof test, so the
    	// option is silently ignored.
    	if (xfSelect instanceof XappSelectionField)
        {
        	((XappSelectionField) xfSelect).addOption(new KeyValuePair(sKey, sValue));
        }
    }
    
    
    
    public void setField(String sField, String sValue)
    {
    	XappField xf = (XappField) form.getElement(sField);
    	if (xf != null)
        {
         	xf.setData(sValue);
        }
        else
        {
        	// A field with no component is written only if the metadata already has an element of
        	// that name; unknown names are dropped.
        	XmlElement xMeta = getMetaData();
            if (xMeta != null)
            {
            	XmlElement xmlElement = xMeta.getElementByName(sField);
            	if (xmlElement != null)
                	xmlElement.setValue(sValue);
            }
        }
    }
    
    
    
    /**
     * All XFormHelper methods are static, so the returned instance only gives scripts a handle to
     * call them.
     */
    public XFormHelper getFormBuilder()
    {
    	return new XFormHelper();
    }
    
    
    
    public void buildForm(XmlElement xForm)
    {
    	// The component store comes from the root application, so callers pass only the layout.
    	form.initialize(xForm, XappRootApplication.getComponentStore());
    }
    
    
    
    public XmlElement getMetaData()
    {
    	// Creating and storing the metadata here means setField's fallback always has an element
    	// to search.
    	XmlElement data = form.getMetaData();
        if (data == null)
        {
        	data = new XmlElement("_metaData");
        	form.setMetaData(data);
        }
        return data;
    }
}
