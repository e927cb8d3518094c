/*
 * Base for applications that edit an XML document through a tree view and a form, configured from
 * the xapp definition file. The constructor reads the xTree settings and creates an
 * XmlApplicationController, which owns the tree, form, popup and schema. It then places the tree
 * and form in the scroll panes named by the view and form attributes plus "Pane", and shows the
 * frame. As receiver it turns form posts, popup choices and tree clicks into controller calls.
 * Static helpers reach the running instance through XappRootApplication.getRoot(), and three
 * working file managers handle the document, schema and schema-view files.
 */
package org.belnofen.stone.soup.xapp.controller.xml;

import java.io.File;

import org.belnofen.stone.soup.xapp.XApplication;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xapp.containers.XappPopup;
import org.belnofen.stone.soup.xapp.containers.XappScrollPane;
import org.belnofen.stone.soup.xapp.filebrowser.XappFileBrowser;
import org.belnofen.stone.soup.xapp.helper.XappWorkingFileManager;
import org.belnofen.stone.soup.xapp.xpath.XappXPathDB;
import org.belnofen.stone.soup.xml.XmlElement;

public abstract class XmlApplication extends XApplication implements XappReceiver
{
    private XmlApplicationController controller;
    private XappWorkingFileManager workingFileManager = new XappWorkingFileManager(null,"untitled","Xml File","xml");
    private XappWorkingFileManager schemaFileManager = new XappWorkingFileManager(null,"untitled","Schema File","xml");
    private XappWorkingFileManager schemaViewFileManager = new XappWorkingFileManager(null,"untitled-view","Schema View File","xml");
    private String viewName;
    private String formName;
    /**
     * Path of the schema last opened, kept so reinitialise can reopen it.
     */
    private String schemaFile;

    // Setup.
    public XmlApplication(String xappDefinitionFile) throws Exception
    {
        super(xappDefinitionFile);
        XTree tree = buildTree();
        initialise();
        // Must follow buildTree, which creates the controller.
        XForm form = controller.getFormView();
        ((XappScrollPane)XappRootApplication.getComponent(viewName+"Pane")).add(tree);
        ((XappScrollPane)XappRootApplication.getComponent(formName+"Pane")).add(form);
        getFrame().show();
        controller.getTreeView().refreshView();
    }

    private XTree buildTree()
    {
        XappXPathDB.XappSubXPathDB xTreeSchemaDB = getXAppConfig().getSubXPathDB("xapp/application/xTree/schema");
        XappXPathDB.XappSubXPathDB xTreeViewDB = getXAppConfig().getSubXPathDB("xapp/application/xTree/view");

        viewName = xTreeViewDB.getRoot().getAttributeValueByName("name");

        XmlElement xDefaultTree = getXAppConfig().findElement("xapp/application/xTree/tree");
        // The first child of the configured default tree becomes the document; when it is null,
        // the controller creates a root from the schema.
        controller = new XmlApplicationController(new File(xTreeViewDB.getRootPath()),xTreeSchemaDB,xDefaultTree.getElementByIndex(0),xTreeViewDB,this);
        XmlElement xTree = getXAppConfig().findElement("xapp/application/xTree");
        // Overwrites the name read from the view root. The xTree element's view attribute decides
        // the container name and pane, and when that attribute is absent setContainer is skipped.
        viewName = xTree.getAttributeValueByName("view");
        formName = xTree.getAttributeValueByName("form");
        XTree tree = controller.getTreeView();

        if (viewName != null)
        {
            setContainer(viewName, tree);
        }

        return tree;

    }

    /**
     * Saves the document, the selected node and the schema path before the base reinitialise runs.
     * It then builds a new controller and restores all three on it. The schema is reopened with
     * recreateDocument false so the restored document is kept.
     */
    public void reinitialise()
    {
        XmlElement model = getXmlData();
        XmlElement context = getCurrentSelectedNode();
        String schema = schemaFile;
        super.reinitialise();
        XTree tree = buildTree();
        setXmlData(model);
        controller.setContext(context);
        if (schema != null)
        {
            openSchema(schema,false);
        }
        XForm form = controller.getFormView();
        ((XappScrollPane)XappRootApplication.getComponent(viewName+"Pane")).add(tree);
        ((XappScrollPane)XappRootApplication.getComponent(formName+"Pane")).add(form);
    }


    public void processDropAction(String file, int posX, int posY)
    {
    }

    //=================================== XappReceiver  ======================================
    public void processPost(XmlElement data)
    {
        data = data.getElementByName("data");
        if (data != null)
        {
            // Only the node form's posts are handled: their fields are written into the selected
            // node and the form is rebuilt.
            if (data.getAttributeValueByName("name").equals("xmlNodeForm"))
            {
                controller.updateNode(data);
                openForm(controller.getModelRoot(),data);
            }

        }

    }
    public void processPopupAction(XmlElement data)
    {
        controller.processPopupAction(data.getElementByIndex(0));
    }

