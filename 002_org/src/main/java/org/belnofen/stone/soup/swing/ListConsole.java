/*
 * Shows a list of values one per line in a green-on-dark text console and lets the user edit it in
 * place through Edit and Sort menus. The constructor builds the menus, loads the list through
 * setList and shows the window. Every menu item routes to actionPerformed, which dispatches on the
 * item's lowercased label. The sort and distinct actions read the current text back, split it into
 * lines, rework the array with StringArrayHelper and write it back, so they act on whatever the
 * user has typed. getList performs a similar split to return the edited text as a Vector.
 */
package org.belnofen.stone.soup.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ListConsole extends JRootFrame
      implements
         ActionListener
{
   /**
    * The single text console holds the list text; setList, getList and every menu action read or
    * replace its contents.
    */
   private JTextConsole textConsole = new JTextConsole();

   public ListConsole(Vector list)
   {
      super("List View",new String[0]);
      textConsole.setBackground(new Color(0,40,0));
      textConsole.setForeground(new Color(50,250,50));
      textConsole.setFont(new Font("Courier",Font.BOLD,14));
      getContentPane().add(textConsole,BorderLayout.NORTH);
      JMenuItem clear = new JMenuItem("Clear");
      clear.addActionListener(this);    
      JMenuItem find = new JMenuItem("Find");
      find.addActionListener(this);    
      JMenuItem replace = new JMenuItem("Replace");
      replace.addActionListener(this); 
      JMenuItem distinct = new JMenuItem("Distinct");
      distinct.addActionListener(this); 
      JMenuItem sort_ascending = new JMenuItem("Sort Ascending");
      sort_ascending.addActionListener(this);  
      JMenuItem sort_descending = new JMenuItem("Sort Descending");
      sort_descending.addActionListener(this);  
     
      JMenu edit = new JMenu("Edit");
      edit.add(clear);      
      edit.add(find);
      edit.add(replace);  

      JMenu sort = new JMenu("Sort");
      sort.add(distinct);
      sort.add(sort_ascending);  
      sort.add(sort_descending);       
      
      
      JMenuBar mb = new JMenuBar();
      mb.add(edit);
      mb.add(sort);
      setJMenuBar(mb);
      // The list is loaded before pack so the frame is sized to its content.
      setList(list);
      pack(); 
      setVisible(true);      
   }

   public boolean destroy(Object reference)
   {            
      setVisible(false);
      dispose();
      return false;
   }

   public void actionPerformed(ActionEvent ae)
   {
      // A JMenuItem's action command defaults to its label, so the item "Sort Ascending" arrives
      // here as "sort ascending".
      String cmd = ae.getActionCommand().toLowerCase();
      if (cmd.equals("clear"))
      {
         textConsole.clear();            
      }
      else if (cmd.equals("find"))
      {
         // The current selection seeds the dialog, and with no selection an empty default is
         // shown. showInputDialog returns null on cancel, so nothing is searched then.
         String find = textConsole.getSelected();              
         if (find==null)
            find="";            
         find = JOptionPane.showInputDialog(this,"Find",find);
         if (find!=null)
            textConsole.find(find);
      }    
      else if (cmd.equals("replace"))
      {
         String find = textConsole.getSelected();              
         if (find==null)
            find="";            
         find = JOptionPane.showInputDialog(this,"Find",find);
         // Both dialogs always appear, but the replace runs only when neither was cancelled.
         String replace = JOptionPane.showInputDialog(this,"Replace With");
         if (find!=null && replace!=null)
            textConsole.replace(find,replace);
      }   
      else if (cmd.equals("distinct"))
      {
         String contents[] = org.belnofen.stone.soup.stringhelper.StringArrayHelper.parseFields(textConsole.getText(),"\n\r");
         System.out.println(contents.length);
         // Hashtable keys drop duplicate lines, so the lines b, a, b become the keys a and b.
         // keySet order is unspecified, which is why the result is sorted afterwards.
         Hashtable unique = new Hashtable();
         for (int i=0;i<contents.length;i++)
            unique.put(contents[i],contents[i]);
         Object items[] = unique.keySet().toArray();
         String distinct[] = new String[items.length]; 
         for (int i=0;i<distinct.length;i++)
            distinct[i] = items[i].toString();
         distinct = org.belnofen.stone.soup.stringhelper.StringArrayHelper.sort(distinct,+1);
         System.out.println(distinct.length);
         
         String text = org.belnofen.stone.soup.stringhelper.StringArrayHelper.arrayToString(distinct,"\n");
         textConsole.setText(text);
      }   
      else if (cmd.equals("sort ascending"))
      {
         String contents[] = org.belnofen.stone.soup.stringhelper.StringArrayHelper.parseFields(textConsole.getText(),"\n\r");
         // The sign passed to sort matches the menu label: +1 here and -1 in the descending
         // branch.
         contents = org.belnofen.stone.soup.stringhelper.StringArrayHelper.sort(contents,+1);
         String text = org.belnofen.stone.soup.stringhelper.StringArrayHelper.arrayToString(contents,"\n");
         textConsole.setText(text);                          
      }  
      else if (cmd.equals("sort descending"))
      {
         String contents[] = org.belnofen.stone.soup.stringhelper.StringArrayHelper.parseFields(textConsole.getText(),"\n\r");
         contents = org.belnofen.stone.soup.stringhelper.StringArrayHelper.sort(contents,-1);
         String text = org.belnofen.stone.soup.stringhelper.StringArrayHelper.arrayToString(contents,"\n");
         textConsole.setText(text);                          
      }           
   }                
   
   public void setList(Vector list)
   {
      // Each element is written through StringBuffer.append(Object), so its toString text is used
      // and a null element appears as null. Every element, the last included, is followed by a
      // newline.
      StringBuffer sb = new StringBuffer();                      
      for (int i=0;i<list.size();i++)
      {
         sb.append(list.elementAt(i));
         sb.append('\n');
      }
      textConsole.setText(sb.toString());
   }                                          
   
   public Vector getList()
   {
      // Splits on '\n' only, while the menu actions also pass '\r' among the separators.
      String contents[] = org.belnofen.stone.soup.stringhelper.StringArrayHelper.parseFields(textConsole.getText(),'\n');
      Vector list = org.belnofen.stone.soup.stringhelper.StringArrayHelper.stringArrayToVector(contents);
      return list;
   }
      
                 
}
