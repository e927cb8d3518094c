/*
 * Provides a text field with a Browse button for entering a file or directory path, plus a drop
 * receiver attached to the field. Pressing Browse opens a file chooser that starts in the
 * directory last chosen by any instance, because that directory is held in a static field. A
 * chosen path replaces both the field text and its tooltip, while a cancelled dialog leaves them
 * unchanged. setSelectDirectory switches the chooser to directories only and makes the returned
 * path end in a slash. setEnabled and setEditable both lock the text field and disable the button
 * together.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.border.SoftBevelBorder;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.swing.SimpleDirFilter;
import org.belnofen.stone.soup.swing.SimpleFileFilter;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.components.compound.XappFileEntryField;
import org.belnofen.stone.soup.xapp.dnd.XappDropReceiver;
import org.belnofen.stone.soup.xapp.swing.dnd.XappSwingDropReceiver;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappSwingFileEntryField extends JComponent implements ActionListener,XappReceiver,XappFileEntryField
{
    private JTextField file;
    private JButton browse;
    private boolean selectDirectory = false;
    private XappDropReceiver dropReceiver;
    /**
     * Shared by every instance and by both chooser modes; it stays null until the first successful
     * selection.
     */
    private static String lastOpenDir;
    private String alias;
    
    public String getAlias()
    {
        return alias;
    }
    
    public void setAlias(String alias)
    {
        this.alias = alias;
    }
    
    public XappSwingFileEntryField()
    {
        setLayout(new BorderLayout());
        
        file = new JTextField(25);
        // West and East placement keeps the 25-column field at its preferred width on the left,
        // with the button on the right.
        add(file,"West");
        
        browse = new JButton("Browse");
        add(browse,"East");
        browse.addActionListener(this);
        browse.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        
        dropReceiver = 
            new XappSwingDropReceiver(file,this,"FileEntryField",null);
    }
    
    public void actionPerformed(ActionEvent event)
    {
        // The All Files description and the * pattern only apply in file mode. In directory mode,
        // selectFileOpen ignores them and uses a directory filter.
        String newFile = selectFileOpen("Browse","All Files","*");
        if (newFile != null)
        {
            setText(newFile);
        }
    }

    public String getText()
    {
        return file.getText();
    }
    
    /**
     * Returns null when the dialog is cancelled or nothing is selected. Otherwise it returns the
     * directory part from FileHelper.getPath followed by the selected name. In directory mode a
     * slash is appended, so a folder named docs ends as ".../docs/".
     */
    private String selectFileOpen(String title,String description,String pattern)
    {
        JFileChooser fileChooser = null;
        File selectedFile = null;
        
        if (lastOpenDir != null)
        {
            File what = new File(lastOpenDir);
            fileChooser = new JFileChooser(what);
        }
        else
        {
            // With no remembered directory, the chooser is given an empty-path File, which leaves
            // the starting folder to JFileChooser.
            fileChooser = new JFileChooser(new File(""));
        }
        
        fileChooser.setDialogTitle(title);
        
        if (selectDirectory)
        {
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setFileFilter(new SimpleDirFilter());
            if (fileChooser.showDialog(this,"Select") != JFileChooser.APPROVE_OPTION) return null;
        }
        else
        {
            fileChooser.setFileFilter(new SimpleFileFilter(pattern,description));
            if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return null;
        }
        
        selectedFile = fileChooser.getSelectedFile();
        
        if (selectedFile != null)
        {
            String path = FileHelper.getPath(selectedFile.getPath());
            
            StringBuffer tmp = new StringBuffer();
            
            tmp.append(path);
            tmp.append(selectedFile.getName());
            
            // The parent of the selection is remembered, not the selection itself, so the next
            // chooser opens beside the chosen item even in directory mode.
            lastOpenDir = FileHelper.getPath(selectedFile.getPath());
            
            if (selectDirectory)
            {
                tmp.append("/");
            }
            
            return tmp.toString();
        }
        else
        {
            return null;
        }
    }
    
    public void setText(String text)
    {
        file.setText(text);
        file.setToolTipText(text);
    }
    
    public void setSelectDirectory(boolean selectDirectory)
    {
        this.selectDirectory = selectDirectory;
    }
    
    /**
     * Maps enabling onto editability: the JComponent itself stays enabled while the field and the
     * button are locked or unlocked.
     */
    public void setEnabled(boolean enabled)
    {
        setEditable(enabled);
    }

    /**
     * Takes the value of the first child element as the new text. Unlike setText, this does not
     * update the tooltip. It always returns -1.
     */
    public long receiveXappData(XmlElement container)
    {
        XmlElement elementFile = container.getElementByIndex(0);
        file.setText(elementFile.getValue());
        return -1L;
    }

	public void setTip(String tip)
	{
		setToolTipText(tip);
	}

	public void addActionListener(ActionListener listener)
	{
	    // No action
	}

    public String getData()
    {
        return file.getText();
    }

    /**
     * Unlike setText, this leaves the tooltip unchanged.
     */
    public void setData(String data)
    {
        file.setText(data);
    }

    public void setEditable(boolean editable)
    {
        file.setEditable(editable);
        browse.setEnabled(editable);
    }
}
