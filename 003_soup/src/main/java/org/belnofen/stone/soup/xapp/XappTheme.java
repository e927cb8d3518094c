package org.belnofen.stone.soup.xapp;

import java.awt.Color;
import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

import org.belnofen.stone.soup.grfx.ColorHelper;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Metal theme made from an xTheme definition. Each child of the xTheme element sets the value of
 * the MetalTheme getter of the same name: fonts are empty elements with face, style and size
 * attributes, colours hold "#RRGGBB" text, and the control, menu, primaryControl, separator,
 * windowTitle and accelerator groups hold their colours as children. Anything the xTheme does not
 * name keeps the value of the default Metal theme.
 */
public class XappTheme extends DefaultMetalTheme
{
    private XmlElement theme;

    public XappTheme(XmlElement theme)
    {
        this.theme = theme;
    }

    public String getName()
    {
        return "Xapp";
    }

    private FontUIResource font(String name,FontUIResource defaultFont)
    {
        XmlElement xFont = theme.getElementByName(name);
        if (xFont==null)
            return defaultFont;

        String face = xFont.getAttributeValueByName("face");
        String style = xFont.getAttributeValueByName("style");
        String size = xFont.getAttributeValueByName("size");
        int fontStyle = Font.PLAIN;

        if (face==null)
            face = defaultFont.getName();
        if (style!=null)
        {
            if (style.toUpperCase().indexOf("BOLD")>-1)
                fontStyle |= Font.BOLD;
            if (style.toUpperCase().indexOf("ITALIC")>-1)
                fontStyle |= Font.ITALIC;
        }
        else
            fontStyle = defaultFont.getStyle();

        return new FontUIResource(face,fontStyle,size==null ? defaultFont.getSize() : Integer.parseInt(size.trim()));
    }

    private ColorUIResource color(String group,String name,ColorUIResource defaultColor)
    {
        XmlElement xColor = theme;
        if (group!=null)
            xColor = xColor.getElementByName(group);
        if (xColor!=null)
            xColor = xColor.getElementByName(name);
        if (xColor==null || xColor.getValue()==null)
            return defaultColor;

        Color color = ColorHelper.htmlToColor(xColor.getValue().trim());
        if (color==null)
            return defaultColor;
        return new ColorUIResource(color);
    }

    private ColorUIResource color(String name,ColorUIResource defaultColor)
    {
        return color(null,name,defaultColor);
    }

    // Fonts
    public FontUIResource getSubTextFont() { return font("subTextFont",super.getSubTextFont()); }
    public FontUIResource getSystemTextFont() { return font("systemTextFont",super.getSystemTextFont()); }
    public FontUIResource getUserTextFont() { return font("userTextFont",super.getUserTextFont()); }
    public FontUIResource getControlTextFont() { return font("controlTextFont",super.getControlTextFont()); }
    public FontUIResource getMenuTextFont() { return font("menuTextFont",super.getMenuTextFont()); }
    public FontUIResource getWindowTitleFont() { return font("windowTitleFont",super.getWindowTitleFont()); }

