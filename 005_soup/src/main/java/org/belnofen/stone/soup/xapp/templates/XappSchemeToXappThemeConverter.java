package org.belnofen.stone.soup.xapp.templates;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.XmlParseException;
import org.belnofen.stone.soup.xml.XmlParser;

/**
 * Supplies the values XappThemeTemplate asks for. Each value is read from a named child of the
 * colour scheme element.
 */
public class XappSchemeToXappThemeConverter
  implements XappThemeTemplateController
{
  private XmlElement scheme;

  /**
   * Convert a Color Scheme XML element to a Theme.
   * @param scheme
   *     The Color Scheme XML element.
   * @return
   *     The Theme. Will return null if the generated template could not be parsed.
   */
  public static XmlElement convert(XmlElement scheme)
  {
    XappSchemeToXappThemeConverter controller = new XappSchemeToXappThemeConverter(scheme);
    XappThemeTemplate             template;
    StringBuffer                  data;
    XmlParser                     parser;

    template = new XappThemeTemplate(controller);
    data     = new StringBuffer();
    // The template yields its output in pieces. All of them are joined before parsing, since a
    // single piece is not well-formed XML.
    while (!template.isFinished())
      data.append(template.process());

    parser = new XmlParser();
    try
    {
      return parser.parseElement(data.toString());
    }
    catch (XmlParseException pe)
    {
      // A parse failure is only printed, and the caller receives null.
      pe.printStackTrace();
    }

    return null;
  }

  /**
   * Constructor.
   * @param scheme
   *     The Color Scheme to extract values from.
   */
  public XappSchemeToXappThemeConverter(XmlElement scheme)
  {
    this.scheme = scheme;
  }


  /**
   * From XappThemeTemplateController interface.
   */
  public String getGuiFont()
  {
    return getFontValue("gui");
  }

  /**
   * Builds the attribute text that follows a font element name, from three children prefixed by
   * name. For "gui" with guiFontFace "Dialog", guiFontStyle "bold" and guiFontSize "12" the result
   * is  face="Dialog" style="bold" size="12". The leading space separates it from the element name
   * the template emits just before it, and the template supplies the closing "/>".
   */
  private String getFontValue(String name)
  {
    String data;

    data = " face=\"" + scheme.getElementByName(name + "FontFace").getValue() + "\" ";
    data = data + "style=\"" + scheme.getElementByName(name + "FontStyle").getValue() + "\" ";
    data = data + "size=\"" + scheme.getElementByName(name + "FontSize").getValue() + "\"";

    return data;
  }

  /**
   * From XappThemeTemplateController interface.
   */
  public String getTextFont()
  {
    return getFontValue("text");
  }

  /**
   * From XappThemeTemplateController interface.
   */
  public String getHighlightColor()
  {
    return scheme.getElementByName("highlightColor").getValue();
  }

  /**
   * From XappThemeTemplateController interface.
   */
  public String getSelectedColor()
  {
    return scheme.getElementByName("selectedColor").getValue();
  }

  /**
   * From XappThemeTemplateController interface.
   */
  public String getBackgroundColor()
  {
    return scheme.getElementByName("backgroundColor").getValue();
  }

  /**
   * From XappThemeTemplateController interface.
   */
  public String getBlackColor()
  {
    return scheme.getElementByName("blackColor").getValue();
  }

  /**
   * From XappThemeTemplateController interface.
   */
  public String getTitleFont()
  {
    return getFontValue("title");
  }

  /**
   * From XappThemeTemplateController interface.
   */
  public String getForegroundColor()
  {
    return scheme.getElementByName("foregroundColor").getValue();
  }

  /**
   * From XappThemeTemplateController interface.
   */
  public String getShadowColor()
  {
    return scheme.getElementByName("shadowColor").getValue();
  }

  /**
   * From XappThemeTemplateController interface.
   */
  public String getDisabledColor()
  {
    return scheme.getElementByName("disabledColor").getValue();
  }

  /**
   * From XappThemeTemplateController interface.
   */
  public String getMenuBackgroundColor()
  {
    return scheme.getElementByName("menuBackgroundColor").getValue();
  }

  /**
   * From XappThemeTemplateController interface.
   */
  public String getMenuForegroundColor()
  {
    return scheme.getElementByName("menuForegroundColor").getValue();
  }

  /**
   * From XappThemeTemplateController interface.
   */
  public String getTextColor()
  {
    return scheme.getElementByName("textColor").getValue();
  }

  /**
   * From XappThemeTemplateController interface.
   */
  public String getWindowBackgroundColor()
  {
    return scheme.getElementByName("windowBackgroundColor").getValue();
  }
}
