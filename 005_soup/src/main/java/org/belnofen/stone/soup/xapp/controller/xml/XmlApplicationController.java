/*
 * Keeps the edited XML model for XmlApplication: the model root lives in the XTree, and
 * currentContext is the selected node that forms, popups and updates act on. Forms and popups are
 * made by factories from the schema and view controllers. The last form built is kept, so that
 * setContext can write its edits into the previous node before the selection moves. Form edits,
 * popup actions and drops refresh the tree; the first two also save when auto-save is on. The
 * controller listens to both the schema and the view XPath DB and rebuilds the view controller
 * when either one changes.
 */
package org.belnofen.stone.soup.xapp.controller.xml;

import java.awt.Point;
import java.io.File;

import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.components.XappTextArea;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xapp.containers.XappPopup;
import org.belnofen.stone.soup.xapp.xpath.XappXPathDB;
import org.belnofen.stone.soup.xapp.xpath.XappXPathDBChangeListener;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlHelper;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.belnofen.stone.soup.xray.XRayMonitor;
import org.belnofen.stone.soup.xray.XRayWrapper;

public class XmlApplicationController implements XappXPathDBChangeListener {

  private XmlElement currentContext;
  private XmlSchemaController schema;
  private XmlSchemaViewController viewController;
  private XappXPathDB.XappSubXPathDB viewDB;
  private XappPopup popup;
  private XTree tree;
  /**
   * Last form built by getFormView, whose data setContext writes back; it is cleared when the
   * model root changes.
   */
  private XForm form;

  /**
   * The view and schema controllers are built before setModelRoot, which needs the schema's root
   * name and the view controller for the tree. currentContext is set beforehand, so it holds the
   * given root even if setModelRoot rejects it.
   */
  public XmlApplicationController(File root, XappXPathDB.XappSubXPathDB xSchemaDB, XmlElement xModelRoot, XappXPathDB.XappSubXPathDB xViewDB, XmlApplication application) {
    viewDB = xViewDB;
    viewDB.addListener(this);
    viewController = new XmlSchemaViewController(root, viewDB.getRoot());

    xSchemaDB.addListener(this);
    schema = new XmlSchemaController(xSchemaDB);

    if (xModelRoot == null) {
      xModelRoot = schema.createRoot();
    }
    currentContext = xModelRoot;
    setModelRoot(xModelRoot);
  }

  public void updateNode(XmlElement data) {
    boolean hasChanged = false;
    if (currentContext.getAttributeValueByName("_free-form") != null) {
      XmlElement newName = data.getElementByName("@name");
      if (newName != null && !currentContext.getName().equals(newName.getValue())) {
        currentContext.setName(newName.getValue());
        hasChanged = true;
      }
    }

    for (int loop = 0; loop < data.getElementCount(); loop++) {
      XmlElement field = data.getElementByIndex(loop);
      String name = field.getName();
      String value = field.getValue().trim();

      if (!name.equals("@name")) {
        if (name.equals("@value")) {
          String oldValue = currentContext.getValue();
          if (!oldValue.equals(value)) {
            hasChanged = true;
          }
          // A blank value does not set empty text. It removes the first data entry only when the
          // node has content and getElementByIndex(0) finds no element there, so a leading child
          // element is kept.
          if (value.length() > 0) {
            currentContext.setValue(value, 0);
          }
          else {
            if(currentContext.getElementCount() > 0 && currentContext.getElementByIndex(0) == null){
              currentContext.removeData(0);
            }
          }
        }
        else {
          if (currentContext.getAttributeValueByName(name) != null && !currentContext.getAttributeValueByName(name).equals(value)) {
            hasChanged = true;
            currentContext.setAttributeValue(name, value);
          }
        }
      }
    }

    if (hasChanged) {
      tree.refreshView();
      if (XmlApplication.autoSaveIsOn()) {
        XmlApplication.save();
      }
    }
  }

