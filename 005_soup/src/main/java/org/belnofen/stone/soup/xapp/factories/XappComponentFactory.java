package org.belnofen.stone.soup.xapp.factories;

import java.awt.Point;
import java.awt.event.ActionListener;

import org.belnofen.stone.soup.xapp.XApplication;
import org.belnofen.stone.soup.xapp.XappApplicationFrame;
import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.components.XappConsole;
import org.belnofen.stone.soup.xapp.components.XappField;
import org.belnofen.stone.soup.xapp.components.XappImage;
import org.belnofen.stone.soup.xapp.components.compound.XappSplashPage;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xapp.containers.XappFrame;
import org.belnofen.stone.soup.xapp.containers.XappMenuBar;
import org.belnofen.stone.soup.xapp.containers.XappPopup;
import org.belnofen.stone.soup.xapp.controller.xml.XmlSchemaViewController;
import org.belnofen.stone.soup.xapp.filebrowser.XappFileBrowser;
import org.belnofen.stone.soup.xapp.resource.manager.XuiResourceManager;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Renderer of an application: builds the frames, containers, forms and components of a Xapp view
 * from their XML definitions. The application names its class in xapp/view/@renderer.
 */
public interface XappComponentFactory {

	XappFrame buildXappFrame(String title);

	void closeApplication(XApplication app);

	XappComponent buildAnchor(XappContainer container, XmlElement xData, String parentName, XappComponentStore componentStore);

	XappComponent buildXappComponent(XappContainer container, Object data, String parentName, XappComponentStore componentStore);

	XappComponent buildHeading(XappContainer container, XmlElement xData, String parentName, XappComponentStore componentStore);

	XappComponent buildInput(XappContainer container, XmlElement xData, String parentName, XappComponentStore componentStore);

	XappComponent buildXappComponent(XappContainer container, XmlElement xData);

	XappComponent buildSeparator(XappContainer container, XmlElement xData);

	XappComponent buildLabel(XappContainer container, XmlElement xData, String parentName, XappComponentStore componentStore);

	XappComponent buildProgress(XappContainer container, XmlElement xData, String parentName, XappComponentStore componentStore);

	XappComponent buildSelect(XappContainer container, XmlElement xData, String parentName, XappComponentStore componentStore);

	XappComponent buildSlider(XappContainer container, XmlElement xData, String parentName, XappComponentStore componentStore);

	XappComponent buildSpreadsheet(XmlElement xData, XappComponentStore componentStore);

	XappComponent buildTextArea(XappComponent parent, XappContainer container, XmlElement xData, String parentName, XappComponentStore componentStore);

	XappImage getImage(String attributeName, XmlElement xData);

	XappImage getImage(String imageName);

	void setResourceManager(XuiResourceManager manager);

	boolean setBackground(XappComponent component, XmlElement table);

	boolean setColor(XappComponent component, XmlElement table);

	void setTip(XappComponent component, XmlElement xData);

	XappMenuBar buildXappMenuBar(XmlElement xMenuBar, XappComponentStore store);

	XappPopup buildXappPopup(XmlElement xPopup);

	void buildMenu(XmlElement xMenu, ActionListener listener, XappField owner, XappComponentStore componentStore);

	void buildMenuItem(XmlElement xItem, ActionListener listener, XappField owner, boolean isPopup, XappComponentStore componentStore);

	XappComponent buildContainer(XmlElement xui, XappComponentStore componentStore);

	void buildContainers(XmlElement xui, XappComponentStore componentStore);

	XappApplicationFrame buildApplicationFrame();

	XappApplicationFrame buildSubApplicationFrame();

	XappDragAndDropFacotry getDragAndDropFactory();

	XForm buildForm(XmlElement xActionsForm);

	XForm buildForm(XmlElement xActionsForm, XappComponentStore componentStore);

	XappFrame buildFrame();

	XappFileBrowser buildFileBrowser(String title, String fileTypeName, String fileExtension);

	XappConsole buildConsole();

	XappSplashPage buildSplashPage(XmlElement table);

	XTree buildXTree(XmlElement modelRoot, XmlSchemaViewController viewController);

	Point getComponentPosition(XappComponent component);

	XappComponent getComponentAtPosition(Point position);
}
