/*
 * Editable combo box used as a command line. When the user commits text, it goes to every
 * registered CommandListener in the order they were added. It is then added to the drop-down, but
 * only the first time that exact text is seen; the Hashtable records which texts are already
 * listed.
 */
package org.belnofen.stone.soup.swing;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;

public class JAddressField extends JComboBox {
	
	private Vector listeners = new Vector();
	private Hashtable list = new Hashtable();

    public JAddressField() {
        super();
    	setEditable(true);
        // The box listens to its own events; this class's actionPerformed replaces the one
        // inherited from JComboBox.
        addActionListener(this);
    }
    
    public void addListener(CommandListener listener) {
    	listeners.addElement(listener);
    }

    public void actionPerformed(ActionEvent e) {
    	// Selection events carry "comboBoxChanged" and are dropped, so choosing an existing item
    	// does not resend it.
    	if(e.getActionCommand().equals("comboBoxChanged")) return;
    	sendCommand(""+e.getActionCommand());
    	// Listeners are notified before the item is stored, so a repeated command is still sent
    	// each time.
    	loadCommand(""+e.getActionCommand());
    }
    
    public void loadCommand(String command)
    {
    	if(command == null) return;
    	// The Hashtable lookup stops duplicate entries from being added to the list.
    	if(list.get(command) == null) {
    		list.put(command,command);
    		addItem(command);
    	}
    }
    
    public void sendCommand(String command)
    {
    	for(int loop=0;loop<listeners.size();loop++) {
    		CommandListener listener = (CommandListener )listeners.elementAt(loop);
    		listener.parseCommand(command);
    	}
    }
    
}
