/*
 * Adds a Spreadsheet menu of row and column commands, each of which edits the data of one shared
 * current sheet. Both fields are static: the first instance constructed becomes rootPlugin,
 * initialise registers it as listener on every XappSpreadsheet in the component store, and
 * setCurrentSpreadsheet sets the sheet that all commands act on. Every command reads the sheet's
 * data, changes it and writes it back with setData. The data holds a columns element of title
 * children, then one row element per sheet row, each with field children, so sheet row r is child
 * r+1 of the data.
 */
package org.belnofen.stone.soup.xapp.plugin.spreadsheet;

import java.util.Vector;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.components.spreadsheet.XappSpreadsheet;
import org.belnofen.stone.soup.xapp.components.spreadsheet.XappSpreadsheetListener;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappSpreadsheetPlugin extends XappPlugin implements XappSpreadsheetListener
  {
  /**
   * Static, so every instance shares one current sheet; it stays null until setCurrentSpreadsheet
   * is called.
   */
  private static XappSpreadsheet currentSheet=null;
  /**
   * Set by the first constructor call only; later instances never replace it.
   */
  private static XappSpreadsheetPlugin rootPlugin=null;

  public static XappSpreadsheetPlugin getRootInstance()
    {
    return rootPlugin;
    }

  public void setCurrentSpreadsheet(XappSpreadsheet sheet)
    {
    currentSheet=sheet;
    }

  public XappSpreadsheetPlugin(String pluginFileName, XmlElement definition)
    {
    super(pluginFileName, definition);
    if(rootPlugin==null)
      {
      rootPlugin=this;
      }
    }

  public void initialise()
    {
    // Each instance registers the same rootPlugin, so running this more than once only sets the
    // same listener again.
    if(getRootInstance()!=null)
      {
      XappComponent[] components=XappRootApplication.getComponentStore().getXappComponents();
      for(int loop=0;loop<components.length;loop++)
        {
        if(components[loop] instanceof XappSpreadsheet)
          {
          ((XappSpreadsheet)components[loop]).setSpreadsheetListener(rootPlugin);
          }
        }
      }
    }

  public XmlElement getMenu()
    {
    XmlElement xMenu=XappMenuFactory.getMenuDefinition("Spreadsheet");
    XappMenuFactory.addSubMenuItem(xMenu,"Row","Add","addRow");
    XappMenuFactory.addSubMenuItem(xMenu,"Row","Remove","removeRow");
    XappMenuFactory.addSubMenuItem(xMenu,"Row","Move Up","moveRowUp");
    XappMenuFactory.addSubMenuItem(xMenu,"Row","Move Down","moveRowDown");
    XappMenuFactory.addSubMenuItem(xMenu,"Row","Insert","insertRow");
    XappMenuFactory.addSubMenuItem(xMenu,"Column","Add","addColumn");
    XappMenuFactory.addSubMenuItem(xMenu,"Column","Rename","renameColumn");
    XappMenuFactory.addSubMenuItem(xMenu,"Column","Insert","insertColumn");
    XappMenuFactory.addSubMenuItem(xMenu,"Column","Remove","removeColumn");
    return xMenu;
    }

  public XmlElement getActions()
    {
    XmlElement xActions=XappPluginFactory.getActionsDefinition();
    XappPluginFactory.addAction(this,xActions,"addColumn");
    XappPluginFactory.addAction(this,xActions,"addRow");
    XappPluginFactory.addAction(this,xActions,"removeColumn");
    XappPluginFactory.addAction(this,xActions,"removeRow");
    XappPluginFactory.addAction(this,xActions,"moveRowUp");
    XappPluginFactory.addAction(this,xActions,"moveRowDown");
    XappPluginFactory.addAction(this,xActions,"renameColumn");
    XappPluginFactory.addAction(this,xActions,"insertColumn");
    XappPluginFactory.addAction(this,xActions,"insertRow");
    return xActions;
    }

  public void addColumn()
    {
    // The current sheet's name is offered as the default column name.
    String newName=XappRootApplication.askForValue("New Column Name",currentSheet.getName());
    XmlElement xData=currentSheet.getData();
    // The new title goes at the end of columns, and each row gets a matching empty field, so rows
    // keep one field per title.
    xData.getElementByName("columns").addChild("title").addValue(newName);
    Vector rows=xData.getElementsByName("row");
    for(int loop=0;loop<rows.size();loop++)
      {
      XmlElement row=(XmlElement)rows.elementAt(loop);
      row.addChild("field").addValue("");
      }
    currentSheet.setData(xData);
    }

  public void insertColumn()
    {
    String position=XappRootApplication.askForSelection("Select","Insert Column",new String[]{"Left","Right"},"Right");
    if(position==null)
      {
      return;
      }
    // Sheet column 0 shows the row numbers, so sheet column c is title and field c-1.
    int column=currentSheet.getSelectedColumn()-1;
    // "Left" puts the title and fields at the selected column's index; "Right" puts them one
    // place after, so Right of the row-number column inserts before the first data column.
    if(position.equals("Right"))
      {
      // With sheet column 2 selected (title 1), Left inserts at index 1 and Right at index 2; with
      // the row-number column 0 selected, Left gives -1 and returns below, while Right gives 0.
      column++;
      }
    if(column<0)
      {
      return;
      }
    String newName=XappRootApplication.askForValue("New Column Name","");
    XmlElement xData=currentSheet.getData();
    XmlElement xTitle=new XmlElement("title");
    xTitle.addValue(newName);
    // The title and each row's field go in at the same index, which keeps titles and fields
    // aligned.
    xData.getElementByName("columns").insertChild(xTitle,column);
    Vector rows=xData.getElementsByName("row");
    for(int loop=0;loop<rows.size();loop++)
      {
      XmlElement row=(XmlElement)rows.elementAt(loop);
      XmlElement field=new XmlElement("field");
      field.addValue("");
      row.insertChild(field,column);
      }
    currentSheet.setData(xData);
    }

  public void removeColumn()
    {
    // The first column is left out of the choices, so names come from index 1. With no data
    // columns there is nothing to choose, so it returns.
    int columnCount=currentSheet.getColumnCount()-1;
    if(columnCount<1)
      {
      return;
      }
    String options[]=new String[columnCount];
    for(int loop=0;loop<columnCount;loop++)
      {
      options[loop]=currentSheet.getColumnName(loop+1);
      }
    String newName=XappRootApplication.askForSelection("Name of Column to Remove", "Select Column", options,options[0]);
    if(newName==null)
      {
      return;
      }
    XmlElement xData=currentSheet.getData();
    Vector columns=xData.getElementByName("columns").getElements();
    XmlElement title=null;
    int index=-1;
    // Matching is by title text, so when two titles share a name the first one is removed; its
    // position becomes index.
    for(int loop=0;loop<columns.size();loop++)
      {
      title=(XmlElement)columns.elementAt(loop);
      if(title.getValue().equals(newName))
        {
        xData.getElementByName("columns").removeChild(title);
        index=loop;
        break;
        }
      }
    // If no title had the chosen text, the sheet is left unchanged.
    if(index==-1)
      {
      return;
      }
    Vector rows=xData.getElementsByName("row");
    for(int loop=0;loop<rows.size();loop++)
      {
      XmlElement row=(XmlElement)rows.elementAt(loop);
      // Each row's removeData gets the same index as the removed title.
      row.removeData(index);
      }
    currentSheet.setData(xData);
    }

  public void removeRow()
    {
    int row=currentSheet.getSelectedRow();
    // A negative selected row means nothing is done.
    if(row<0)
      {
      return;
      }
    XmlElement xData=currentSheet.getData();
    // Sheet row 0 is child 1, since child 0 holds the column titles.
    XmlElement xRemove=xData.getElementByIndex(row+1);
    xData.removeChild(xRemove);
    currentSheet.setData(xData);
    }

  public void moveRowUp()
    {
    int row=currentSheet.getSelectedRow();
    // The first row has no row above it, and child 0 is the column titles.
    if(row<1)
      {
      return;
      }
    XmlElement xData=currentSheet.getData();
    XmlElement xMove=xData.getElementByIndex(row+1);
    xData.removeChild(xMove);
    // Sheet row 2 is child 3; after removal it goes back in at index 2, which makes it sheet row
    // 1.
    xData.insertChild(xMove,row);
    currentSheet.setData(xData);
    }

  public void moveRowDown()
    {
    int row=currentSheet.getSelectedRow();
    // Rows with row+2 above getRowCount return; with getRowCount 5, row 4 stops here but row 3
    // goes on.
    if(row<0 || row+2>currentSheet.getRowCount())
      {
      return;
      }
    XmlElement xData=currentSheet.getData();
    XmlElement xMove=xData.getElementByIndex(row+1);
    xData.removeChild(xMove);
    // The index is taken after removal, so row 3 (child 4) is reinserted at 5 and lands just after
    // the row that followed it.
    xData.insertChild(xMove,row+2);
    currentSheet.setData(xData);
    }

  public void addRow()
    {
    XmlElement xData=currentSheet.getData();
    // The new row gets one field per title and is appended after all existing rows.
    int columns=xData.getElementByName("columns").getElementCount();
    XmlElement xRow=xData.addChild("row");
    for(int loop=0;loop<columns;loop++)
      {
      xRow.addChild("field");
      }
    currentSheet.setData(xData);
    }

  public void renameColumn()
    {
    // With no current sheet the action does nothing.
    if(currentSheet==null)
      {
      return;
      }
    int columnCount=currentSheet.getColumnCount()-1;
    if(columnCount<1)
      {
      return;
      }
    String options[]=new String[columnCount];
    for(int loop=0;loop<columnCount;loop++)
      {
      options[loop]=currentSheet.getColumnName(loop+1);
      }
    String newName=XappRootApplication.askForSelection("Name of Column to Rename", "Select Column", options,options[0]);
    if(newName==null)
      {
      return;
      }
    XmlElement xData=currentSheet.getData();
    Vector columns=xData.getElementByName("columns").getElements();
    XmlElement title=null;
    for(int loop=0;loop<columns.size();loop++)
      {
      // The first title whose text matches is the one renamed.
      if(((XmlElement)columns.elementAt(loop)).getValue().equals(newName))
        {
        title=(XmlElement)columns.elementAt(loop);
        break;
        }
      }
    if(title==null)
      {
      return;
      }

    newName=XappRootApplication.askForValue("Enter new Column Name","");
    // Only the title text changes; the fields in each row stay as they are.
    title.setValue(newName,0);
    currentSheet.setData(xData);
    }

  public void insertRow()
    {
    String position=XappRootApplication.askForSelection("Select","Insert Row",new String[]{"Above","Below"},"Above");
    if(position==null)
      {
      return;
      }

    XmlElement xData=currentSheet.getData();
    int columns=xData.getElementByName("columns").getElementCount();
    // For the Above case, Math.max keeps the index at least 1, so a new row never goes before the
    // column titles.
    int row=currentSheet.getSelectedRow();
    XmlElement xRow=new XmlElement("row");
    for(int loop=0;loop<columns;loop++)
      {
      xRow.addChild("field");  
      }
    // Sheet row r is child r+1 of the data, after the column titles.
    if(position.equals("Above"))
      {
      // Row 2 Above inserts at index 3, before the old sheet row 2; a selected row of -1 gives
      // index 1, the top.
      xData.insertChild(xRow,Math.max(row+1,1));
      }
    else
    if(position.equals("Below"))
      {
      // Row 2 Below inserts at index 4, straight after the selected row; a selected row of -1 also
      // gives index 1.
      xData.insertChild(xRow,row+2);
      }
    currentSheet.setData(xData);
    }
  }
