/*
 * Contract for the top-level window that hosts one application: its size, content container, menu
 * bar, theme and colours, an optional screen recorder, its lifecycle from show through refresh,
 * dispose and destroy, and modal dialogs that show messages and errors or ask for a confirmation,
 * a typed value or a choice among options. XappRootApplication routes its askFor helpers to the
 * frame of the current application.
 */
package org.belnofen.stone.soup.xapp;

import java.awt.Color;
import java.awt.Dimension;

import org.belnofen.stone.soup.grfx.ScreenCapture;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xapp.containers.XappMenuBar;
import org.belnofen.stone.soup.xml.XmlElement;

public interface XappApplicationFrame extends XappContainer
{

   public int getHeight();

   public int getWidth();

   public void setSize(int width, int height);

   public abstract void setSize(Dimension size);

   public abstract void setContainer(XappContainer content);

   public abstract void show();

   public abstract void refresh();

   public abstract void dispose();

   public abstract boolean destroy(Object caller);

   public abstract String getTitle();

   public abstract void setTitle(String title);

   public XappMenuBar getXappMenuBar();

   public void setXappMenuBar(XappMenuBar menuBar);

   public void setTheme(XmlElement theme);

   public void setForegroundColor(Color color);

   public void setBackgroundColor(Color color);

   public void setRecorder(ScreenCapture capture);

   public void showMessage(String message);

   public void showError(String message);

   public boolean askForConfirmation(String query);

   public String askForValue(String query, String value);

   public String askForSelection(String query, String title, String[] options, String value);

}
