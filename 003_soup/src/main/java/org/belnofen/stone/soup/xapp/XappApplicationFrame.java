package org.belnofen.stone.soup.xapp;

import java.awt.Color;
import java.awt.Dimension;

import org.belnofen.stone.soup.grfx.ScreenCapture;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xapp.containers.XappMenuBar;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * XappFrame is responsible for displaying the actual screen
 */
public interface XappApplicationFrame extends XappContainer
{
    /**
     * Get the height of the main screen
     * @return an int which represents the height
     */
    int getHeight();

    /**
     * Get the width of the main screen
     * @return an int which represents the width
     */
    int getWidth();

    /**
     * Size the window to the width and height provided
     * @param width the width you want the screen to have
     * @param height the height you want the screen to have
     */
    void setSize(int width,int height);

    /**
     * Size the window using a Dimension
     * @param dimension Dimension of the window you want to set
     */
    void setSize(Dimension dimension);

    /**
     * No caller is shown; nothing here says whether a container is replaced or added.
     */
    void setContainer(XappContainer container);

    /**
     * Must be called to show the main screen
     */
    void show();

    /**
     * Redraw the screen using the underlying control system of the screen
     */
    void refresh();

    void dispose();

    boolean destroy(Object id);

    String getTitle();
    void setTitle(String title);
    void setIcon(String fileName);
    
    /**
     * XappRootApplication.loadPlugin refreshes this menu bar after every plugin load, so it should
     * be non-null once plugins can be loaded.
     */
    public XappMenuBar getXappMenuBar();
    public void setXappMenuBar(XappMenuBar menu);
    
    public void setTheme(XmlElement theme);
    public void setForegroundColor(Color foregroundColor);
    public void setBackgroundColor(Color foregroundColor);

    public void setRecorder(ScreenCapture recorder);

    public void showMessage(String message);
    public void showError(String message);
    public boolean askForConfirmation(String message);
    /**
     * XappDB interactive queries call this. The answer is cached as the next default, and a null
     * answer makes a list query return null.
     */
    public String askForValue(String message,String defaultValue);
    public String askForSelection(String message,String message2,String[] options,String defaultValue);
    
    
}
