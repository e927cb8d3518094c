package org.belnofen.stone.soup.grfxML.plugin.swing;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFileChooser;

import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

/**
 * Opens a file chooser that starts at target's value and stores the chosen file back into target
 * as a URL string.
 */
public class JFileFieldPlugin
    extends SimplePlugin
    implements Runnable
{
    private static final int MESSAGE_ARG    = 0;
    private static final int TARGET_ARG     = 1;
    private static final int ENTER_ARG      = 2;

    private DataString message = new DataString();
    private DataString target  = new DataString();
    private DataState  enter    = new DataState();

    public JFileFieldPlugin(GrfxMLEngine engine)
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
            // Target's value is the start location, as a file URL or a path. A null value opens
            // the chooser in the user's default directory.
            JFileChooser fileChooser =
                new JFileChooser(startFile(target.getValue()));
                
            // Message becomes the approve button text. Target changes only when the dialog is
            // approved and a file is selected.
            int result = fileChooser.showDialog(getEngine().getController().getComponent(),
                                   message.getValue());
        
            File selectedFile = fileChooser.getSelectedFile();

            if (result == JFileChooser.APPROVE_OPTION && selectedFile != null)
            {
                // Target gets the URL form, for example file:/tmp/a.txt, not a plain path. The
                // catch below also covers MalformedURLException from toURL.
                target.setValue(selectedFile.toURL().toString(),this);
            }
        }
        catch (Exception ex)
        {
            // Ignore: the file could not be chosen or the target is locked.
        }
    }

    private static File startFile(String value)
    {
        if (value == null)
            return null;
        try
        {
            URL url = new URL(value);
            if ("file".equals(url.getProtocol()))
                return new File(url.getPath());
        }
        catch (MalformedURLException e)
        {
            // Not a URL; use it as a path.
        }
        return new File(value);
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
