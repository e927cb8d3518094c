package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.belnofen.stone.soup.grfx.ScreenCapture;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.swing.JRootFrame;
import org.belnofen.stone.soup.xapp.XApplication;
import org.belnofen.stone.soup.xapp.XappApplicationFrame;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.XappTheme;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xapp.containers.XappMenuBar;
import org.belnofen.stone.soup.xapp.templates.XappSchemeToXappThemeConverter;
import org.belnofen.stone.soup.xml.XmlElement;

/**
This class is the Swing implementation of the ApplicationFrame.
*/
public class XappSwingApplicationFrame extends JRootFrame implements XappApplicationFrame
{
private String alias;

public String getAlias()
{
return alias;
}

public void setAlias(String alias)
{
this.alias=alias;
}

// This is an object that can confirm that the screen has been printed
// if there is nothing set it is ignored.
private ScreenCapture recorder;

//----------------------------------------------------------
// XappSwingApplicationFrame Specific Methods
//----------------------------------------------------------

public XappSwingApplicationFrame()
{
// The content pane uses BorderLayout so that setContainer can place each screen in CENTER.
super("untitled",new String[0]);
getContentPane().setLayout(new BorderLayout());
}


/**
 * Destroys the root application owning source when source is a frame, otherwise the default root,
 * and returns that result.
 */
public boolean destroy(Object source)
{
XApplication rootApplication;
if (source instanceof XappApplicationFrame)
	rootApplication=XappRootApplication.getRoot((XappApplicationFrame)source);
else
	rootApplication=XappRootApplication.getRoot();
return rootApplication.destroy();
}

public void setRecorder(ScreenCapture recorder)
{
this.recorder=recorder;
}

/**
 * With a recorder set, painting goes through it so it can redirect into an image and copy it back
 * to the screen. Without one, the frame paints normally.
 */
public void paint(Graphics g)
{
if (recorder==null)
	{
	super.paint(g);
	return;
	}
super.paint(recorder.prePaint(g,getWidth(),getHeight()));
recorder.postPaint(this);
}

//----------------------------------------------------------
// XappApplicationFrame Specific Methods
//----------------------------------------------------------


public XappMenuBar getXappMenuBar()
{
// The cast holds only when the menu bar is an XappMenuBar, as set through setXappMenuBar.
return (XappMenuBar)getJMenuBar();
}

public void setBackgroundColor(Color color)
{
getContentPane().setBackground(color);
}

public void setForegroundColor(Color color)
{
getContentPane().setForeground(color);
}

public void setXappMenuBar(XappMenuBar menuBar)
{
setJMenuBar((JMenuBar)menuBar);
}

/**
Sets the current screen.
*/
public void setContainer(XappContainer container)
{
// Every existing component is removed so only one screen shows. The container must also be an AWT
// Container.
while (getContentPane().getComponentCount()>0)
	getContentPane().remove(0);
getContentPane().add((Container)container,BorderLayout.CENTER);
}

/**
Asks for confirmation on somthing, expects a yes/no response.
@param message the message to present to the user.
@return true if the user said yes, false otherwise.
*/
public boolean askForConfirmation(String message)
{
// The message is split on newlines so each line shows separately. Only Yes returns true; No,
// Cancel and closing the dialog give false.
if (JOptionPane.showConfirmDialog(this,StringArrayHelper.parseFields(message,'\n'))==JOptionPane.YES_OPTION)
	return true;
else
	return false;
}

/**
Present the error to the user.
@param message the error message.
*/
public void showError(String message)
{
JOptionPane.showMessageDialog(
	this,
	StringArrayHelper.parseFields(message,'\n'),
	"Error",
	JOptionPane.ERROR_MESSAGE);
}

/**
Present the message to the user.
@param message the message.
*/
public void showMessage(String message)
{
JOptionPane.showMessageDialog(
	this,
	StringArrayHelper.parseFields(message,'\n'),
	"",
	JOptionPane.INFORMATION_MESSAGE);
}

/**
Prompts the user for a value
@param prompt the prompt for the user.
@param defaultValue the value to set the prompt to.
@return The value input by the user.
*/
public String askForValue(String prompt,String defaultValue)
{
// Returns null if the user cancels.
return JOptionPane.showInputDialog(this,prompt,defaultValue);
}

/**
Presents a list of values to select from.
@param message the prompt for the user.
@param title the title for the dialog box.
@param values the list of values to select from.
@param defaultValue the initially selected value, null if none.
@return the selected string, or null if the user cancelled.
*/
public String askForSelection(String message,String title,String[] values,String defaultValue)
{
return (String)JOptionPane.showInputDialog(
	this,
	message,
	title,
	JOptionPane.INFORMATION_MESSAGE,
	null,
	values,
	defaultValue);
}
//----------------------------------------------------------
//XappComponent Specific Methods
//----------------------------------------------------------

public void refresh()
{
invalidate();
doLayout();
}

public String getValue()
{
return null;
}

public void addActionListener(ActionListener listener)
{
}

public void setTip(String tipText)
{
}

public void actionPerformed(ActionEvent event)
{
}

//----------------------------------------------------------
//XappContainer Specific Methods
//----------------------------------------------------------

public void add(String direction,XappComponent component)
{
// direction is passed as the layout constraint name, e.g. "North".
add(direction,(Component)component);
}

public void add(XappComponent component)
{
add((Component)component);
}

public void setTheme(XmlElement theme)
{
try
	{
	// xScheme themes are converted to the theme format first. The Metal theme is set before the
	// look and feel is installed so that it takes effect, and failures are reported instead of
	// thrown.
	if (theme.getName().equals("xScheme"))
		theme=XappSchemeToXappThemeConverter.convert(theme);
	XappTheme xappTheme=new XappTheme(theme);
	MetalLookAndFeel lookAndFeel=new MetalLookAndFeel();
	MetalLookAndFeel.setCurrentTheme(xappTheme);
	UIManager.setLookAndFeel(lookAndFeel);
	}
catch (Exception exception)
	{
	XappRootApplication.displayException(exception);
	}
}
}