    // Single colours
    public ColorUIResource getFocusColor() { return color("focus",super.getFocusColor()); }
    public ColorUIResource getHighlightedTextColor() { return color("highlightedText",super.getHighlightedTextColor()); }
    public ColorUIResource getDesktopColor() { return color("desktop",super.getDesktopColor()); }
    protected ColorUIResource getBlack() { return color("black",super.getBlack()); }
    public ColorUIResource getSystemTextColor() { return color("systemText",super.getSystemTextColor()); }
    public ColorUIResource getTextHighlightColor() { return color("textHighlight",super.getTextHighlightColor()); }
    public ColorUIResource getUserTextColor() { return color("userText",super.getUserTextColor()); }
    protected ColorUIResource getWhite() { return color("white",super.getWhite()); }
    public ColorUIResource getWindowBackground() { return color("windowBackground",super.getWindowBackground()); }
    public ColorUIResource getInactiveControlTextColor() { return color("inactiveControl",super.getInactiveControlTextColor()); }
    public ColorUIResource getInactiveSystemTextColor() { return color("inactiveSystemText",super.getInactiveSystemTextColor()); }
    protected ColorUIResource getPrimary1() { return color("primaryColor1",super.getPrimary1()); }
    protected ColorUIResource getPrimary2() { return color("primaryColor2",super.getPrimary2()); }
    protected ColorUIResource getPrimary3() { return color("primaryColor3",super.getPrimary3()); }
    protected ColorUIResource getSecondary1() { return color("secondaryColor1",super.getSecondary1()); }
    protected ColorUIResource getSecondary2() { return color("secondaryColor2",super.getSecondary2()); }
    protected ColorUIResource getSecondary3() { return color("secondaryColor3",super.getSecondary3()); }

    // control
    public ColorUIResource getControl() { return color("control","main",super.getControl()); }
    public ColorUIResource getControlDarkShadow() { return color("control","darkShadow",super.getControlDarkShadow()); }
    public ColorUIResource getControlHighlight() { return color("control","highlight",super.getControlHighlight()); }
    public ColorUIResource getControlInfo() { return color("control","info",super.getControlInfo()); }
    public ColorUIResource getControlShadow() { return color("control","shadow",super.getControlShadow()); }
    public ColorUIResource getControlTextColor() { return color("control","text",super.getControlTextColor()); }

    // menu
    public ColorUIResource getMenuBackground() { return color("menu","background",super.getMenuBackground()); }
    public ColorUIResource getMenuDisabledForeground() { return color("menu","disabledForeground",super.getMenuDisabledForeground()); }
    public ColorUIResource getMenuSelectedBackground() { return color("menu","selectedBackground",super.getMenuSelectedBackground()); }
    public ColorUIResource getMenuSelectedForeground() { return color("menu","selectedForeground",super.getMenuSelectedForeground()); }
    public ColorUIResource getMenuForeground() { return color("menu","foreground",super.getMenuForeground()); }

    // primaryControl
    public ColorUIResource getPrimaryControl() { return color("primaryControl","main",super.getPrimaryControl()); }
    public ColorUIResource getPrimaryControlDarkShadow() { return color("primaryControl","darkShadow",super.getPrimaryControlDarkShadow()); }
    public ColorUIResource getPrimaryControlHighlight() { return color("primaryControl","highlight",super.getPrimaryControlHighlight()); }
    public ColorUIResource getPrimaryControlInfo() { return color("primaryControl","info",super.getPrimaryControlInfo()); }
    public ColorUIResource getPrimaryControlShadow() { return color("primaryControl","shadow",super.getPrimaryControlShadow()); }

    // separator
    public ColorUIResource getSeparatorBackground() { return color("separator","background",super.getSeparatorBackground()); }
    public ColorUIResource getSeparatorForeground() { return color("separator","foreground",super.getSeparatorForeground()); }

    // windowTitle
    public ColorUIResource getWindowTitleBackground() { return color("windowTitle","background",super.getWindowTitleBackground()); }
    public ColorUIResource getWindowTitleForeground() { return color("windowTitle","foreground",super.getWindowTitleForeground()); }
    public ColorUIResource getWindowTitleInactiveBackground() { return color("windowTitle","inactiveBackground",super.getWindowTitleInactiveBackground()); }
    public ColorUIResource getWindowTitleInactiveForeground() { return color("windowTitle","inactiveForeground",super.getWindowTitleInactiveForeground()); }

    // accelerator
    public ColorUIResource getAcceleratorForeground() { return color("accelerator","foreground",super.getAcceleratorForeground()); }
    public ColorUIResource getAcceleratorSelectedForeground() { return color("accelerator","selectedForeground",super.getAcceleratorSelectedForeground()); }
}
