/*
 * Wraps a Swing JFrame that holds a scroll pane showing a single Xapp component, and uses mouse
 * clicks to toggle the window's decorations. Each component added goes into the scroll pane's
 * viewport, replacing the previous view, and gets this object as a mouse listener. When borders
 * are off, a click swaps the window for a new decorated JFrame, and the next click swaps it back
 * to an undecorated one. The swap is needed because a frame's decoration cannot change once it is
 * displayable. The scroll pane, title, name, colours, location and size move across to the new
 * frame. valid becomes false once the current frame reports it is closing.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.containers.XappFrame;

public class XappSwingFrame implements XappFrame,MouseListener,WindowListener
{
    private String alias;
    /**
     * Holds the inverse of the requested border setting: true means the frame is undecorated and
     * clicks toggle decoration.
     */
    private boolean borderState;
    /**
     * Cleared by windowClosing on the current frame, and set to true again each time select or
     * deselect swaps frames.
     */
    private boolean valid = true;
    /**
     * True while the decorated replacement frame from select is showing.
     */
    private boolean selected = false;
    /**
     * select and deselect replace this JFrame with a new one, so a reference taken before a click
     * points to a disposed window.
     */
    private JFrame frame = new JFrame();
    private JScrollPane pane = new JScrollPane();
        
    public String getAlias()
    {
        return alias;
    }
    
    public void setAlias(String alias)
    {
        this.alias = alias;
    }
    
    public XappSwingFrame()
    {
        frame.getContentPane().add(pane);
        // Listening on both the frame and the pane lets a click almost anywhere in the window
        // toggle decoration.
        frame.addMouseListener(this);
        frame.addWindowListener(this);
        pane.addMouseListener(this);
    }
    
    public void add(XappComponent component)
    {
        pane.setViewportView((Component)component);
        ((Component)component).addMouseListener(this);
    }
    
    public void add(String parent,XappComponent component)
    {
        // There is only one XappComponent in a Frame, so do exactly
        // the same thing.
        pane.setViewportView((Component)component);
        ((Component)component).addMouseListener(this);
    }
    
    public void refresh()
    {
        frame.doLayout();
    }
    
    /**
     * Refuses a component that already has a parent. Instead it shows a message naming the
     * component and that parent, and hides this frame.
     */
    public void setComponent(XappComponent component)
    {
        if (((Component)component).getParent() != null)
        {
            StringBuffer warning = new StringBuffer();
            
            warning.append(component.getName());
            warning.append(" is already visible in ");
            warning.append(((Component)component).getParent().getName());
            
            XappRootApplication.displayMessage(warning.toString());
            
            hide();
        }
        else
        {
            pane.setViewportView((Component)component);
            ((Component)component).addMouseListener(this);
        }
    }

    public void actionPerformed(ActionEvent event)
    {
    }

    public void addActionListener(ActionListener listener)
    {
    }

    public void show()
    {
        // pack sizes the frame to the preferred size of the scroll pane and its view before the
        // frame is shown.
        frame.pack();
        frame.show();
    }

    public void setTip(String tip)
    {
    }

    public void hide()
    {
        frame.hide();
    }

    public void setTitle(String title)
    {
        frame.setTitle(title);
    }

    public void setBackground(Color colour)
    {
        frame.setBackground(colour);
    }
    
    public void setForeground(Color colour)
    {
        frame.setForeground(colour);
    }
    
    public Color getBackground()
    {
        return frame.getBackground();
    }

    public Color getForeground()
    {
        return frame.getForeground();
    }
    
    public String getName()
    {
        return frame.getName();
    }

    public void setName(String name)
    {
        frame.setName(name);
    }
    
    /**
     * Swing only accepts setUndecorated while the frame is not displayable, so this must be called
     * before show. Passing false makes the frame undecorated and turns on click toggling.
     */
    public void setBorders(boolean state)
    {
        borderState = !state;
        frame.setUndecorated(borderState);
    }

    /**
     * Each click alternates between select and deselect. Both do nothing unless borders were
     * turned off.
     */
    public void mouseClicked(MouseEvent event)
    {
        if (selected)
        {
            deselect(event);
        }
        else
        {
            select(event);
        }
    }

    public void mouseEntered(MouseEvent event)
    {
    }

    public void mouseExited(MouseEvent event)
    {
    }

    public void mousePressed(MouseEvent event)
    {
    }

    public void mouseReleased(MouseEvent event)
    {
    }
    
    /**
     * Builds a decorated replacement frame. The window listener moves from the old frame to the
     * new one so that windowClosing keeps matching the current frame. The old frame's location and
     * size are copied after pack, so the window reappears in place at the same size.
     */
    public void select(MouseEvent event)
    {
        if (borderState && !selected)
        {
            selected = true;
            
            // Remove the pane from the frame
            JScrollPane pane = (JScrollPane)frame.getContentPane().getComponent(0);
            frame.remove(pane);
            
            JFrame newFrame = new JFrame();
            newFrame.setTitle(frame.getTitle());
            newFrame.setName(frame.getName());
            newFrame.setBackground(frame.getBackground());
            newFrame.setForeground(frame.getForeground());
            frame.removeWindowListener(this);
            newFrame.addWindowListener(this);
            
            frame.dispose();
            newFrame.getContentPane().add(pane);
            newFrame.pack();
            newFrame.addMouseListener(this);
            newFrame.setLocation(frame.getLocation());
            newFrame.setSize(frame.getSize());
            newFrame.setVisible(true);

            frame = newFrame;
            valid = true;
        }
    }
    
    public void deselect(MouseEvent event)
    {
        if (borderState && selected)
        {
            selected = false;

            // Remove the pane from the frame
            JScrollPane pane = (JScrollPane)frame.getContentPane().getComponent(0);
            frame.remove(pane);
            
            // Now make a new undecorated frame
            JFrame newFrame = new JFrame();
            frame.removeWindowListener(this);
            newFrame.addWindowListener(this);
            // The replacement is made undecorated before it becomes visible, which is the only
            // point at which Swing allows it.
            newFrame.setUndecorated(true);
            newFrame.setTitle(frame.getTitle());
            newFrame.setName(frame.getName());
            newFrame.setBackground(frame.getBackground());
            newFrame.setForeground(frame.getForeground());
            
            frame.dispose();
            newFrame.getContentPane().add(pane);
            newFrame.pack();
            newFrame.addMouseListener(this);
            newFrame.setLocation(frame.getLocation());
            newFrame.setSize(frame.getSize());
            newFrame.setVisible(true);
            
            frame = newFrame;
            valid = true;
        }
    }
    
    /**
     * Returns the viewport's current view cast to XappComponent; this is null before any component
     * has been added.
     */
    public XappComponent getComponent()
    {
        return (XappComponent)pane.getViewport().getView();
    }
    
    public Point getPosition()
    {
        return frame.getLocation();
    }
    
    public Dimension getSize()
    {
        return frame.getSize();
    }
    
    public boolean isVisible()
    {
        return frame.isVisible();
    }
    
    public boolean isValid()
    {
        return valid;
    }

    public void setPosition(Point position)
    {
        frame.setLocation(position);
    }

    public void setSize(Dimension size)
    {
        frame.setSize(size);
    }
    
    public void windowActivated(WindowEvent event)
    {
    }

    public void windowClosed(WindowEvent event)
    {
    }

    public void windowClosing(WindowEvent event)
    {
        // Comparing against the current frame ties valid to the window now in use.
        if (event.getComponent() == frame)
        {
            valid = false;
        }
    }

    public void windowDeactivated(WindowEvent event)
    {
    }

    public void windowDeiconified(WindowEvent event)
    {
    }

    public void windowIconified(WindowEvent event)
    {
    }

    public void windowOpened(WindowEvent event)
    {
    }
}
