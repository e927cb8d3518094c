/*
 * Puts Xapp components on a Swing desktop pane. Each component is wrapped in its own internal
 * frame, which can be resized, maximized, closed and iconified. A component can arrive already
 * built, through the add overloads, which forward to addApplication. It can also arrive as an XML
 * description, whose first child under a container element is built by the root application's
 * component factory and store. Each frame is packed and shown before it is placed on the desktop,
 * so it appears at its preferred size.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.containers.XappDesktop;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappSwingDesktop extends JDesktopPane implements XappDesktop
{
    private String alias;
    
    public String getAlias()
    {
        return alias;
    }
    
    public void setAlias(String alias)
    {
        this.alias = alias;
    }
    
    /**
     * The constraints string is ignored, so the component is framed exactly as the one-argument
     * add does.
     */
    public void add(String constraints, XappComponent component)
    {
        addApplication(component);
    }
    
    @Override
    public void add(XappComponent component)
    {
        addApplication(component);
    }
  
    @Override
    public void refresh()
    {
        doLayout();
    }
    
    public void actionPerformed(ActionEvent event)
    {
    }

    public void addActionListener(ActionListener listener)
    {
    }

    public void setTip(String tip)
    {
        setToolTipText(tip);
    }

    @Override
    public void addApplication(XappComponent component)
    {
        // The second constructor argument makes the frame resizable, and the component's name
        // becomes its title.
        JInternalFrame frame = 
            new JInternalFrame(component.getName(),true);
        frame.setMaximizable(true);
        frame.setClosable(true);
        frame.setIconifiable(true);
        
        // The cast requires every XappComponent passed here to be an AWT Component as well; any
        // other object raises a ClassCastException.
        frame.getContentPane().add((Component)component);
        frame.pack();
        frame.show(true);
        super.add(frame);
    }

    @Override
    public void addApplication(XmlElement component)
    {
        // The title comes from the element's title attribute. Only the first child of the
        // container element is built. If the container element or that child is absent, an empty
        // frame is still added.
        JInternalFrame frame = 
            new JInternalFrame(component.getAttributeValueByName("title"),true);
        frame.setMaximizable(true);
        frame.setClosable(true);
        frame.setIconifiable(true);
          
        XmlElement container = component.getElementByName("container");
        if (container != null)
        {
            container = container.getElementByIndex(0);
            if (container != null)
            {
                XappComponent xcann = 
                    XappRootApplication.getComponentFactory().buildContainer(container,
                                                                             XappRootApplication.getComponentStore());
                frame.getContentPane().add((Component)xcann);
            }
        }
        
        frame.pack();
        frame.show(true);
        super.add(frame);
    }
}
