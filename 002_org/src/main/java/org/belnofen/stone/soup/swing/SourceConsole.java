/*
 * Opens an editable source-text window with a line-number gutter and File and Edit menus, and can
 * hand the edited text back to a waiting caller. The constructor puts the gutter and the text
 * console side by side in one panel inside a scroll pane, loads the text through setSource and
 * shows the frame. Menu actions run through actionPerformed. Exit calls destroy, which sets the
 * volatile complete flag that getSourceOnExit polls before returning the final text.
 * updateLineNumbers rebuilds the gutter when called from setSource and from keyPressed, and
 * gotoLine scrolls the shared pane by line height.
 */
package org.belnofen.stone.soup.swing;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SourceConsole extends JRootFrame
      implements
         ActionListener
{
   /**
    * Kept so gotoLine can move the vertical scroll bar shared by the gutter and the text.
    */
   private JScrollPane pane; 
   private JTextConsole textConsole;
   private JTextArea lineNumbers;
   /**
    * Volatile because destroy may run on the Swing event thread while another thread polls this
    * flag in getSourceOnExit.
    */
   private volatile boolean complete = false;

   public SourceConsole(String description)
   {
      super("Source View",new String[0]);
      JPanel panel = new JPanel(new BorderLayout());
      textConsole = new JTextConsole();
      textConsole.getComponent().setFont(new Font("Courier",Font.BOLD,14));
      textConsole.getComponent().addKeyListener(this);
      lineNumbers = new JTextArea();
      lineNumbers.setEditable(false);
      lineNumbers.setFont(new Font("Courier",Font.BOLD,14));
      // Both components sit in one panel, so a single scroll pane moves the numbers and the text
      // together.
      panel.add(lineNumbers,BorderLayout.WEST);
      panel.add(textConsole,BorderLayout.CENTER);
      panel.doLayout();
      // setSource runs before the scroll pane exists. It touches only the console and the gutter,
      // and it fills both before pack sizes the frame.
      setSource(description);
      pane = new JScrollPane(panel);            
      getContentPane().add(pane,BorderLayout.CENTER);
    
      

      JMenuItem exit = new JMenuItem("Exit");
      exit.addActionListener(this);    
      JMenu file = new JMenu("File");
      file.add(exit);      

            
      JMenuItem clear = new JMenuItem("Clear");
      clear.addActionListener(this);    
      JMenuItem find = new JMenuItem("Find");
      find.addActionListener(this);    
      JMenuItem replace = new JMenuItem("Replace");
      replace.addActionListener(this);      
      JMenuItem gotoline = new JMenuItem("Goto Line");
      gotoline.addActionListener(this);      
      JMenu edit = new JMenu("Edit");
      edit.add(clear);      
      edit.add(find);
      edit.add(replace); 
      edit.add(gotoline);      
      
      
      JMenuBar mb = new JMenuBar();
      mb.add(file);      
      mb.add(edit);
      setJMenuBar(mb);              
      pack(); 
      setVisible(true);      
   }

   public boolean destroy(Object reference)
   {            
      setVisible(false);
      dispose();
      complete = true;
      return false;
   }

   public String getSourceOnExit() 
   {
      // Blocks the calling thread, checking once a second, until destroy has run. Called on the
      // Swing event thread, it would stall the Exit action that ends the wait. Exceptions from
      // sleep, interruptions included, are ignored and the loop keeps waiting.
      while (complete==false) 
      {
         try
         {
            Thread.sleep(1000);
         }
         catch (Exception e) {}          
      }   
      return getSource();                                        
   }

   public void actionPerformed(ActionEvent ae)
   {
      String cmd = ae.getActionCommand().toLowerCase();
      if (cmd.equals("exit"))
      {
         destroy(this);            
      }
      else if (cmd.equals("clear"))
      {
         textConsole.clear();            
      }
      else if (cmd.equals("find"))
      {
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
         String replace = JOptionPane.showInputDialog(this,"Replace With");
         if (find!=null && replace!=null)
            textConsole.replace(find,replace);
      }   
      else if (cmd.equals("goto line"))
      {
         // A cancelled dialog gives null, and parseInt throws on null or non-numeric input. Both
         // exceptions are swallowed, so nothing moves.
         String line = JOptionPane.showInputDialog(this,"Line Number");
         try 
         {
            int lno = Integer.parseInt(line);
            gotoLine(lno);
         }
         catch (Exception e) {}                                      
      }            
      else if (cmd.equals("distinct"))
      {
         // Handles distinct, ascending and descending the same way as ListConsole: split into
         // lines, deduplicate or sort with StringArrayHelper, then write the result back.
         String contents[] = org.belnofen.stone.soup.stringhelper.StringArrayHelper.parseFields(textConsole.getText(),"\n\r");
         System.out.println(contents.length);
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
      else if (cmd.equals("sort special"))
      {
         String contents[] = org.belnofen.stone.soup.stringhelper.StringArrayHelper.parseFields(textConsole.getText(),"\n\r");
         StringBuffer sb = new StringBuffer();
         for (int i=0;i<contents.length;i++)
         {
            // Each line is read as tab-separated fields, with field 1 parsed as an integer flag
            // word and also compared as text against field 2. A line with fewer than three fields
            // or a non-integer field 1 throws out of this handler.
            String fields[] = org.belnofen.stone.soup.stringhelper.StringArrayHelper.parseFields(contents[i],"\t");
            int flags = Integer.parseInt(fields[1]);
            boolean override = false;
            // Override needs both bits. Flags 4104 (0x1008) set it and the line is dropped, while
            // 8 alone does not.
            if ((flags & 0x8)>0)
            if ((flags & 0x1000)>0)              
                  override = true;                                                      
            if (!fields[1].equals(fields[2]))
            {
               if (override==false)
               {
                  // Kept lines are prefixed by their zero-based position in the original text.
                  sb.append(i);
                  sb.append(" ");
                  sb.append(contents[i]);
                  sb.append("\n");                           
               }
            }                                  
         }
         textConsole.setText(sb.toString());
      }                 
   }                
   
   public void setSource(String description)
   {     
      textConsole.setText(description);
      updateLineNumbers();          
   }               
   
   public String getSource()
   {
      return textConsole.getText();
   }
   

   private void updateLineNumbers()
   {
      // Two numbers beyond the counted lines are added. The width is one more than the digit count
      // of the total, so 98 lines give 100 entries and a width of 4, which is passed to
      // StringGenerator.pad together with the zero fill character.
      String contents[] = org.belnofen.stone.soup.stringhelper.StringArrayHelper.parseFields(textConsole.getText(),'\n');
      int items = contents.length;
      items+=2;      
      StringBuffer sb = new StringBuffer();
      int max = (items+"").length()+1;      
      for (int i=0;i<items;i++)
      {
         String line = (i+1)+"";          
         line = org.belnofen.stone.soup.stringhelper.StringGenerator.pad(line,max,'0')+line+" \n";                     
         sb.append(line);      
      }                  
      lineNumbers.setText(sb.toString());
   }

   public void keyPressed(KeyEvent e)
   {
      // Only Enter and Backspace refresh the gutter. Line counts changed by other edits show up
      // after the next such key or the next setSource.
      if ((e.getKeyCode()==KeyEvent.VK_ENTER) || (e.getKeyCode()==KeyEvent.VK_BACK_SPACE))
      {
         updateLineNumbers();
      }
   
   }


   public void gotoLine(int line) 
   {
      int font_height = textConsole.getFontMetrics(textConsole.getFont()).getHeight();      
      pane.getVerticalScrollBar().setValue((line-1)*font_height);
      textConsole.findLine(line-1);      
 
   }

   public JTextConsole getTextConsole()
   {
      return textConsole;
   }                
   
      
                 
}
