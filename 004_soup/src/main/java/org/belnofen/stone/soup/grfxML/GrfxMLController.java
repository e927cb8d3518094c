/*
 * Declares what a host must supply to the grfxML engine: a choice among options, its view and AWT
 * component, the mouse offset, named string values, notice that an engine is ready, cursor, title
 * and console control, display of load errors and web pages, file picking, commands and a waiting
 * state.
 */
package org.belnofen.stone.soup.grfxML;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;

public interface GrfxMLController
{

    public boolean choose(String options[]);

    public GrfxMLView getView();
    public Component getComponent();
    
    public Point getMouseOffset();

    public String getValue(String property);

    public void setReady(GrfxMLEngine engine);

    public void setCursor(Cursor cursor);

    public void setTitle(String title);

    public void showConsole(boolean visible);
    
    public void showLoadError(Exception e, Object source);

    public void showWebPage(String url);

    public String userGetFile(String message,
                              String types[]);

    public void sendCommand(String command);

    public void setWaiting(boolean wait);
}
