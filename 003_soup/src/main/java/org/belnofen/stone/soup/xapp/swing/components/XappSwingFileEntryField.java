/*
 * Compound field with a text field and a "Browse" button, for typing or picking a file or folder
 * path. A button click opens a file chooser, and an approved choice is written back through
 * setText. The folder of the last choice is held in a static field, so every instance starts its
 * chooser there. setSelectDirectory switches between choosing files and choosing folders. The text
 * can also come from setData or from receiveXappData.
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
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.swing.SimpleDirFilter;
import org.belnofen.stone.soup.swing.SimpleFileFilter;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.components.compound.XappFileEntryField;
import org.belnofen.stone.soup.xapp.dnd.XappDropReceiver;
import org.belnofen.stone.soup.xapp.swing.dnd.XappSwingDropReceiver;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappSwingFileEntryField extends JComponent implements ActionListener, XappReceiver, XappFileEntryField {

  private JTextField file;
  private JButton browse;
  private boolean selectDirectory = false;
  private XappDropReceiver dropReceiver;
  /**
   * Shared by all instances; it stays null until a first choice is approved.
   */
  private static String lastOpenDir;
  private String alias;

  public String getAlias() {
    return alias;
  }

  public void setAlias(String aliasName) {
    alias = aliasName;
  }

  public XappSwingFileEntryField() {
    setLayout(new BorderLayout());

    // A width of 25 columns sets the field's preferred size within the BorderLayout.
    file = new JTextField(25);
    add(file, BorderLayout.WEST);

    browse = new JButton("Browse");
    add(browse, BorderLayout.EAST);
    browse.addActionListener(this);
    browse.setBorder(new SoftBevelBorder(BevelBorder.RAISED));

    // Drops are received on the text field, with this component passed in as the second argument.
    dropReceiver = new XappSwingDropReceiver(file, this, "FileEntryField", null);

  }

  public void actionPerformed(ActionEvent e) {
    // Uses the mask "*" with the "All Files" description; a cancelled dialog leaves the text
    // unchanged.
    String fileName = selectFileOpen("Browse", "All Files", "*");
    if (fileName != null) {
      setText(fileName);
    }
  }

  public String getText() {
    return file.getText();
  }

  private String selectFileOpen(String title, String fileType, String mask) {
    File lastDirFile = null;
    if (lastOpenDir != null) {
      lastDirFile = new File(lastOpenDir);
    }
    else {
      // Until anything has been chosen, the chooser starts from a File with an empty path.
      lastDirFile = new File("");
    }
    JFileChooser fd = new JFileChooser(lastDirFile);
    fd.setDialogTitle(title);
    int choice;
    // Directory mode uses a custom "Select" button and a directory filter; file mode uses the
    // usual open dialog and the mask filter.
    if (selectDirectory) {
      fd.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      fd.setFileFilter(new SimpleDirFilter());
      choice = fd.showDialog(this, "Select");
    }
    else {
      fd.setFileFilter(new SimpleFileFilter(mask, fileType));
      choice = fd.showOpenDialog(this);
    }
    File result = choice == JFileChooser.APPROVE_OPTION ? fd.getSelectedFile() : null;
    String fileName = null;
    if (result != null) {
      // The path is rebuilt from FileHelper.getPath of the full path plus the file name. The same
      // getPath value is stored as the next start folder.
      fileName = FileHelper.getPath(result.getPath());
      fileName += result.getName();
      lastOpenDir = FileHelper.getPath(result.getPath());
    }

    // Folder results end with "/", so a pick of "/tmp/a" is returned as the FileHelper path part
    // plus "a/".
    if (selectDirectory && fileName != null) {
      fileName += "/";
    }
    return fileName;
  }

  public void setText(String text) {
    // Unlike setData, this also copies the text into the tooltip so a long path can be read in
    // full.
    file.setText(text);
    file.setToolTipText(text);
  }

  public void setSelectDirectory(boolean state) {
    selectDirectory = state;
  }

  /**
   * Enabling is redirected to setEditable, so it toggles the text field and the button but not the
   * component's own enabled state.
   */
  public void setEnabled(boolean state) {
    setEditable(state);
  }

  public long receiveXappData(XmlElement data) {
    // Takes the value of the first child element. The return value is always -1.
    file.setText(data.getElementByIndex(0).getValue());

    return -1;
  }

  public void setTip(String text) {
    setToolTipText(text);
  }

  public void addActionListener(java.awt.event.ActionListener actionListener) {
  }

  public String getData() {
    return file.getText();
  }

  public void setData(String value) {
    file.setText(value);
  }

  public void setEditable(boolean state) {
    file.setEditable(state);
    browse.setEnabled(state);
  }

}