  public void createNewModel() {
    setModelRoot(schema.createRoot());
  }

  /**
   * A root whose name differs from the schema's root name is ignored silently. An accepted root is
   * wrapped by XRayWrapper, so getModelRoot returns the wrapped element rather than the one passed
   * in. The XTree is built on the first accepted root and reused after that.
   */
  public void setModelRoot(XmlElement modelRoot) {
    if (!modelRoot.getName().equals(schema.getRootName())) {
      return;
    }
    modelRoot = XRayWrapper.wrap(modelRoot, new XRayMonitor(), true);

    if (tree == null) {
      tree = XappRootApplication.getComponentFactory().buildXTree(modelRoot, viewController);
      tree.addReceiver(XappRootApplication.getRoot());
    }

    tree.buildTree(modelRoot);
    // The new root becomes the context; the form still shows the old model, so it is not flushed
    // into the new root.
    currentContext = modelRoot;
    form = null;
    tree.refreshView();
  }

  /**
   * Registers on the new DBs and swaps both controllers. The current model is kept unless
   * recreateDocument asks for a new root from the new schema, and a kept model is not checked
   * against the new root name.
   */
  public void setSchema(File root, XappXPathDB.XappSubXPathDB xSchemaDB, XappXPathDB.XappSubXPathDB xSchemaViewDB, boolean recreateDocument) {
    viewDB = xSchemaViewDB;
    viewDB.addListener(this);
    viewController = new XmlSchemaViewController(root, viewDB.getRoot());
    tree.setViewController(viewController);

    xSchemaDB.addListener(this);
    schema = new XmlSchemaController(xSchemaDB);

    if (recreateDocument) {
      createNewModel();
    }

  }

  /**
   * The tree holds the model, so this returns the wrapped root from setModelRoot.
   */
  public XmlElement getModelRoot() {
    return tree.getData();
  }

  /**
   * Pending form edits are applied before currentContext moves, because updateNode writes into
   * currentContext. If the schema defines the node's element with a "notes" child and an XForm
   * named "notes" exists, its "notes" text area shows that text.
   */
  public void setContext(XmlElement context) {
    if (form != null) {
      updateNode(form.getData());
    }

    XmlElement xDefinition = schema.getDefinitionFor(context.getName());
    if (xDefinition != null) {
      XmlElement xNotes = xDefinition.getElementByName("notes");
      XappComponent notes = XappRootApplication.getComponent("notes");
      if (xNotes != null && notes != null && notes instanceof XForm) {
        ((XappTextArea) ((XForm) notes).getElement("notes")).setData(xNotes.getValue());
      }
    }
    currentContext = context;
  }

  public XmlElement getContext() {
    return currentContext;
  }

  public XTree getTreeView() {
    return tree;
  }

  /**
   * Hides any earlier popup, then builds a new one for the current node. Its actions go to the
   * root application, which passes them back through processPopupAction.
   */
  public XappPopup getPopup() {
    if (popup != null) {
      popup.hide();
    }

    popup = new XmlPopupFactory(this, schema, viewController).createPopup(tree.getData(), currentContext);
    popup.addReceiver(XappRootApplication.getRoot());
    return popup;
  }

  public XForm getFormView() {
    // Builds a new form on each call and keeps it in form, so the next setContext writes this
    // form's data back.
    form = new XmlFormFactory(this, schema, viewController).createForm(tree.getData(), currentContext, new XappComponentStore());
    form.addReceiver(XappRootApplication.getRoot());
    return form;
  }

  public void processPopupAction(XmlElement action) {
    new XmlPopupFactory(this, schema, viewController).processAction(tree.getData(), currentContext, action);
    tree.refreshView();
    if (XmlApplication.autoSaveIsOn()) {
      XmlApplication.save();
    }
  }

