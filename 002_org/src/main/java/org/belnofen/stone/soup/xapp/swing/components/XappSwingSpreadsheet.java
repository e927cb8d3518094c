/*
 * Shows an XML-defined spreadsheet in a JTable whose column 0 holds row-label buttons, so table
 * column c holds data field c - 1. setData splits the XML into a settings element and the rows
 * that go into the table model; getData joins them again. A custom renderer draws cells as built
 * input components, column renderers or candy-striped labels. Mouse clicks resize columns and
 * rows, open a popup or settings form that reports back through receiveXappData, or open a script
 * console whose ActionEvent triggers recalculation. A timer can recalculate periodically, and
 * paint supports snapshots through the prePaint/postPaint pair.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.belnofen.stone.soup.browser.Browser;
import org.belnofen.stone.soup.grfx.ColorHelper;
import org.belnofen.stone.soup.grfx.ScreenCapture;
import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.XappPersister;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.XappSender;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.components.spreadsheet.XappSpreadsheet;
import org.belnofen.stone.soup.xapp.components.spreadsheet.XappSpreadsheetListener;
import org.belnofen.stone.soup.xapp.components.spreadsheet.XappSpreadsheetModel;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xapp.javascript.JavascriptConsole;
import org.belnofen.stone.soup.xapp.plugin.spreadsheet.XappSpreadsheetPlugin;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

public class XappSwingSpreadsheet
	extends JTable
	implements XappContainer, XappSender, XappReceiver, XappPersister, MouseListener, ActionListener, XappSpreadsheet, ScreenCapture
{
	private Color functionCellColor = new Color(220, 220, 255);
	private Color candyStripe1Color = new Color(200, 255, 200);
	private Color candyStripe2Color = new Color(200, 200, 255);
	/**
	 * Darker stripe shades mark selected or focused cells and contrast function cells with plain
	 * ones.
	 */
	private Color candyStripe1ColorDark = ColorHelper.darkenColor(candyStripe1Color);
	private Color candyStripe2ColorDark = ColorHelper.darkenColor(candyStripe2Color);
	private XappSwingPopup popup;
	private XmlElement settings;
	
	private String alias;
	public String getAlias()
	{ return alias; }
	public void setAlias(String alias)
	{ this.alias = alias; }

	private boolean autoRecalculate = false;
	/**
	 * True while a function console is open; recalculate does nothing in this state, and
	 * actionPerformed clears it.
	 */
	private boolean editing = false;
	private XappSpreadsheetModel spreadsheet;
	private Timer timer;
	private XappSpreadsheetListener listener;
	
	public XappSwingSpreadsheet(XmlElement element)
	{
		// Must run first so the model exists before the renderer or any listener can query it.
		setData(element);
		
		setForeground(Color.black);
		
		// The renderer is registered for String-class cells, and the Class object is fetched once
		// and cached in stringClass.
		setDefaultRenderer(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, new XappSpreadsheetCellRenderer(this));
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		getTableHeader().setReorderingAllowed(false);
		// The header listener drives column/row resizing and the popup; the table listener opens
		// function consoles.
		getTableHeader().addMouseListener(this);
		addMouseListener(this);
		if (XappSpreadsheetPlugin.getRootInstance() != null)
			setSpreadsheetListener(XappSpreadsheetPlugin.getRootInstance());
	}
	
	private class XappSpreadsheetCellRenderer extends DefaultTableCellRenderer
	{
		private XappSwingSpreadsheet parent;

		XappSpreadsheetCellRenderer(XappSwingSpreadsheet parent)
		{
			this.parent = parent;
		}
		
		/**
		 * Picks one of three outputs in priority order: a built input component for a field with a
		 * "type" attribute, a column renderer's component, or the default label with stripe
		 * colours. Column 0 always ends up as a button.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column)
		{
			// check for input fields
			XmlElement field = spreadsheet.getField(row, column - 1);
			if (field != null && field.getAttributeValueByName("type") != null)
			{
				XmlElement copy = XmlCloner.getClone(field);
				copy.addAttribute("value", copy.getValue());
				// The name is the sheet name, the column name and the 1-based row, e.g. "sheet.B3"
				// for row 2 in column B.
				copy.addAttribute("name", parent.getName() + "." + spreadsheet.getColumnName(column) + (row + 1));
				XappComponent input = XappRootApplication.getComponentFactory().buildInput(parent, copy, parent.getName(), new XappComponentStore());
				return (Component)input;
			}

			// check for column renderer; a row shorter than the columns has no field to render
			XmlElement copy;
			XmlElement renderer = parent.getSpreadsheetModel().getColumnRenderer(column);
			if (renderer != null && field != null)
			{
				// Only the first child of the column renderer element is cloned, with the field's
				// value added as its "value" attribute.
				copy = XmlCloner.getClone(renderer.getElementByIndex(0));
				copy.setAttributeValue("name", parent.getName() + "." + spreadsheet.getColumnName(column) + (row + 1));
				copy.addAttribute("value", field.getValue());
				XappComponent input = XappRootApplication.getComponentFactory().buildXappComponent(parent, copy, getName(), XappRootApplication.getComponentStore());
				return (Component)input;
			}

			Component component = super.getTableCellRendererComponent(table, value, selected, focus, row, column);

			// Odd rows take stripe 1 and even rows stripe 2; selection uses the darker shade of
			// the same stripe.
			if (selected)
			{
				if ((row % 2) == 1)
					component.setBackground(candyStripe1ColorDark);
				else
					component.setBackground(candyStripe2ColorDark);
				component.setForeground(Color.black);
			}
			else
			{
				// Empty cells differ only in text colour, which uses the look-and-feel system text
				// colour.
				if ("".equals(value))
				{
					if ((row % 2) == 1)
						component.setBackground(candyStripe1Color);
					else
						component.setBackground(candyStripe2Color);
					component.setForeground(MetalLookAndFeel.getSystemTextColor());
				}
				else
				{
					if ((row % 2) == 1)
						component.setBackground(candyStripe1Color);
					else
						component.setBackground(candyStripe2Color);
					component.setForeground(Color.black);
				}
			}

			if (focus)
			{
				if ((row % 2) == 1)
					component.setBackground(candyStripe1ColorDark);
				else
					component.setBackground(candyStripe2ColorDark);
			}
			else
			{
				// For unfocused function cells the shading is inverted, light when selected and
				// dark otherwise, so they stand out from ordinary cells in either state.
				if (isFunctionCell(row, column - 1))
				{
					if (selected)
					{
						if ((row % 2) == 1)
							component.setBackground(candyStripe1Color);
						else
							component.setBackground(candyStripe2Color);
					}
					else
					{
						if ((row % 2) == 1)
							component.setBackground(candyStripe1ColorDark);
						else
							component.setBackground(candyStripe2ColorDark);
					}
				}
			}

			// The default label is replaced by a button showing the row label, and the stripe
			// colours set above are dropped.
			if (column == 0)
			{
				// convert to button
				component = new JButton(value.toString());
				((JButton)component).setBorderPainted(false);
				if (selected)
					component.setBackground(java.awt.Color.black);
			}
			return component;
		}
	}
	
	/**
	 * Sets the preferred width to the widest string among the header and every cell of the column,
	 * plus 20 pixels; e.g. a 30-pixel header and a 52-pixel widest cell give 72.
	 */
	public void resizeColumn(int column)
	{
		// find width for column
		TableColumnModel cm = getColumnModel();
		TableColumn tc = cm.getColumn(column);
		String colName = (String)tc.getHeaderValue();
		java.awt.geom.Rectangle2D r = getGraphics().getFontMetrics().getStringBounds(colName, getGraphics());
		double width = r.getWidth();
		for (int r2 = 0; r2 < getSpreadsheetModel().getRowCount(); r2++)
		{
			Object cellValue = getSpreadsheetModel().getValueAt(r2, column);
			r = getGraphics().getFontMetrics().getStringBounds(cellValue.toString(), getGraphics());
			if (r.getWidth() > width)
				width = r.getWidth();
		}
		tc.setPreferredWidth((int)width + 20);
		invalidate();
	}
	
	/**
	 * Sets the row height to the tallest string bounds in the row, with a 10-pixel floor, plus 5;
	 * a 15-pixel font height gives 20.
	 */
	public void resizeRow(int row)
	{
		// find height for row
		double amount = 10;
		for (int c = 0; c < getSpreadsheetModel().getColumnCount(); c++)
		{
			Object cellValue = getSpreadsheetModel().getValueAt(row, c);
			java.awt.geom.Rectangle2D r2 = getGraphics().getFontMetrics().getStringBounds(cellValue.toString(), getGraphics());
			if (r2.getHeight() > amount)
				amount = r2.getHeight();
		}
		setRowHeight(row, (int)amount + 5);
		invalidate();
	}

	/**
	 * Clears any "settings" child from the model's XML, then attaches a clone of the current
	 * settings under that name, so the saved XML round-trips through setData.
	 */
	public XmlElement getData()
	{
		XmlElement spreadsheetData = spreadsheet.getData();
		XmlElement oldSettings = spreadsheetData.getElementByName("settings");
		if (oldSettings != null)
			spreadsheetData.removeChild(oldSettings);

		if (settings != null)
		{
			XmlElement xmlSettings = XmlCloner.getClone(settings);
			xmlSettings.setName("settings");
			spreadsheetData.addChild(xmlSettings);
		}
		return spreadsheetData;
	}
	
	public XappSpreadsheetModel getSpreadsheetModel()
	{
		return spreadsheet;
	}
	
	public void setData(XmlElement spreadsheetXml)
	{
		// Settings are taken out of the XML before the model is built, so the model never sees
		// them as a row.
		XmlElement xmlSettings = spreadsheetXml.getElementByName("settings");
		if (xmlSettings != null)
		{
			settings = xmlSettings;
			spreadsheetXml.removeChild(xmlSettings);
			// This can start the timer before the model exists; recalculate's null check covers a
			// run that comes first.
			applySettings();
		}
		spreadsheet = new XappSpreadsheetModel(spreadsheetXml, this);
		setModel(spreadsheet);
	}
	
	public void add(XappComponent component)
	{
	}
	
	public void add(String alias, XappComponent component)
	{
	}
	
	public void addGroupMember(String alias, AbstractButton component)
	{
		
	}
	
	public void addReceiver(XappReceiver receiver)
	{
	}
	
	public void removeReceiver(XappReceiver receiver)
	{
	}

	/**
	 * The source must be the JavascriptConsole opened by editFunctionCell. Its column is a
	 * data-field index, and the + 1 turns it back into the table column that processFieldFunction
	 * takes, as in recalculate's loop.
	 */
	public void actionPerformed(ActionEvent event)
	{
		JavascriptConsole console = (JavascriptConsole)event.getSource();
		console.getFunction();
		int cellRow = console.getRow();
		int cellCol = console.getColumn();
		editing = false;
		
		spreadsheet.processFieldFunction(cellRow, cellCol + 1);
		if (autoRecalculate)
			recalculate();
	}
	
	/**
	 * "popup" messages come from the header popup, and their first child's value picks the
	 * command. Any other element is taken as a new settings block from the settings form and
	 * replaces the current one.
	 */
	public long receiveXappData(XmlElement data)
	{
		if (data.getName().equals("popup"))
		{
			if (data.getElementByIndex(0).getValue().equals("showSettings"))
				showSettings();
			else if (data.getElementByIndex(0).getValue().equals("recalculate"))
				recalculate();
		}
		else
		{
			settings = data;
			applySettings();
		}
		return -1;
	}
	
	public void stateChanged(ChangeEvent changeEvent)
	{
	}
	
	/**
	 * The settings need an "autoRecalculate" child, and a "recalculationPeriod" child when that is
	 * true. The Boolean parse is true only for "true" in any case, so any other value turns the
	 * timer off.
	 */
	private void applySettings()
	{
		if (settings == null)
			return;

		XmlElement recalculate = settings.getElementByName("autoRecalculate");
		autoRecalculate = new Boolean(recalculate.getValue()).booleanValue();
		// A running timer is cancelled first, so changed settings never leave two timers firing.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if (autoRecalculate)
		{
			XmlElement recalculationPeriod = settings.getElementByName("recalculationPeriod");
			long period = Long.parseLong(recalculationPeriod.getValue());
			
			timer = new Timer();
			class Task extends TimerTask
			{
				public void run()
				{
					try
					{
						SwingUtilities.invokeAndWait(new Runnable()
						{
							public void run()
							{
								recalculate();
							}
						});
					}
					catch (Exception e)
					{
						throw new RuntimeException(e);
					}
				}
			}
			// The period is in milliseconds and must be positive. The timer's thread starts at once
			// and hands each recalculation to the Swing event thread, waiting for it to finish.
			timer.scheduleAtFixedRate(new Task(), 0, period);
		}
	}

	public void setSpreadsheetListener(XappSpreadsheetListener listener)
	{
		this.listener = listener;
	}
	
	public synchronized void mouseClicked(MouseEvent e)
	{
		if (listener != null)
			listener.setCurrentSpreadsheet(this);
		// A double left-click on header column 0 fits every data column and row; on another column
		// it fits only that column. A non-left click on the header opens the popup.
		if (e.getSource().equals(getTableHeader()))
		{
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1)
			{
				TableColumnModel cm = getTableHeader().getColumnModel();
				int column = cm.getColumnIndexAtX(e.getX());
				if (column == 0)
				{
					// resize all columns left to right
					for (int h = 1; h < getColumnCount(); h++)
						resizeColumn(h);
					
					// resize all rows top to bottom
					for (int r = 0; r < getRowCount(); r++)
						resizeRow(r);
				}
				else
					resizeColumn(column);
			}
			else if (e.getButton() != MouseEvent.BUTTON1)
				showPopup(e.getX(), e.getY());
		}
		else
		{
			// With no selection, getSelectedRow is -1, so editFunctionCell returns at once. Any
			// non-left click opens the console even for a non-function cell.
			int row = getSelectedRow();
			int column = getSelectedColumn() - 1;
			if (isFunctionCell(row, column) || e.getButton() != MouseEvent.BUTTON1)
				editFunctionCell(row, column);
		}
	}
	
	private void showPopup(int x, int y)
	{
		try
		{
			// Any previous popup is hidden, so only one is shown at a time.
			if (popup != null)
				popup.hide();

			InputStream is = Browser.getInputStream("jar://org/belnofen/stone/soup/xapp/components/spreadsheet/spreadsheet.popup");
			popup = new XappSwingPopup(XmlLoader.load(is));
			popup.addReceiver(this);
			popup.show((Component)this, x, y);
		}
		catch (Exception ex)
		{
			XappRootApplication.displayException(ex);
		}
	}
	
	private void showSettings()
	{
		try
		{
			InputStream is = Browser.getInputStream("jar://org/belnofen/stone/soup/xapp/components/spreadsheet/spreadsheet-settings.form");
			XmlElement xmlF = XmlLoader.load(is);
			// The form reports its values back through receiveXappData, which stores them as the
			// new settings.
			XSwingForm f = new XSwingForm(xmlF, new XappComponentStore());
			f.addReceiver(this);
			JFrame frame = new JFrame();
			frame.getContentPane().add(f);
			frame.pack();
			frame.show();
		}
		catch (Exception e)
		{
			XappRootApplication.displayException(e);
		}
	}
	
	/**
	 * A cell counts as a function cell when its source field's value contains a colon. Negative
	 * indices or ones past the model's counts give false.
	 */
	public boolean isFunctionCell(int row, int col)
	{
		if ((row < 0) || (col < 0) || (row > spreadsheet.getRowCount()) || (col > spreadsheet.getColumnCount()))
			return false;
		
		XmlElement field = spreadsheet.getSourceField(row, col);
		if (field == null)
			return false;
		
		String function = field.getValue();
		if (function == null || function.indexOf(":") == -1)
			return false;
		return true;
	}
	
	public void editFunctionCell(int row, int col)
	{
		if ((row < 0) || (col < 0))
			return;
		editing = true;

		XmlElement field = spreadsheet.getSourceField(row, col);
		// The console is kept alive by its own listeners and reports back through actionPerformed
		// on this table.
		JavascriptConsole console = new JavascriptConsole(this, field, row, col);
	}
	
	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}
	
	public void recalculate()
	{
		if (editing || spreadsheet == null)
			return;

		int cols = spreadsheet.getColumnCount();
		int rows = spreadsheet.getRowCount();
		// Processes every field column by column, covering column 0 too, then repaints so new
		// values show.
		for (int col = 0; col < cols; col++)
		{
			for (int row = 0; row < rows; row++)
				spreadsheet.processFieldFunction(row, col);
		}
		refresh();
	}
	
	public void refresh()
	{
		resizeAndRepaint();
	}
	
	public String getValue()
	{
		return null;
	}

	public void addActionListener(ActionListener listener)
	{
	}

	public void setTip(String tip)
	{
		setToolTipText(tip);
	}
	
	/**
	 * Volatile because getSnapshot polls it while paint clears it, possibly on different threads.
	 */
	private volatile boolean waitingForSnapshot = false;
	private Graphics heldGraphics;
	private BufferedImage renderedImage;

	/**
	 * In snapshot mode the table paints into renderedImage, which postPaint then copies onto the
	 * real Graphics and which also serves as the captured image.
	 */
	public void paint(Graphics g)
	{
		if (!waitingForSnapshot)
			super.paint(g);
		else
		{
			Graphics bufG = prePaint(g, getWidth(), getHeight());
			super.paint(bufG);
			postPaint(this);
			// Only the buffer's Graphics is disposed; the caller's g stays open.
			if (bufG != g)
				bufG.dispose();
		}
	}

	public Graphics prePaint(Graphics g, int width, int height)
	{
		if (waitingForSnapshot)
		{
			heldGraphics = g;
			// The buffer is reused while the size stays the same and is reallocated otherwise.
			if (renderedImage == null || renderedImage.getWidth() != width || renderedImage.getHeight() != height)
				renderedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			g = renderedImage.getGraphics();
		}
		return g;
	}

	public void postPaint(ImageObserver observer)
	{
		if (waitingForSnapshot && renderedImage != null)
		{
			// Clearing the flag here releases getSnapshot's wait loop.
			heldGraphics.drawImage(renderedImage, 0, 0, observer);
			waitingForSnapshot = false;
		}
	}
	
	/**
	 * Sets the flag and paints into a scratch image, which runs the prePaint/postPaint path right
	 * away. The loop then polls up to 100 times at 100 ms intervals, about 10 seconds, for the
	 * flag to clear. The return value is renderedImage, not the scratch image.
	 */
	public java.awt.Image getSnapshot()
	{
		waitingForSnapshot = true;
		
		int watchdog = 0;
		int width = getWidth();
		int height = getHeight();
		
		// A zero-sized table cannot be captured and gives null.
		if (width <= 0 || height <= 0)
			return null;

		BufferedImage toBePainted = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
		paint(toBePainted.getGraphics());
		
		// wait a maximum of 10 seconds
		while (waitingForSnapshot)
		{
			if (watchdog++ >= 100)
				break;
			try {
				Thread.sleep(100);
			} catch (Exception e) {}
		}
		
		return renderedImage;
	}
	
	static Class stringClass;
	/**
	 * A missing class is rethrown as NoClassDefFoundError with the original exception as its
	 * cause.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
		}
	}
}
