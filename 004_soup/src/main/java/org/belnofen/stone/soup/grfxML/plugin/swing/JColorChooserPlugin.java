/*
 * Opens the standard Swing color chooser when the enter state becomes true and writes the picked
 * color back into the target color field. process clears enter and starts a thread that runs run,
 * so the modal dialog blocks that thread and not the caller of process. The message field becomes
 * the dialog title, and the target's current value is the starting color.
 */
package org.belnofen.stone.soup.grfxML.plugin.swing;

import java.awt.Color;

import javax.swing.JColorChooser;

import org.belnofen.stone.soup.grfxML.DataColor;
import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class JColorChooserPlugin
    extends SimplePlugin
    implements Runnable
{
    /**
     * Argument positions that register reads: message first, target second, enter third.
     */
    private static final int MESSAGE_ARG  = 0;
    private static final int TARGET_ARG   = 1;
    private static final int ENTER_ARG    = 2;

    private DataString message = new DataString();
    private DataColor  target  = new DataColor();
    private DataState  enter   = new DataState();

    public JColorChooserPlugin(GrfxMLEngine engine)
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
                // Enter is cleared before the thread starts, so one trigger opens one dialog; if
                // enter is locked, the LockException skips the thread start and no dialog opens.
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
        try
        {
            // The target's X, Y, Z and T are taken as red, green, blue and alpha.
            Color original =
                new Color(target.getValueX(),target.getValueY(),
                          target.getValueZ(),target.getValueT());
            
            Color result =
                JColorChooser.showDialog(getEngine().getController().getComponent(),
                                         message.getValue(),original);
            
            // showDialog returns null when the user cancels, which leaves the target as it was;
            // otherwise only red, green and blue are written, so the target keeps its alpha.
            if (result != null)
            {
                target.setValueX(result.getRed(),this);
                target.setValueY(result.getGreen(),this);
                target.setValueZ(result.getBlue(),this);
            }
        }
        catch (LockException e)
        {
            // Ignore: target is locked.
        }
    }

    public void register(DataLinker linker)
    {
        message     = grfxMLCaster.cast(message,getArg(message, MESSAGE_ARG, linker));
        target      = grfxMLCaster.cast(target, getArg(target,  TARGET_ARG,  linker));
        enter       = grfxMLCaster.cast(enter,  getArg(enter,   ENTER_ARG,   linker));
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
