/*
 * Opens a color editor dialog when the enter state turns true and copies its color into the target
 * field each time the user changes it, not only at the end. process clears enter and starts a
 * thread for run. run builds the editor with the nearest enclosing frame as owner and stores it in
 * the editor field, which stateChanged reads on each change event. The message field sets the
 * title.
 */
package org.belnofen.stone.soup.grfxML.plugin.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.belnofen.stone.soup.grfxML.DataColor;
import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.swing.JColorEditor;

public class JColorFieldPlugin
    extends SimplePlugin
    implements Runnable, ChangeListener
{
    private static final int MESSAGE_ARG = 0;
    private static final int TARGET_ARG  = 1;
    private static final int ENTER_ARG   = 2;

    private DataString message = new DataString();
    private DataColor  target  = new DataColor();
    private DataState  enter   = new DataState();

    /**
     * Assigned in run before this plugin is added as its listener; stateChanged reads the current
     * color from it.
     */
    private JColorEditor editor;

    public JColorFieldPlugin(GrfxMLEngine engine)
    {
        super(engine);
    }
    
    public void initialize()
    {}
    
    public void process()
    {
        try
        {
            if (enter.getValue() == true)
            {
                // Enter is reset first, so one trigger opens one editor; a locked enter throws and
                // skips the thread.
                enter.setValue(false,this);
                new Thread(this).start();
            }
        }
        catch (LockException e)
        {
            // Don't do anything
        }
    }

    public void run()
    {
        Color original =
            new Color(target.getValueX(),target.getValueY(),
                      target.getValueZ(),target.getValueT());

        Component parent = getEngine().getController().getComponent();
        
        // Walk up to the enclosing frame to own the editor dialog
        while (parent != null && !(parent instanceof Frame))
        {
            parent = parent.getParent();
        }
        
        // If no enclosing Frame is found, the loop ends with parent null and the editor is built
        // with a null owner.
        editor = new JColorEditor((Frame)parent,original);
        editor.addChangeListener(this);
        
        editor.setTitle(message.getValue());
        editor.setVisible(true);
        editor.dispose();
    }
    
    /**
     * The editor calls this on each change. All four components, alpha included, are written, so
     * the target follows the editor as the user edits. A locked target drops that one update but
     * not later ones.
     */
    public void stateChanged(ChangeEvent e)
    {
        try
        {
            Color result = editor.getColor();
            
            target.setValueX(result.getRed(),this);
            target.setValueY(result.getGreen(),this);
            target.setValueZ(result.getBlue(),this);
            target.setValueT(result.getAlpha(),this);
        }
        catch (LockException ex)
        {
            // Ignore: target is locked.
        }
    }

    public void register(DataLinker linker)
    {
        message     = grfxMLCaster.cast(message, getArg(message, MESSAGE_ARG, linker));
        target      = grfxMLCaster.cast(target,  getArg(target,  TARGET_ARG,  linker));
        enter       = grfxMLCaster.cast(enter,   getArg(enter,   ENTER_ARG,   linker));
    }
    
    public void replace(Field field, Field value)
    {
        message     = grfxMLCaster.replace(message, field, value);
        target      = grfxMLCaster.replace(target,  field, value);
        enter       = grfxMLCaster.replace(enter,   field, value);
    }
    
    public void stop()
    {}
}
