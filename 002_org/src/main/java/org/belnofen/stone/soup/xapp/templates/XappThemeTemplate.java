/*
 * Produces theme XML text by stepping through a fixed table of command and index pairs. Command 1
 * emits a fragment from data, command 2 emits a value from the controller, and commands 3 and 4
 * steer the position. The stepping state and advance, gotoIndex, isFinished and init come from
 * DfmlData. This class supplies the table through getCommandCount and getCommand and the output of
 * each step through process. Callers call process repeatedly and concatenate the results, as
 * XappSchemeToXappThemeConverter.convert does.
 */
package org.belnofen.stone.soup.xapp.templates;

import org.belnofen.stone.soup.dfml.DfmlData;

public class XappThemeTemplate extends DfmlData
	{
	// pairs of command and index into data or the controller functions
	private static int[] commands = { 1,0,2,0,1,1,2,0,1,2,2,1,1,3,2,2,1,4,2,3,1,5,2,4,1,6,2,5,1,7,2,6,1,8,2,4,1,9,2,5,1,10,2,2,1,11,2,7,1,12,2,8,1,13,2,7,1,14,2,6,1,15,2,4,1,16,2,9,1,17,2,10,1,18,2,3,1,19,2,7,1,20,2,4,1,9,2,5,1,10,2,2,1,11,2,7,1,12,2,8,1,21,2,5,1,22,2,2,1,23,2,7,1,24,2,10,1,25,2,11,1,26,2,7,1,27,2,7,1,28,2,6,1,29,2,2,1,22,2,12,1,30,2,4,1,31,2,5,1,32,0,0 };
	/**
	 * Literal text placed between inserted values. A fragment ending in a bare tag name such as
	 * "<subTextFont" is followed by a font attribute fragment, and one ending in ">" by a colour
	 * value; the last fragment closes the xTheme root.
	 */
	private static String[] data = 
		{
		"<xTheme>\r\n\r\n\t<subTextFont",
		"/>\r\n\t<systemTextFont",
		"/>\r\n\t<userTextFont",
		"/>\r\n\r\n\t<focus>",
		"</focus>\r\n\t<highlightedText>",
		"</highlightedText>\r\n\t<desktop>",
		"</desktop>\r\n\r\n\t<black>",
		"</black>\r\n\r\n\t<controlTextFont",
		"/>\r\n\t<control>\r\n\t\t<main>",
		"</main>\r\n\t\t<darkShadow>",
		"</darkShadow>\r\n\t\t<highlight>",
		"</highlight>\r\n\t\t<info>",
		"</info>\r\n\t\t<shadow>",
		"</shadow>\r\n\t\t<text>",
		"</text>\r\n\t</control>\r\n\r\n\t<menuTextFont",
		"/>\r\n\t<menu>\r\n\t\t<background>",
		"</background>\r\n\t\t<disabledForeground>",
		"</disabledForeground>\r\n\t\t<selectedBackground>",
		"</selectedBackground>\r\n\t\t<selectedForeground>",
		"</selectedForeground>\r\n\t\t<foreground>",
		"</foreground>\r\n\t</menu>\r\n\r\n\t<primaryControl>\r\n\t\t<main>",
		"</shadow>\r\n\t</primaryControl>\r\n\r\n\t<separator>\r\n\t\t<background>",
		"</background>\r\n\t\t<foreground>",
		"</foreground>\r\n\t</separator>\r\n\r\n\r\n\t<systemText>",
		"</systemText>\r\n\t<textHighlight>",
		"</textHighlight>\r\n\t<userText>",
		"</userText>\r\n\t<white>",
		"</white>\r\n\t<windowBackground>",
		"</windowBackground>\r\n\r\n\t<windowTitleFont",
		"/>\r\n\t<windowTitle>\r\n\t\t<background>",
		"</foreground>\r\n\t\t<inactiveBackground>",
		"</inactiveBackground>\r\n\t\t<inactiveForeground>",
		"</inactiveForeground>\r\n\t</windowTitle>\r\n\r\n\t<accelerator>\r\n\t\t<foreground>#FF0000</foreground>\r\n\t\t<selectedForeground>#FF0000</selectedForeground>\r\n\t</accelerator>\r\n\r\n\t<inactiveControl>#FF0000</inactiveControl>\r\n\t<inactiveSystemText>#FF0000</inactiveSystemText>\r\n\r\n\t<primaryColor1>#FF0000</primaryColor1>\r\n\t<primaryColor2>#FF0000</primaryColor2>\r\n\t<primaryColor3>#FF0000</primaryColor3>\r\n\r\n\t<secondaryColor1>#FF0000</secondaryColor1>\r\n\t<secondaryColor2>#FF0000</secondaryColor2>\r\n\t<secondaryColor3>#FF0000</secondaryColor3>\r\n</xTheme>"
		};

	private XappThemeTemplateController controller;

	public XappThemeTemplate(XappThemeTemplateController controller)
		{
		this.controller = controller;
		// init() runs only after the controller is stored, so the controller is in place before
		// the inherited state is set up.
		init();
		}
	
	@Override
	public int getCommandCount () { return commands.length; }

	@Override
	public int getCommand (int nIndex) { return commands[nIndex]; }

	@Override
	public String process()
		{
		// Once finished, every further call returns an empty string, which also ends the recursive
		// calls below.
		if (isFinished()) return new String();
		switch(command)
			{
			case 1:
				// Command 1 emits the data fragment at index; index 0 opens the xTheme root.
				stringResult = data[index];
				advance();
				return stringResult;
			case 2:
				// Command 2 maps the index to a controller getter: index 0 calls getGuiFont, index
				// 4 getBackgroundColor and index 12 getWindowBackgroundColor.
				switch (index)
					{
					case 0:
						stringResult = controller.getGuiFont();
						break;
					case 1:
						stringResult = controller.getTextFont();
						break;
					case 2:
						stringResult = controller.getHighlightColor();
						break;
					case 3:
						stringResult = controller.getSelectedColor();
						break;
					case 4:
						stringResult = controller.getBackgroundColor();
						break;
					case 5:
						stringResult = controller.getBlackColor();
						break;
					case 6:
						stringResult = controller.getTitleFont();
						break;
					case 7:
						stringResult = controller.getForegroundColor();
						break;
					case 8:
						stringResult = controller.getShadowColor();
						break;
					case 9:
						stringResult = controller.getDisabledColor();
						break;
					case 10:
						stringResult = controller.getMenuBackgroundColor();
						break;
					case 11:
						stringResult = controller.getTextColor();
						break;
					case 12:
						stringResult = controller.getWindowBackgroundColor();
						break;
					}
				advance();
				// A null value emits nothing; the step is passed over and the next step's output
				// is returned instead.
				if (stringResult == null) return process();
				return stringResult;
			case 3:
					{
					// Command 3 advances once, and once more when boolResult is set, so whether
					// the following step runs depends on that flag.
					int nIndex = index;
					advance();
					if (boolResult) advance();
					}
				return process();
			case 4:
				// Command 4 jumps to the position given by index and continues from there.
				gotoIndex(index);
				return process();
			}
		// Any other command is stepped over and produces no text.
		advance();
		return process();
		}
	}
