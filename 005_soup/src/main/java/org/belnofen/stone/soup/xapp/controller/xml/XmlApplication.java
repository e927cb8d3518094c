/*
 * Runs an XML editing application. It reads tree, schema and form settings from the application
 * definition and hands them to an XmlApplicationController. It then places the controller's tree
 * and form into the scroll panes named after the configured view and form plus "Pane". Tree
 * clicks, popup choices, drops and form posts arrive here as receiver callbacks and are passed to
 * the controller, which holds the model and the selected node. Documents go through one
 * working-file manager, and schema files and their "-view" companions through two others. The
 * static helpers reach the running instance through XappRootApplication.getRoot(), so they act on
 * the root application.
 */
package org.belnofen.stone.soup.xapp.controller.xml;

import java.io.File;

import org.belnofen.stone.soup.xapp.XApplication;
import org.belnofen.stone.soup.xapp.XappApplicationFrame;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xapp.containers.XappPopup;
import org.belnofen.stone.soup.xapp.containers.XappScrollPane;
import org.belnofen.stone.soup.xapp.filebrowser.XappFileBrowser;
import org.belnofen.stone.soup.xapp.helper.XappWorkingFileManager;
import org.belnofen.stone.soup.xapp.xpath.XappXPathDB;
import org.belnofen.stone.soup.xml.XmlDOCTYPEParser;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.XmlParser;

abstract public class XmlApplication extends XApplication implements XappReceiver {

  private XmlApplicationController controller;
  /**
   * Created by a field initialiser, which Java runs only after the super constructor returns, so
   * it is still null while XApplication's constructor runs.
   */
  private XappWorkingFileManager workingFileManager = new XappWorkingFileManager(null, "untitled", "Xml File", "xml");
  private XappWorkingFileManager schemaFileManager;
  private XappWorkingFileManager schemaViewFileManager;
  private String viewName;
  private String formName;
  /**
   * Path of the open schema file, which reinitialise reopens. It is set from the config's schema
   * "_src" attribute, by setSchema and by openSchema.
   */
  private String schemaFile;

  /**
   * buildTree must run first: it creates the controller and sets viewName and formName, which the
   * following lines rely on. The form is built after the tree, so it shows the controller's
   * starting context, the model root.
   */
  public XmlApplication(String xappDefinitionFile) throws Exception {
    super(xappDefinitionFile);
    schemaFileManager = new XappWorkingFileManager(null, "untitled", "Schema File", "schema");
    schemaViewFileManager = new XappWorkingFileManager(null, "untitled-view", "Schema View File", "schema-view");
    XTree tree = buildTree();
    XForm form = controller.getFormView();
    ((XappScrollPane)XappRootApplication.getComponent(viewName + "Pane")).add(tree);
    ((XappScrollPane)XappRootApplication.getComponent(formName + "Pane")).add(form);
    initialise();
    controller.getTreeView().refreshView();
  }
  
  /**
   * Takes the same steps as the single-argument constructor, with the frame passed on to
   * XApplication.
   */
  public XmlApplication(String xappDefinitionFile, XappApplicationFrame frame) throws Exception {
    super(xappDefinitionFile, frame);
    schemaFileManager = new XappWorkingFileManager(null, "untitled", "Schema File", "schema");
    schemaViewFileManager = new XappWorkingFileManager(null, "untitled-view", "Schema View File", "schema-view");
    XTree tree = buildTree();
    XForm form = controller.getFormView();
    ((XappScrollPane)XappRootApplication.getComponent(viewName + "Pane")).add(tree);
    ((XappScrollPane)XappRootApplication.getComponent(formName + "Pane")).add(form);
    initialise();
    controller.getTreeView().refreshView();    
  }
  
