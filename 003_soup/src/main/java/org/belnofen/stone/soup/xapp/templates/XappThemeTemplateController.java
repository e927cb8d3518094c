/*
 * Supplies the values XappThemeTemplate inserts as they are. The declaration order matches its
 * switch cases 0 to 12, and a null return drops that value.
 */
package org.belnofen.stone.soup.xapp.templates;

public interface XappThemeTemplateController {

	public String getGuiFont();
	public String getTextFont();
	public String getHighlightColor();
	public String getSelectedColor();
	public String getBackgroundColor();
	public String getBlackColor();
	public String getTitleFont();
	public String getForegroundColor();
	public String getShadowColor();
	public String getDisabledColor();
	public String getMenuBackgroundColor();
	public String getTextColor();
	public String getWindowBackgroundColor();
}
