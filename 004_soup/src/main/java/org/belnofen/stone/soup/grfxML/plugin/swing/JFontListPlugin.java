/*
 * Shows a modal font dialog when the enter state becomes true and writes the chosen face, point
 * size and style into the target font field while the user edits. process clears enter and starts
 * a thread for run. run lists every font in the local graphics environment and opens the inner
 * JFontList dialog, seeded with the target's point size. The dialog's listeners call back
 * setFontFace, setPointSize and setFontStyle on this plugin, and each of these drops the write if
 * the target is locked.
 */
package org.belnofen.stone.soup.grfxML.plugin.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.belnofen.stone.soup.grfxML.DataFont;
import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class JFontListPlugin
    extends SimplePlugin
    implements Runnable
{
    private static final int MESSAGE_ARG = 0;
    private static final int TARGET_ARG  = 1;
    private static final int ENTER_ARG   = 2;

    private DataString message = new DataString();
    private DataFont   target  = new DataFont();
    private DataState  enter   = new DataState();

    public JFontListPlugin(GrfxMLEngine engine)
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
                // nothing is started.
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
        GraphicsEnvironment ge =
            GraphicsEnvironment.getLocalGraphicsEnvironment();

        Font[] fonts = ge.getAllFonts();

        JFontList jfl =
            new JFontList(this,fonts,target.getPointSize().getValue());
        
        // The dialog is modal, so setVisible blocks this thread until the dialog closes; dispose
        // then frees it.
        jfl.setVisible(true);
        jfl.dispose();
    }

    public void setFontFace(String face)
    {
        try
        {
            if (face != null)
            {
                target.getFace().setValue(face,this);
            }
        }
        catch (LockException e)
        {
            // Ignore: target is locked.
        }
}

    public void setPointSize(int size)
    {
        try
        {
            target.getPointSize().setValue(size,this);
        }
        catch (LockException e)
        {
            // Ignore: target is locked.
        }
    }
    
    public void setFontStyle(String style)
    {
        try
        {
            // The style is the string built by the dialog: "", "BOLD", "ITALIC" or "BOLDITALIC".
            target.getStyle().setValue(style,this);
        }
        catch (LockException e)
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
    
    /**
     * Dialog with a font combo box on the first row and, on the second, a point-size spinner and
     * Bold and Italic boxes. It acts as its own renderer and listener: the combo box items are
     * JLabels, one per font, and each control passes its current state to the owning plugin
     * whenever it changes.
     */
    public class JFontList
        extends JDialog
        implements ListCellRenderer,
                   ItemListener,
                   ChangeListener,
                   ActionListener
    {
        private JComboBox list;
        /**
         * Receives every change; run passes the same plugin instance that encloses this dialog.
         */
        private JFontListPlugin parent;
        private JSpinner spinner;
        private JCheckBox bold;
        private JCheckBox italic;

        public JFontList(JFontListPlugin parent,
                         Font[] fonts,
                         int pointSize)
        {
            this.parent = parent;
            // Wrap each font in a label so the renderer can show it
            // in its own face.
            Object[] wrapper = new Object[fonts.length];

            for (int i=0;i<fonts.length;i++)
            {
                // Each font is rebuilt by name as plain 12 point, because the fonts from
                // getAllFonts are one-point instances.
                Font valid = new Font(fonts[i].getFontName(),
                                      Font.PLAIN,12); 
                                      
                JLabel wrap = new JLabel(valid.getFontName());
                wrap.setFont(valid);
                wrapper[i] = wrap;
            }
        
            Container pane = getContentPane();
        
            pane.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints(); 

            // Row 0 holds the combo box across all three columns; row 1 holds the spinner, Bold
            // and Italic in columns 0, 1 and 2.
            c.gridx = 0; c.gridy = 0; c.gridwidth = 3;
            list = new JComboBox(wrapper);
            list.setRenderer(this);
            list.addItemListener(this);
            pane.add(list, c);

            c = new GridBagConstraints();
            c.gridx = 0; c.gridy = 1;
            spinner = new JSpinner();
            // No model is given, so the spinner uses Swing's default integer model; this is what
            // lets stateChanged cast its value to Integer.
            spinner.setValue(new Integer(pointSize));
            spinner.addChangeListener(this);
            pane.add(spinner, c);

            c = new GridBagConstraints();
            c.gridx = 1; c.gridy = 1;
            JCheckBox temp = new JCheckBox("Bold");
            temp.setActionCommand("BOLD");
            pane.add(temp, c);
            temp.addActionListener(this);
            bold = temp;

            c = new GridBagConstraints();
            c.gridx = 2; c.gridy = 1;
            temp = new JCheckBox("Italic");
            temp.setActionCommand("Italic");
            pane.add(temp, c);
            temp.addActionListener(this);
            italic = temp;

            setModal(true);
            pane.doLayout();
            pack();
            setResizable(false);
        }

        /**
         * The combo box fires for both the deselected item and the newly selected one, and each
         * event reads the current selection, so the same face can be written twice.
         */
        public void itemStateChanged(ItemEvent ie)
        {
            parent.setFontFace(((JLabel)list.getSelectedItem()).getText());
        }

        public void stateChanged(ChangeEvent ce)
        {
            try
            {
                // A value that is not an Integer throws ClassCastException, and the catch turns it
                // into a dropped change.
                Integer current = (Integer) spinner.getValue();
                if (current != null)
                {
                    parent.setPointSize(current);
                }
            }
            catch (Exception ex)
            {
                // Just drop the change
            }
        }

        /**
         * Both boxes share this handler and their action commands are not read; the style is
         * rebuilt from both states each time. For example, Bold and Italic both checked give
         * "BOLDITALIC", and neither gives "".
         */
        public void actionPerformed(ActionEvent ae)
        {
            String style = "";

            if (bold.isSelected())
            {
                style += "BOLD";
            }

            if (italic.isSelected())
            {
                style += "ITALIC";
            }
            
            parent.setFontStyle(style);
        }

        /**
         * Called for each cell. The value is one of the wrapper labels, and that same label is
         * returned after its font is reset from its own text.
         */
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
        {
            JLabel comp = (JLabel) value;

            comp.setToolTipText(comp.getText());
            
            // The selected entry is shown bold at 14 points and the others plain at 12, each in
            // the face named by the label text.
            if (isSelected)
            {
                comp.setFont(new Font(comp.getText(), Font.BOLD, 14));
            }
            else
            {
                comp.setFont(new Font(comp.getText(), Font.PLAIN, 12));
            }
            
            return comp;
        }
    }
}