  /**
   * Creates a new controller from the "xapp/application/xTree" settings and replaces any earlier
   * one. It passes the view DB's root path as the view directory, the schema DB, and the first
   * child of the "tree" element as the starting model; when that child is null, the controller
   * makes a root from the schema.
   */
  private XTree buildTree() {
    XappXPathDB.XappSubXPathDB xTreeSchemaDB = getXAppConfig().getSubXPathDB("xapp/application/xTree/schema");
    XappXPathDB.XappSubXPathDB xTreeViewDB = getXAppConfig().getSubXPathDB("xapp/application/xTree/view");
    viewName = xTreeViewDB.getRoot().getAttributeValueByName("name");

    XmlElement xDefaultTree = getXAppConfig().findElement("xapp/application/xTree/tree");
    controller = new XmlApplicationController(new File(xTreeViewDB.getRootPath()), xTreeSchemaDB, xDefaultTree.getElementByIndex(0), xTreeViewDB, this);

    // schemaFile is overwritten only when the config lists a schema child, and its value comes
    // from that child's "_src" attribute.
    XmlElement xSchema = getXAppConfig().findElement("xapp/application/xTree/schema/");
    if (xSchema != null && xSchema.getElementByIndex(0) != null) {
      schemaFile = xSchema.getElementByIndex(0).getAttributeValueByName("_src");
    }

    XmlElement xTree = getXAppConfig().findElement("xapp/application/xTree");
    // Replaces the name read above from the view DB root; the pane lookups use this "view"
    // attribute value.
    viewName = xTree.getAttributeValueByName("view");
    formName = xTree.getAttributeValueByName("form");

    XTree tree = controller.getTreeView();
    // Without a "view" attribute the tree is not registered as a container.
    if (viewName != null) {
      setContainer(viewName, tree);
    }
    return tree;
  }

  
  @Override
  public void reinitialise() {
    // The model, selected node and schema path are saved first, because buildTree replaces the
    // controller and with it these values. getXmlData reads the root application's model.
    XmlElement model = getXmlData();
    XmlElement context = getCurrentSelectedNode();
    String schema = schemaFile;

    super.reinitialise();
    
    XTree tree = buildTree();
    // Order matters here: the model comes first, then the context, which setContext looks up in
    // the schema. The schema is reopened with recreateDocument false so the restored model is
    // kept. The form is built last, so it shows the restored node.
    setXmlData(model);
    controller.setContext(context);
    if (schema != null) {
      openSchema(schema, false);
    }
    XForm form = controller.getFormView();

    ((XappScrollPane)XappRootApplication.getComponent(viewName + "Pane")).add(tree);
    ((XappScrollPane)XappRootApplication.getComponent(formName + "Pane")).add(form);
  }

  @Override
  public void processDropAction(String file, int posX, int posY) {
    controller.processDropAction(file, posX, posY);
  }
  
  @Override
  public void processDropAction(XmlElement node, int posX, int posY) {
    controller.processDropAction(node, posX, posY);
  }
  
  @Override
  public void processPost(XmlElement data) {
    // Only a "data" child whose name attribute is "xmlNodeForm" is applied: its fields are written
    // into the selected node, then the form is rebuilt.
    data = data.getElementByName("data");
    if (data != null) {
      if (data.getAttributeValueByName("name").equals("xmlNodeForm")) {
        controller.updateNode(data);
        XmlApplication.openForm(controller.getModelRoot(), data);
      }
    }    
  }
    
  @Override
  public void processPopupAction(XmlElement data) {
    controller.processPopupAction(data.getElementByIndex(0));
  }
  
  @Override
  public void processTreeAction(XmlElement dataRoot, XmlElement dataSource, boolean rightButton, int posX, int posY) {
    // setContext first writes edits from the open form into the previously selected node, so it
    // must come before the form is rebuilt for dataSource.
    controller.setContext(dataSource);
    XmlApplication.openForm(dataRoot, dataSource);
    
    if (rightButton) {
      XappPopup popup = controller.getPopup();
      // The popup appears 50 pixels below the click position, relative to the frame.
      popup.show(getFrame(), posX, posY + 50);
    }
  }
  
  public static XmlApplication getRoot() {
    return (XmlApplication) XappRootApplication.getRoot();
  }

  /**
   * Asks in a file browser for the definition file of a Xapp Xml application and returns the file
   * chosen.
   */
  public static String chooseDefinitionFile() {
    return XappRootApplication.getComponentFactory().buildFileBrowser("Xapp Xml Application", "Xml", "xml").getOpenFile();
  }
  
  /**
   * Delegates to the root application. The form is built from the controller's current context, so
   * callers set the context before calling.
   */
  public static void openForm(XmlElement root, XmlElement target) {
    ((XmlApplication)XappRootApplication.getRoot())._openForm(root, target);
  }

  /**
   * Each call builds a new form object, adds it to the form pane, and refreshes the frame to show
   * it.
   */
  public void _openForm(XmlElement root, XmlElement target) {
    ((XappScrollPane)XappRootApplication.getComponent(formName + "Pane")).add(controller.getFormView());
    getFrame().refresh();
  }

  public void setXmlData(XmlElement xData) {
    controller.setModelRoot(xData);
  }

  /**
   * Reads the root application's model; _save and reinitialise rely on that.
   */
  public static XmlElement getXmlData() {
    return XmlApplication.getXmlData(XmlApplication.getRoot());
  }

  public static XmlElement getXmlData(XmlApplication application) {
    return application.controller.getModelRoot();
  }

