/*
 * Builds an XML theme from a scheme element of colours and fonts. convert() drives an
 * XappThemeTemplate with a converter as its controller. The template calls the getters below in
 * its own order, and each reads the value of one named element of the scheme. The concatenated
 * output is parsed back into an XmlElement.
 */
package org.belnofen.stone.soup.xapp.templates;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.XmlParseException;
import org.belnofen.stone.soup.xml.XmlParser;

public class XappSchemeToXappThemeConverter implements XappThemeTemplateController
	{
	private XmlElement scheme;
	
	public XappSchemeToXappThemeConverter (XmlElement scheme)
		{
		this.scheme = scheme;
		}
	
	/**
	 * Returns an attribute fragment that the template places right after an opening tag name. For
	 * "gui" with guiFontFace Arial, guiFontStyle bold and guiFontSize 12 it gives ` face="Arial"
	 * style="bold" size="12"`; the leading space separates it from the tag name.
	 */
	private String getFontValue (String name)
		{
		String sData = "";
		sData += " face=\"" + scheme.getElementByName(name + "FontFace").getValue() + "\" ";
		sData += "style=\"" + scheme.getElementByName(name + "FontStyle").getValue() + "\" ";
		sData += "size=\"" + scheme.getElementByName(name + "FontSize").getValue() + "\"";
		return sData;
		}

	public static XmlElement convert (XmlElement scheme)
		{
		XappSchemeToXappThemeConverter oController = new XappSchemeToXappThemeConverter(scheme);
		XappThemeTemplate oTemplate = new XappThemeTemplate(oController);
		StringBuffer sOutput = new StringBuffer();
		// The template yields one piece of text per process() call until it reports being
		// finished.
		while (!oTemplate.isFinished())
			{
			sOutput.append(oTemplate.process());
			}
		XmlParser oParser = new XmlParser();		
		try
			{
			return oParser.parseElement(sOutput.toString());
			}
		catch (XmlParseException e)
			{
			// Output that does not parse makes convert print the stack trace and return null, so
			// callers must check for null.
			e.printStackTrace();
			return null;
			}
		}
	
	public String getGuiFont()
		{
		return getFontValue("gui");
		}

	public String getTextFont()
		{
		return getFontValue("text");
		}

	public String getHighlightColor()
		{
		return scheme.getElementByName("highlightColor").getValue();
		}

	public String getSelectedColor()
		{
		return scheme.getElementByName("selectedColor").getValue();
		}

	public String getBackgroundColor()
		{
		return scheme.getElementByName("backgroundColor").getValue();
		}

	public String getBlackColor()
		{
		return scheme.getElementByName("blackColor").getValue();
		}

	public String getTitleFont()
		{
		return getFontValue("title");
		}

	public String getForegroundColor()
		{
		return scheme.getElementByName("foregroundColor").getValue();
		}

	public String getShadowColor()
		{
		return scheme.getElementByName("shadowColor").getValue();
		}

	public String getDisabledColor()
		{
		return scheme.getElementByName("disabledColor").getValue();
		}

	public String getMenuBackgroundColor()
		{
		return scheme.getElementByName("menuBackgroundColor").getValue();
		}

	public String getMenuForegroundColor()
		{
		return scheme.getElementByName("menuForegroundColor").getValue();
		}

	public String getTextColor()
		{
		return scheme.getElementByName("textColor").getValue();
		}

	public String getWindowBackgroundColor()
		{
		return scheme.getElementByName("windowBackgroundColor").getValue();
		}
	}
