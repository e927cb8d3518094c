/*
 * Builds form layouts and form data as XmlElement trees. A form is a "form" element whose rows are
 * "tr" elements. Each row holds two "td" cells: a label, then either a plain value or an "input"
 * element. Form data is a separate "data" element with one child per key. padForm hands the table
 * to XFormTableHelper, and addFormToForm merges a cloned sub form whose named elements get the sub
 * form's name and a dot as a prefix. Every method is static and keeps no state between calls.
 */
package org.belnofen.stone.soup.xapp.components.form;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;
import org.belnofen.stone.soup.xml.helper.XmlTraverser;

public class XFormHelper
{
	/**
	 * The returned "data" element is what addValueToFormData fills, one child element per key.
	 */
	public static XmlElement createDataForForm()
    {
    	return new XmlElement("data");
    }
    
    
    
	/**
	 * The title is stored as the form's "name" attribute, which addFormToForm later uses as the
	 * prefix when this form is merged into another.
	 */
	public static XmlElement createForm(String sTitle)
    {
    	XmlElement xForm = new XmlElement("form");
    	xForm.addAttribute("name", sTitle);
    	
        return xForm;
	}
    
    
    
    public static void addTextValueToForm(XmlElement xForm, String sTitle, String sField)
    {
    	// Each call appends a new row at the end of the form, so rows appear in the order the
    	// calls are made.
    	XmlElement xRow = xForm.addChild("tr");
    	xRow.addChild("td").addValue(sTitle);
    	xRow.addChild("td").addValue(sField);
    }
 
    
    
    public static void addTextFieldToForm(XmlElement xForm, String sTitle, String sName, String sValue)
    {
    	XmlElement xRow = xForm.addChild("tr");
    	xRow.addChild("td").addValue(sTitle);
    	XmlElement xEntry = xRow.addChild("td").addChild("input");
        xEntry.addAttribute("type", "text");
    	xEntry.addAttribute("name", sName);
    	xEntry.addAttribute("value", sValue);
    }

    
    
    public static void addCheckboxFieldToForm(XmlElement xForm, String sTitle, String sName, boolean bValue)
    {
    	XmlElement xRow = xForm.addChild("tr");
    	xRow.addChild("td").addValue(sTitle);
    	XmlElement xEntry = xRow.addChild("td").addChild("input");
        xEntry.addAttribute("type", "checkbox");
    	xEntry.addAttribute("name", sName);
    	// The boolean becomes the text "true" or "false" in the input's value attribute.
    	xEntry.addAttribute("value", "" + bValue);
    }
    
    
    
    public static void addValueToFormData(XmlElement xData, String sKey, String sValue)
    {
    	// Each key becomes a child element named after the key, so a key must be usable as an
    	// element name.
    	xData.addChild(sKey).addValue(sValue);
    }
    
    
    
    public static void padForm(XmlElement xTable, int iEdgePad, int iRowPad)
    {
        XFormTableHelper.padTable(xTable, iEdgePad, iRowPad);
    }
    
    
    
    /** copies the children of the sub form into the form, prefixing their names with the sub form's name */
    public static void addFormToForm(XmlElement xForm, XmlElement xSubForm)
    {
        // Renaming works on a clone, so the caller's sub form keeps its original names.
        xSubForm = XmlCloner.getClone(xSubForm);
        
        // A sub form named "addr" gives the prefix "addr.", so an input named "street" becomes
        // "addr.street".
        String sPrefix = xSubForm.getAttributeValueByName("name") + ".";
        
        XmlTraverser xt = new XmlTraverser(xSubForm);
        while (xt.hasMoreElements())
        {
            XmlElement xChild = xt.nextElement();
            // Only elements that already have a name attribute are renamed; rows and cells without
            // one are left alone.
            if (xChild.getAttributeValueByName("name") != null)
                xChild.setAttributeValue("name", sPrefix + xChild.getAttributeValueByName("name"));
        }
        
        // Only the sub form's children are moved across, so the outer "form" element of the sub
        // form is not nested inside the target.
        for (int i = 0; i < xSubForm.getElementCount(); i++)
            xForm.addChild(xSubForm.getElementByIndex(i));
    }
}
