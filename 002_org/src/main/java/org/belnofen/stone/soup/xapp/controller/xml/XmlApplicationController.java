/*
 * Links the XML document, its schema and the view definition to the tree, form and popup that show
 * them. currentContext is the node being edited: setContext first writes any open form's fields
 * into the old node through updateNode, and the popup and form builders use it as their target.
 * Changes to the schema or view database arrive through dbChanged, which rebuilds the view
 * controller and redisplays the tree and form. Edits refresh the tree and save through
 * XmlApplication when auto-save is on.
 */
package org.belnofen.stone.soup.xapp.controller.xml;

import java.io.File;

import javax.swing.JTextArea;

import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xapp.containers.XappPopup;
import org.belnofen.stone.soup.xapp.xpath.XappXPathDB;
import org.belnofen.stone.soup.xapp.xpath.XappXPathDBChangeListener;
import org.belnofen.stone.soup.xml.XmlElement;

public class XmlApplicationController implements XappXPathDBChangeListener
{
    private XmlElement currentContext;
    private XmlSchemaController schema;
    private XmlSchemaViewController viewController;
    private XappXPathDB.XappSubXPathDB viewDB;
    private XappPopup popup;
    private XTree tree;
    /**
     * Last form built by getFormView; cleared when the model root changes.
     */
    private XForm form;

    /**
     * Both databases get this controller as listener before the controllers are built. With no
     * model root, a new root is created from the schema, and setModelRoot then builds the tree.
     */
    public XmlApplicationController(File root,
                                    XappXPathDB.XappSubXPathDB xSchemaDB,
                                    XmlElement xModelRoot,
                                    XappXPathDB.XappSubXPathDB xViewDB,
                                    XmlApplication application)
    {
        viewDB = xViewDB;
        viewDB.addListener(this);
        viewController = new XmlSchemaViewController(root,viewDB.getRoot());
        xSchemaDB.addListener(this);
        schema = new XmlSchemaController(xSchemaDB);
        if (xModelRoot == null)
        {
            xModelRoot = schema.createRoot();
        }
        currentContext = xModelRoot;

        setModelRoot(xModelRoot);
    }

    public void updateNode(XmlElement data)
    {

        boolean hasChanged = false;

        for (int loop = 0; loop < data.getElementCount(); loop++)
        {
            XmlElement field = data.getElementByIndex(loop);
            String name = field.getName();
            String value = field.getValue().trim();

            if (name.equals("@value"))
            {
                    String oldValue = currentContext.getValue();
                    if (oldValue.equals(value) == false)
                    {
                        hasChanged = true;
                    }
                    if (value.length() >  0)
                    {
                        currentContext.setValue(value,0);
                    }
                    else if (currentContext.getElementCount() > 0)
                    {
                        if (currentContext.getElementByIndex(0) == null)
                        {
                            currentContext.removeData(0);
                        }
                    }
            } else
            {
                if (currentContext.getAttributeValueByName(name) != null)
                {
                    if (currentContext.getAttributeValueByName(name).equals(value) == false)
                    {
                        hasChanged = true;
                        currentContext.setAttributeValue(name, value);
                    }
                }
           }

        }
        if (hasChanged)
        {
            tree.refreshView();
            if (XmlApplication.autoSaveIsOn())
            {
                XmlApplication.save();
            }
        }
    }

    /**
     * The tree is built once and then rebuilt from each new root; the context moves to the root
     * and the tree is redrawn.
     */
    public void setModelRoot(XmlElement modelRoot)
    {
        if (tree == null)
        {
            tree = XappRootApplication.getComponentFactory().buildXTree(modelRoot,viewController);
        }
        tree.addReceiver(XappRootApplication.getRoot());
        tree.buildTree(modelRoot);
        // The form still shows the old model, so it is not flushed into the new root.
        currentContext = modelRoot;
        form = null;
        tree.refreshView();
    }

    /**
     * Replaces the view database, view controller and schema. With recreateDocument the document
     * is replaced by a new root from the schema; otherwise the current document stays.
     */
    public void setSchema(File root, XappXPathDB.XappSubXPathDB xSchemaDB, XappXPathDB.XappSubXPathDB xSchemaViewDB,boolean recreateDocument)
    {
        viewDB = xSchemaViewDB;
        viewDB.addListener(this);
        viewController = new XmlSchemaViewController(root,viewDB.getRoot());
        tree.setViewController(viewController);
        xSchemaDB.addListener(this);
        schema = new XmlSchemaController(xSchemaDB);
        if (recreateDocument)
        {
            currentContext = schema.createRoot();
            setModelRoot(currentContext);
        }
    }


    public XmlElement getModelRoot()
    {
        return tree.getData();
    }

    /**
     * The old node receives the form's edits before the switch. When the schema has no definition
     * for the node's name, the method returns with the context unchanged. Otherwise the
     * definition's notes text goes into the notes text area, if a notes component exists and is an
     * XForm.
     */
    public void setContext(XmlElement context)
    {
        if (form != null)
        {
            XmlElement data = form.getData();
            updateNode(data);
        }
        XmlElement xDefinition = schema.getDefinitionFor(context.getName());
        if (xDefinition == null)
        {
            return;
        }
        XmlElement xNotes = xDefinition.getElementByName("notes");
        XappComponent notes = XappRootApplication.getComponent("notes");
        if (xNotes != null && notes != null)
        {
            if (notes instanceof XForm)
            {
                ((JTextArea)((XForm)notes).getElement("notes")).setText(xNotes.getValue());
            }
        }
        currentContext = context;
    }

    public XmlElement getContext()
    {
        return currentContext;
    }

    public XTree getTreeView()
    {
        return tree;
    }

    /**
     * Hides any earlier popup and builds a new one for the current node on each call.
     */
    public XappPopup getPopup()
    {
        if (popup != null)
        {
            popup.hide();
        }
        popup = new XmlPopupFactory(this,schema).createPopup(tree.getData(),currentContext);
        popup.addReceiver(XappRootApplication.getRoot());
        return popup;
    }

    /**
     * Builds a new form on each call and keeps it, so the next setContext flushes its edits.
     */
    public XForm getFormView()
    {
        form = new XmlFormFactory(this, schema, viewController).createForm(tree.getData(), currentContext, new XappComponentStore());
        form.addReceiver(XappRootApplication.getRoot());
        return form;
    }

    /**
     * Applies the popup action to the document through the popup factory, then redraws the tree
     * and auto-saves as updateNode does.
     */
    public void processPopupAction(XmlElement action)
    {
        new XmlPopupFactory(this,schema).processAction(tree.getData(),currentContext,action);
        tree.refreshView();
        if (XmlApplication.autoSaveIsOn())
        {
            XmlApplication.save();
        }
    }

    /**
     * Rebuilds the view controller with the same file root from the view database's current root,
     * so definition changes show in the tree and in a rebuilt form.
     */
    public void dbChanged(XappXPathDB xPathDB)
    {
        viewController = new XmlSchemaViewController(viewController.getRoot(),viewDB.getRoot());
        tree.setViewController(viewController);
        tree.refreshView();
        XmlApplication root = (XmlApplication)XappRootApplication.getRoot();
        XmlApplication.openForm(XappRootApplication.getConfig().getRoot(),currentContext);

    }
}
