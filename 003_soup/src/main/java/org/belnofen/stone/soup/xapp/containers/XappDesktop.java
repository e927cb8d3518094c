/*
 * Declares a container that adds applications, either from an XML description or as a component.
 */
package org.belnofen.stone.soup.xapp.containers;

import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xml.XmlElement;

public interface XappDesktop extends XappContainer {

    public void addApplication(XmlElement source);

    public void addApplication(XappComponent component);
}