  /**
   * The drop point is relative to the frame, so the frame's position is added to find the
   * component under it. Example: a frame at (100, 200) and a drop at (30, 40) probe (130, 240),
   * while the tree itself is asked about (30, 40). A drop on a tree node adds the loaded file as
   * its child if the schema allows it; any other drop makes the file the model root, subject to
   * setModelRoot's root-name check.
   */
  public void processDropAction(String file, int posX, int posY) {
    Point offset = XappRootApplication.getComponentFactory().getComponentPosition(XappRootApplication.getRoot().getFrame());
    XappComponent component = XappRootApplication.getComponentFactory().getComponentAtPosition(new Point(posX + offset.x, posY + offset.y));
    XmlElement newElement = XmlLoader.load(file);

    if (component != null && component instanceof XTree) {
      XmlElement element = ((XTree) component).getElementAt(posX, posY);
      if (element != null) {
        if (getSchema().canAddChild(getModelRoot(), element, newElement)) {
          XmlElement root = getModelRoot();
          getSchema().addChild(root, element, newElement);
          tree.refreshView();
          tree.selectNode(newElement);
        }
        else {
          XappRootApplication.displayMessage("You can not add an element of type " + newElement.getName() + " to an element of type " + element.getName());
        }
        tree.refreshView();
        return;
      }
    }
    setModelRoot(newElement);
    tree.refreshView();
    tree.selectNode(newElement);
  }

  /**
   * Moves an existing node. If the node under the drop accepts it, the dragged node leaves its
   * current parent and becomes a child of that node. Otherwise it is tried as a sibling: with
   * parent P holding [A, B, C] and a drop on B, the node is added to P at B's index, 1, if P
   * accepts it. A drop on an empty part of the tree changes nothing; a drop outside the tree makes
   * the node the model root.
   */
  public void processDropAction(XmlElement data, int posX, int posY) {
    Point offset = XappRootApplication.getComponentFactory().getComponentPosition(XappRootApplication.getRoot().getFrame());
    XappComponent component = XappRootApplication.getComponentFactory().getComponentAtPosition(new Point(posX + offset.x, posY + offset.y));

    if (component != null && component instanceof XTree) {
      XmlElement element = ((XTree) component).getElementAt(posX, posY);
      if (element != null) {
        XmlElement root = getModelRoot();
        if (getSchema().canAddChild(root, element, data)) {
          XmlElement parent = XmlHelper.getParent(root, data);
          if (parent != null) {
            parent.removeChild(data);
          }
          getSchema().addChild(root, element, data);
          tree.refreshView();
          tree.selectNode(data);
        }
        else {
          XmlElement parent = XmlHelper.getParent(root, element);
          if (parent != null) {
            int index = XmlHelper.getIndexOf(parent, element);
            if (getSchema().canAddChild(root, parent, data)) {
              element = parent;
              parent = XmlHelper.getParent(root, data);
              if (parent != null) {
                parent.removeChild(data);
              }
              getSchema().addChild(root, element, data, index);
              tree.refreshView();
              tree.selectNode(data);
            }
            else {
              XappRootApplication.displayMessage("You can not add an element of type " + data.getName() + " to an element of type " + element.getName());
            }
          }
          else {
            XappRootApplication.displayMessage("You can not add an element of type " + data.getName() + " to an element of type " + element.getName());
          }
        }
      }
    }
    else {
      setModelRoot(data);
      tree.refreshView();
      tree.selectNode(data);
    }
  }

  @Override
  public void dbChanged(XappXPathDB xPathDB) {
    // Keeps the view controller's root directory but takes the view DB's current root, then
    // refreshes the tree and rebuilds the form for the selected node.
    viewController = new XmlSchemaViewController(viewController.getRoot(), viewDB.getRoot());
    tree.setViewController(viewController);
    tree.refreshView();
    XmlApplication root = (XmlApplication) XappRootApplication.getRoot();
    XmlApplication.openForm(XappRootApplication.getConfig().getRoot(), currentContext);
  }

  public XmlSchemaController getSchema() {
    return schema;
  }

}
