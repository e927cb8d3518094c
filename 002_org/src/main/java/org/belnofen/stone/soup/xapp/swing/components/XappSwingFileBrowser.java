package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Component;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.swing.SimpleFileFilter;
import org.belnofen.stone.soup.xapp.XApplication;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.filebrowser.XappFileBrowser;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Swing file browser. The title names the kind of file, e.g. " plugin", and the dialogs are called
 * "Open plugin" and "Save plugin". The last directory used is remembered per title for all
 * browsers, and the whole table is read and set as
 * &lt;xDirectories&gt;&lt;item key="title"&gt;directory&lt;/item&gt;...&lt;/xDirectories&gt;.
 */
public class XappSwingFileBrowser implements XappFileBrowser
{
private static Hashtable directories = new Hashtable();

private String title;
private String fileType;
private String fileExtension;

public XappSwingFileBrowser(String title,String fileType,String fileExtension)
{
this.title=title;
this.fileType=fileType;
this.fileExtension=fileExtension;
}

private String getKey()
{
if (title==null)
	return "";
return title;
}

private JFileChooser buildChooser()
{
JFileChooser chooser=new JFileChooser();
String directory=(String)directories.get(getKey());
if (directory!=null)
	chooser.setCurrentDirectory(new File(directory));
if (fileExtension!=null)
	{
	String description=fileType;
	if (description==null)
		description=fileExtension;
	chooser.setFileFilter(new SimpleFileFilter(fileExtension,description+" (*."+fileExtension+")"));
	}
return chooser;
}

private Component getParent()
{
XApplication application=XappRootApplication.getRoot();
if (application!=null && application.getFrame() instanceof Component)
	return (Component)application.getFrame();
return null;
}

private String choose(JFileChooser chooser,int result)
{
if (result!=JFileChooser.APPROVE_OPTION || chooser.getSelectedFile()==null)
	return null;
File file=chooser.getSelectedFile().getAbsoluteFile();
if (file.getParent()!=null)
	directories.put(getKey(),file.getParent());
return file.getPath();
}

/**
 * Shows the chooser on the Swing event thread and waits for the answer. A modal dialog shown from
 * another thread misses a close that comes before its wait has begun, and then never returns.
 */
private static int show(final JFileChooser chooser,final Component parent,final boolean open)
{
if (SwingUtilities.isEventDispatchThread())
	return open ? chooser.showOpenDialog(parent) : chooser.showSaveDialog(parent);
final int[] result=new int[1];
try
	{
	SwingUtilities.invokeAndWait(new Runnable()
		{
		public void run()
			{
			result[0]=show(chooser,parent,open);
			}
		});
	}
catch (Exception e)
	{
	throw new RuntimeException(e);
	}
return result[0];
}

/**
 * Asks for a file to open; null when cancelled.
 */
public String getOpenFile()
{
JFileChooser chooser=buildChooser();
chooser.setDialogTitle("Open"+(title==null ? "" : title));
return choose(chooser,show(chooser,getParent(),true));
}

/**
 * Asks for a file to save to, offering the given name; null when cancelled.
 */
public String getSaveAsFile(String defaultFileName)
{
JFileChooser chooser=buildChooser();
chooser.setDialogTitle("Save"+(title==null ? "" : title));
if (defaultFileName!=null)
	chooser.setSelectedFile(new File(chooser.getCurrentDirectory(),defaultFileName));
return choose(chooser,show(chooser,getParent(),false));
}

public String getSaveDir()
{
return (String)directories.get(getKey());
}

public String getSaveDirectory()
{
return getSaveDir();
}

public String getOpenDir()
{
return (String)directories.get(getKey());
}

public String getOpenDirectory()
{
return getOpenDir();
}

public void setSaveDir(String localUrl)
{
if (localUrl!=null)
	directories.put(getKey(),localUrl);
}

public void setOpenDir(String localUrl)
{
if (localUrl!=null)
	directories.put(getKey(),localUrl);
}

/**
 * Takes on the directory remembered under another title.
 */
public void transferDirectory(String url)
{
String directory=(String)directories.get(url);
if (directory!=null)
	directories.put(getKey(),directory);
}

public String getTitle()
{
return title;
}

public void setTitle(String title)
{
this.title=title;
}

public void setFileExtension(String fileExtension)
{
this.fileExtension=fileExtension;
}

public void setFileType(String fileType)
{
this.fileType=fileType;
}

public XmlElement getData()
{
XmlElement xDirectories=new XmlElement("xDirectories");
Enumeration keys=directories.keys();
while (keys.hasMoreElements())
	{
	String key=(String)keys.nextElement();
	XmlElement item=xDirectories.addChild("item");
	item.addAttribute("key",key);
	item.addValue((String)directories.get(key));
	}
return xDirectories;
}

public void setData(XmlElement xDir)
{
for (int loop=0;loop<xDir.getElementCount();loop++)
	{
	XmlElement item=xDir.getElementByIndex(loop);
	if (item!=null && item.getAttributeValueByName("key")!=null && item.getValue()!=null)
		directories.put(item.getAttributeValueByName("key"),item.getValue());
	}
}
}