  public void setSchema(File root, XappXPathDB.XappSubXPathDB schemaDB, XappXPathDB.XappSubXPathDB schemaViewDB, boolean recreateDocument) {
    // openSchema passes the view file's parent directory as root, so this holds a directory path
    // until openSchema overwrites it.
    schemaFile = root.getAbsolutePath();
    controller.setSchema(root, schemaDB, schemaViewDB, recreateDocument);
  }

  /**
   * Parses the chosen file with a DOCTYPE tag parser attached, so that its entities can be
   * embedded into the result. It returns true whenever a document was read, even when setModelRoot
   * keeps the old model because the root name differs from the schema's root.
   */
  public boolean open() {
    XmlParser parser = new XmlParser();

    XmlDOCTYPEParser docParser = new XmlDOCTYPEParser();
    parser.addTagParser(docParser);
    XmlElement newData = workingFileManager.openFileAsXml(parser);
    newData = docParser.embedEnitities(newData);

    if (newData != null) {
      setXmlData(newData);
      return true;
    }
    return false;
  }
  
  public void openSchema() {
    String file = schemaFileManager.getFileToOpen();
    if (file != null) {
      openSchema(file, true);
    }
  }

  
  /**
   * Expects the schema path in args[1] and "true" or "false" in args[2]; following
   * Boolean.parseBoolean, any other text counts as false.
   */
  public void openSchema(String[] args) {
    openSchema(args[1], Boolean.parseBoolean(args[2]));
  }

  
  /**
   * Looks for the view file beside the schema with "-view" appended, e.g. "/data/orders.schema"
   * gives "/data/orders.schema-view". If that file does not exist, the user is asked for one, and
   * a null choice changes nothing. An exception from reading either file is shown to the user
   * rather than thrown.
   */
  public void openSchema(String schemaFile, boolean recreateDocument) {
    XappFileBrowser browser = XappRootApplication.getComponentFactory().buildFileBrowser(" schema view file", "Xml Schema", "schema");
    browser.transferDirectory(" schema file");
    try {
      XappXPathDB schemaDB = new XappXPathDB(schemaFile);
      String file = new File(schemaFile + "-view").getAbsolutePath();
      if (!new File(file).exists()) {
        file = schemaViewFileManager.getFileToOpen();
      }
      else {
        schemaViewFileManager.setWorkingFileName(file);
      }

      if (file != null) {
        XappXPathDB schemaViewDB = new XappXPathDB(file);
        setSchema(new File(file).getParentFile(), schemaDB.getSubXPathDB(""), schemaViewDB.getSubXPathDB(""), recreateDocument);
        // Must follow setSchema, which has just stored the view file's directory in schemaFile.
        this.schemaFile = schemaFile;
      }
    } catch (Exception e) {
      XappRootApplication.displayException(e);
    }
  }
  
  public static boolean save(){
    return ((XmlApplication)XappRootApplication.getRoot())._save();
  }
  
  public boolean _save(){
    return workingFileManager.save(XmlApplication.getXmlData());
  }
  
  public boolean isSaveFileSet(){
    return workingFileManager.isWorkingFileSet();
  }
  
  public String getCurrentWorkingFileName(){
    return workingFileManager.getCurrentFile();
  }
  
  public void clearCurrentFile(){
    workingFileManager.clearWorkingFileName();
  }
  
  /**
   * Clearing the working file name makes the next save ask for a file; the new model is a fresh
   * root made by the schema.
   */
  public void newFile() {
    if (XappRootApplication.askForConfirmation("Discard current data and create new")) {
      workingFileManager.clearWorkingFileName();
      controller.createNewModel();
    }
  }
  
  public boolean saveAs() {
    // A null from saveAs ends the call with false, and nothing is saved.
    if (workingFileManager.saveAs() == null){
      return false;
    }
    return workingFileManager.save(XmlApplication.getXmlData());
  }

  /**
   * Returns false and adds an unsaved-changes mark to the frame title when no working file is set
   * or the root's auto-save is off. The controller saves after an edit only when this returns
   * true.
   */
  public static boolean autoSaveIsOn() {
    if (!((XmlApplication)XappRootApplication.getRoot()).isSaveFileSet()){
      XappRootApplication.getRoot().getFrame().setTitle(XappRootApplication.getRoot().getTitle() + " - * Unsaved changes");
      return false;
    }
    boolean state = XappRootApplication.autoSaveIsOn();
    if (!state) {
      XappRootApplication.getRoot().getFrame().setTitle(XappRootApplication.getRoot().getTitle() + " - * Unsaved changes");
    }
    return state;
  }
  
  public String getSchemaFile() {
    return schemaFile;
  }
  
  public XmlElement getCurrentSelectedNode() {
    return controller.getContext();
  }

}