    /**
     * setContext runs first, so edits in the current form are written to the previous node before
     * the form is rebuilt for the new one. A right click also shows a popup built for that node.
     */
    public void processTreeAction(XmlElement dataRoot, XmlElement dataSource, boolean rightButton, int posX, int posY)
    {
        controller.setContext(dataSource);
        openForm(dataRoot,dataSource);
        if (rightButton)
        {
            XappPopup popup = controller.getPopup();
            popup.show(getFrame(),posX, posY+50);
        }
    }

    // ==================================== Form support =================================
    public static XmlApplication getRoot()
    {
        return (XmlApplication)XappRootApplication.getRoot();
    }

    public static void openForm(XmlElement root, XmlElement target)
    {
        getRoot()._openForm(root,target);

    }

    /**
     * The controller recreates the form from its current context and model root, and the form is
     * then put in the form pane.
     */
    public void _openForm(XmlElement root, XmlElement target)
    {
        ((XappScrollPane)XappRootApplication.getComponent(formName+"Pane")).add(controller.getFormView());
        getFrame().refresh();
    }

    public void setXmlData(XmlElement xData)
    {
        controller.setModelRoot(xData);
    }

    /**
     * Reads through the running instance, so it returns the tree data of the root application.
     */
    public static XmlElement getXmlData()
    {
        return getRoot().controller.getModelRoot();
    }

    public void setSchema(File root, XappXPathDB.XappSubXPathDB schemaDB, XappXPathDB.XappSubXPathDB schemaViewDB, boolean recreateDocument)
    {
        controller.setSchema(root,schemaDB,schemaViewDB,recreateDocument);
    }




    /**
     * Returns false and keeps the current document when the manager yields no XML.
     */
    public boolean open()
    {
        XmlElement newData = workingFileManager.openFileAsXml();
        if (newData != null)
        {
            setXmlData(newData);
            return true;
        }

        return false;
    }

    /**
     * Asks for a schema file and opens it with a new document built from that schema.
     */
    public void openSchema()
    {

        String file = schemaFileManager.getFileToOpen();
        if (file != null)
        {
            openSchema(file,true);
        }
    }

    /**
     * The view file is found by swapping the last four characters of the schema path for
     * "-view.xml", so "orders.xml" gives "orders-view.xml". If that file does not exist the user
     * is asked for one, and if none is chosen nothing changes. The schema path is stored only
     * after setSchema returns, and any exception is shown to the user.
     */
    public void openSchema(String schemaFile, boolean recreateDocument)
    {

        XappFileBrowser browser = XappRootApplication.getComponentFactory().buildFileBrowser(" schema view file","Xml Schema","xml");
        browser.transferDirectory(" schema file");

        try
        {
            XappXPathDB schemaDB = new XappXPathDB(schemaFile);
            String file = schemaFile.substring(0, schemaFile.length()-4);
            file = file+"-view.xml";
            if (new File(file).exists() == false)
            {
                file = schemaViewFileManager.getFileToOpen();
            } else
            {
                schemaViewFileManager.setWorkingFileName(file);
            }
            if (file != null)
            {
                XappXPathDB schemaViewDB = new XappXPathDB(file);
                setSchema(new File(file).getParentFile(),schemaDB.getSubXPathDB(""),schemaViewDB.getSubXPathDB(""),recreateDocument);
                this.schemaFile = schemaFile;
            }


        } catch (Exception e)
        {
            XappRootApplication.displayException(e);
        }


    }

    public static boolean save()
    {
        return getRoot()._save();
    }

    public boolean _save()
    {
        return workingFileManager.save(getXmlData());
    }

    public boolean isSaveFileSet()
    {
        return workingFileManager.isWorkingFileSet();
    }

    public String getCurrentWorkingFileName()
    {
        return workingFileManager.getCurrentFile();
    }

    public void clearCurrentFile()
    {
        workingFileManager.clearWorkingFileName();
    }

    public boolean saveAs()
    {

        // A null result means no file was chosen. Otherwise the result of the save is returned.
        if (workingFileManager.saveAs() == null)
        {
            return false;
        }
        return workingFileManager.save(getXmlData());
    }

    /**
     * Returns true only when a save file is set and the root application's auto-save is on. In
     * either other case the frame title is marked with unsaved changes.
     */
    public static boolean autoSaveIsOn()
    {
        if (getRoot().isSaveFileSet() == false)
        {
            getRoot().getFrame().setTitle(getRoot().getTitle()+" - * Unsaved changes");
            return false;
        }
        boolean state= XappRootApplication.autoSaveIsOn();
        if (state == false)
        {
            getRoot().getFrame().setTitle(getRoot().getTitle()+" - * Unsaved changes");
        }
        return state;
    }

    public String getSchemaFile()
    {
        return schemaFile;
    }

    public XmlElement getCurrentSelectedNode()
    {
        return controller.getContext();
    }

}
