/*
 * Opens a modal text console filled with the target text's lines when the enter state becomes
 * true, and rewrites the target from the console on each key release. process clears enter and
 * starts a thread for run. run keeps the console in a field that keyReleased reads. The message
 * field becomes the dialog title.
 */
package org.belnofen.stone.soup.grfxML.plugin.swing;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;

import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.DataText;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.swing.JTextConsole;

public class JTextAreaPlugin
    extends SimplePlugin
    implements Runnable, KeyListener
{
    private static final int MESSAGE_ARG = 0;
    private static final int TARGET_ARG  = 1;
    private static final int ENTER_ARG   = 2;
    
    private DataString message = new DataString();
    private DataText   target  = new DataText();
    private DataState  enter   = new DataState();

    private JTextConsole console;
    
    public JTextAreaPlugin(GrfxMLEngine engine)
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
                // Enter is cleared first, so one trigger opens one dialog; if enter is locked,
                // nothing starts.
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
        // The dialog has no owner frame. The true argument makes it modal, so setVisible below
        // blocks this thread until the dialog closes, and dispose then frees it.
        JDialog dialog = new JDialog((Frame)null,message.getValue(),true);
        console = new JTextConsole();
        dialog.getContentPane().add(console);
        
        StringBuffer buffer = new StringBuffer();
        // Each line is followed by a newline; for example, the lines "a" and "b" become "a\nb\n".
        for (int i=0;i<target.size();i++)
        {
            buffer.append(target.get(i).getValue());
            buffer.append("\n");
        }
 
        console.setText(buffer.toString());
        console.addKeyListener(this);
        dialog.pack();
        dialog.setVisible(true);
        dialog.dispose();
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

    public void keyPressed(KeyEvent e)
    {}
    
    /**
     * After every key release, the target is emptied and refilled from the whole console text
     * split on newlines, so it tracks the console as the user types. If a step fails, such as a
     * locked target, the target keeps only the lines added before the failure.
     */
    public void keyReleased(KeyEvent e)
    {
        try
        {
            target.setEmpty();
            String[] lines =
                StringArrayHelper.parseFields(console.getText(),'\n');
                
            for (int i=0;i<lines.length;i++)
            {
                target.add(new DataString(lines[i]),this);
            }
        }
        catch (Exception ex)
        {
            // Ignore: the update failed.
        }
    }
    
    public void keyTyped(KeyEvent e)
    {}
}
