/*
 * Opens a popup menu near a target node when the show state becomes true. When an item is chosen,
 * it marks the node as held by the mouse and sends the item's command to the controller. process
 * clears show and starts a thread for run. run builds the menu in the popup field, which
 * actionPerformed later hides.
 */
package org.belnofen.stone.soup.grfxML.plugin.swing;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.belnofen.stone.soup.grfxML.DataNode;
import org.belnofen.stone.soup.grfxML.DataPoint;
import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataText;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class JPopupPlugin
    extends SimplePlugin
    implements Runnable, ActionListener
{
    private static final int TARGET_ARG = 0;
    private static final int OPTIONS_ARG    = 1;
    private static final int SHOW_ARG    = 2;
    
    private DataNode target;
    private DataText options = new DataText();
    private DataState show   = new DataState();

    private JPopupMenu popup;

    public JPopupPlugin(GrfxMLEngine engine)
    {
        super(engine);
        // The node is built here and not at its declaration, because a DataNode needs the engine.
        target = new DataNode(engine);
    }
    
    public void initialize()
    {}

    public void process()
    {
        try
        {
            if (show.getValue() == true)
            {
                // Show is cleared first, so one trigger builds one menu; a locked show skips the
                // thread.
                show.setValue(false,this);
                new Thread(this).start();
            }
        }
        catch (LockException e)
        {
            // Ignore
        }
    }
    
    public void run()
    {
        String[] cmd = new String[options.size()];
        for (int i=0;i<options.size();i++)
        {
            cmd[i] = options.get(i).getValue();
        }
        
        DataPoint pt =
            target.getTranslation().getPositionView();
            
        popup = new JPopupMenu();
        
        JMenuItem item = new JMenuItem("Option");
        popup.add(item);
        item.addActionListener(this);
        
        Point location =
            getEngine().getController().getComponent().getLocation();
            
        // The menu is placed at the node's view position offset by the controller component's
        // location. For example, a component at (10, 20) and a node at (100, 50) place it at (110,
        // 70).
        popup.setLocation(location.x + pt.getValueX(),
                          location.y + pt.getValueY());
        
        popup.setVisible(true);
    }

    public void register(DataLinker linker)
    {
        target  = grfxMLCaster.cast(target,  getArg(target,  TARGET_ARG,   linker));
        options = grfxMLCaster.cast(options, getArg(options, OPTIONS_ARG,  linker));
        show    = grfxMLCaster.cast(show,    getArg(show,    SHOW_ARG,     linker));
    }
    
    public void replace(Field field, Field value)
    {
        target  = grfxMLCaster.replace(target , field, value);
        options = grfxMLCaster.replace(options, field, value);
        show    = grfxMLCaster.replace(show   , field, value);
    }

    public void stop()
    {}
    
    /**
     * Hides the menu first, then sets the held node before sending the command, so the held node
     * is already in place when the command goes out.
     */
    public void actionPerformed(ActionEvent ae)
    {
        popup.setVisible(false);
        
        getEngine().getAPI().getMouse().setHeld(target);
        getEngine().getController().sendCommand(ae.getActionCommand());
    }
}
