/*
 * Asks the user for a line of text in a standard input dialog when the enter state becomes true,
 * and stores the answer in the target string. process clears enter and starts a thread for run, so
 * the dialog blocks that thread and not the caller. The message field is the prompt, and the
 * target's value is the starting text.
 */
package org.belnofen.stone.soup.grfxML.plugin.swing;

import javax.swing.JOptionPane;

import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class JTextFieldPlugin
    extends SimplePlugin
    implements Runnable
{
    private static final int MESSAGE_ARG = 0;
    private static final int TARGET_ARG  = 1;
    private static final int ENTER_ARG   = 2;

    private DataString message = new DataString();
    private DataString target  = new DataString();
    private DataState  enter   = new DataState();

    public JTextFieldPlugin(GrfxMLEngine engine)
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
                // Enter is cleared first, so one trigger opens one dialog; a locked enter skips
                // the thread.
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
            // This overload has no parent component and returns null when the user cancels.
            String result =
                JOptionPane.showInputDialog
                (
                    message.getValue(),
                    target.getValue()
                );
            
            // Cancel leaves the target unchanged; an empty answer is still written.
            if (result != null)
            {
                target.setValue(result,this);
            }
        }
        catch (LockException e)
        {
            // Ignore: target is locked.
        }
    }

    /**
     * Binds message, target and enter to the plugin arguments at positions 0, 1 and 2.
     */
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
