/*
 * Declares a component that is also a sender, shown over a parent container at x, y and then
 * hidden.
 */
package org.belnofen.stone.soup.xapp.containers;

import org.belnofen.stone.soup.xapp.XappSender;
import org.belnofen.stone.soup.xapp.components.XappComponent;

public interface XappPopup extends XappComponent,XappSender {

    public void show(XappContainer parent, int x, int y);

    public void hide();

}
