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

/**
 * JTable whose view column 0 is a row header, so model column indexes are the view index minus
 * one. It is also its own ScreenCapture, so it can render into an image for snapshots.
 */
public class XappSwingSpreadsheet
		extends JTable
		implements XappContainer, XappSender,
				XappReceiver, XappPersister,
				MouseListener, ActionListener,
				XappSpreadsheet,
				ScreenCapture
{
	// Standard (standalone) colours for cells.
	private Color functionCellColor = new Color(220, 220, 255);
	private Color candyStripe1Color = new Color(200, 255, 200);
	private Color candyStripe2Color = new Color(200, 200, 255);
	private Color candyStripe1ColorDark = ColorHelper.darkenColor(candyStripe1Color);
	private Color candyStripe2ColorDark = ColorHelper.darkenColor(candyStripe2Color);
	private XappSwingPopup popup;
	private XmlElement settings;
	private String alias;

	@Override
	public String getAlias()
	{
		return alias;
	}

	@Override
	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	// Auto-calculate.
	private boolean autoRecalculate = false;

	/**
	 * A simple cell renderer to paint different cell depending on their contents.
	 */
	private class XappSpreadsheetCellRenderer
			extends DefaultTableCellRenderer
	{
		/**
		 * The outer spreadsheet that owns this renderer. Its name prefixes every built cell name,
		 * and its model supplies the column renderers.
		 */
		private XappSwingSpreadsheet parent;

		/**
		 * Sets the parent.
		 *
		 * @param parent tha parent.
		 */
		XappSpreadsheetCellRenderer(XappSwingSpreadsheet parent)
		{
			this.parent = parent;
		}

		/**
		 * Draws the cell.
		 *
		 * @param table table (the parent).
		 * @param value the value of the cell.
		 * @param selected true if the cell has 'selected' state.
		 * @param focus true if the cell has 'cursor in' focus.
		 * @param row the cell-row.
		 * @param column the cell-column.
		 * @return the extended component that was drawn.
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column)
		{
			Component cell = null;
			// Special rendering for user defined cells.
			XmlElement field = XappSwingSpreadsheet.this.spreadsheet.getField(row, column - 1);

			// View column 0 is the row header, so the model field is looked up at column - 1. The
			// lookup may return null for cells with no field.
			if (field != null)
			{
				// Check for XAPP renderers... these can be assigned to individual cells or complete columns.
				if (field.getAttributeValueByName("type") != null)
				{
					// Clone so that adding the value and name attributes never changes the element
					// held by the model.
					field = XmlCloner.getClone(field);
					field.addAttribute("value", field.getValue());
					// The name is the spreadsheet name, the column name and the 1-based row. For
					// example, row index 4 gives the suffix 5.
					field.addAttribute("name", parent.getName() + "." + XappSwingSpreadsheet.this.spreadsheet.getColumnName(column) + (row + 1));
					// A fresh component is built on every render and returned as is, so the
					// stripe, selection and focus colours below are not applied to it.
					cell = (Component) XappRootApplication.getComponentFactory().buildInput(parent, field, parent.getName(), new XappComponentStore());
					return cell;
				}
			}
			// Get the column renderer and draw this cell like that, when the row has the field.
			XmlElement xCell = parent.getSpreadsheetModel().getColumnRenderer(column);
			if (xCell != null && field != null)
			{
				// The first child of the column renderer element is the template, cloned so each
				// cell gets its own copy.
				xCell = XmlCloner.getClone(xCell.getElementByIndex(0));
				xCell.setAttributeValue("name", parent.getName() + "." + XappSwingSpreadsheet.this.spreadsheet.getColumnName(column) + (row + 1));
				xCell.addAttribute("value", field.getValue());
				cell = (Component) XappRootApplication.getComponentFactory().buildXappComponent(parent, xCell, getName(),
						XappRootApplication.getComponentStore());
				return cell;
			}
			cell = super.getTableCellRendererComponent(table, value, selected, focus, row, column);
			if (selected)
			{
				// Odd rows use stripe 1 and even rows use stripe 2. Selected cells use the
				// darkened variant.
				if (row % 2 == 1)
				{
					cell.setBackground(candyStripe1ColorDark);
				}
				else
				{
					cell.setBackground(candyStripe2ColorDark);
				}
				cell.setForeground(Color.black);
			}
			else
			{
				// Both branches set the same stripe background. Only the foreground differs, and
				// empty cells take the system text colour.
				if ("".equals(value))
				{
					if (row % 2 == 1)
					{
						cell.setBackground(candyStripe1Color);
					}
					else
					{
						cell.setBackground(candyStripe2Color);
					}
					cell.setForeground(MetalLookAndFeel.getSystemTextColor());
				}
				else
				{
					if (row % 2 == 1)
					{
						cell.setBackground(candyStripe1Color);
					}
					else
					{
						cell.setBackground(candyStripe2Color);
					}
					cell.setForeground(Color.black);

				}
			}

			// Focus overrides the backgrounds chosen above. Without focus, function cells are
			// inverted: darkened when unselected and plain when selected.
			if (focus)
			{
				if (row % 2 == 1)
				{
					cell.setBackground(candyStripe1ColorDark);
				}
				else
				{
					cell.setBackground(candyStripe2ColorDark);
				}
			}
			else
			{
				if (XappSwingSpreadsheet.this.isFunctionCell(row, column - 1))
				{
					if (selected)
					{
						if (row % 2 == 1)
						{
							cell.setBackground(candyStripe1Color);
						}
						else
						{
							cell.setBackground(candyStripe2Color);
						}
					}
					else
					{
						if (row % 2 == 1)
						{
							cell.setBackground(candyStripe1ColorDark);
						}
						else
						{
							cell.setBackground(candyStripe2ColorDark);
						}
					}
				}
			}
			// Make the row header a button.
			if (column == 0)
			{
				// The row header is a new button on every render, so any background set above is
				// dropped for column 0.
				cell = new JButton(value.toString());
				((JButton) cell).setBorderPainted(false);
				if (selected)
				{
					cell.setBackground(Color.black);
				}
			}
			return cell;
		}
	}

	// The data source for this component.
	private boolean editing = false;
	private XappSpreadsheetModel spreadsheet;
	private Timer timer;
	private XappSpreadsheetListener listener;

	/**
	 * Builder with data.
	 *
	 * @param data the raw data.
	 */
	public XappSwingSpreadsheet(XmlElement data)
	{
		// Layout and context.
		setData(data);
		setForeground(Color.black);
		// This renderer is only registered for String columns.
		setDefaultRenderer(String.class, new XappSpreadsheetCellRenderer(this));

		// Create and set the model - Turn off the auto resize.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Reordering is disabled because the renderer and the click handling assume view column 0
		// is the row header and the other columns keep their model order.
		getTableHeader().setReorderingAllowed(false);

		// Listeners.
		getTableHeader().addMouseListener(this);
		addMouseListener(this);
		if (XappSpreadsheetPlugin.getRootInstance() != null)
		{
			setSpreadsheetListener(XappSpreadsheetPlugin.getRootInstance());
		}
	}

	/**
	 * Needs a displayed component, because getGraphics() is used for font metrics. The width is
	 * the widest of the header and all cells, plus 20 pixels.
	 */
	public void resizeColumn(int column)
	{
		// get the column header value.
		String value = (String) getColumnModel().getColumn(column).getHeaderValue();
		// get the size of the string.
		double width = getGraphics().getFontMetrics().getStringBounds(value, getGraphics()).getWidth();

		// Find the maximum width if the cell's the same.
		for (int loop = 0; loop < getSpreadsheetModel().getRowCount(); loop++)
		{
			// Check the width for each cell.
			value = getSpreadsheetModel().getValueAt(loop, column).toString();
			double newWidth = getGraphics().getFontMetrics().getStringBounds(value, getGraphics()).getWidth();
			if (newWidth > width)
			{
				width = newWidth;
			}
		}

		// Set the column width
		getColumnModel().getColumn(column).setPreferredWidth((int) width + 20);
		invalidate();
	}

	public void resizeRow(int row)
	{
		// Starts from a minimum of 10. The final height is the tallest text plus 5, so a tallest
		// height of 14 gives 19.
		double height = 10;

		// Find the maximum height of the cells in the row.
		for (int loop = 0; loop < getSpreadsheetModel().getColumnCount(); loop++)
		{
			// Check the height for each cell.
			String value = getSpreadsheetModel().getValueAt(row, loop).toString();
			double newHeight = getGraphics().getFontMetrics().getStringBounds(value, getGraphics()).getHeight();

			if (newHeight > height)
			{
				height = newHeight;
			}
		}

		// Set the row height
		setRowHeight(row, (int) height + 5);
		invalidate();
	}

	@Override
	public XmlElement getData()
	{
		// Settings are stripped from the data in setData and reattached here as a clone named
		// "settings". Any existing settings child is removed first so only one is ever present.
		XmlElement data = spreadsheet.getData();
		// Add on the settings if we have them.
		XmlElement oldSettings = data.getElementByName("settings");
		if (oldSettings != null)
		{
			data.removeChild(oldSettings);
		}
		if (settings != null)
		{
			XmlElement newSettings = XmlCloner.getClone(settings);
			newSettings.setName("settings");
			data.addChild(newSettings);
		}
		return data;
	}

	@Override
	public XappSpreadsheetModel getSpreadsheetModel()
	{
		return spreadsheet;
	}

	@Override
	public void setData(XmlElement data)
	{
		// Check for settings.
		XmlElement newSettings = data.getElementByName("settings");
		if (newSettings != null)
		{
			settings = newSettings;
			data.removeChild(newSettings);
			applySettings();
		}

		// Make a model for the newly arrived data.
		spreadsheet = new XappSpreadsheetModel(data, this);
		setModel(spreadsheet);
	}

	@Override
	public void add(XappComponent component) {}
	@Override
	public void add(String name, XappComponent component) {}
	@Override
	public void addGroupMember(String key, AbstractButton member) {}
	@Override
	public void addReceiver(XappReceiver receiver) {}
	@Override
	public void removeReceiver(XappReceiver cardPanel) {}

	@Override
	public long receiveXappData(XmlElement data)
	{
		// For popup messages, the value of the first child picks the action and unknown values are
		// ignored. Any other message replaces the whole settings element.
		if (data.getName().equals("popup"))
		{
			if (data.getElementByIndex(0).getValue().equals("showSettings"))
			{
				showSettings();
			}
			else if (data.getElementByIndex(0).getValue().equals("recalculate"))
			{
				recalculate();
			}
		}
		else
		{
			settings = data;
			applySettings();
		}
		return -1L;
	}

	private void applySettings()
	{
		if (settings == null)
		{
			return;
		}
		// The settings must contain an autoRecalculate child. Only "true", in any case, enables
		// it.
		autoRecalculate = new Boolean(settings.getElementByName("autoRecalculate").getValue()).booleanValue();
		if (timer != null)
		{
			// Cancel any previous timer so at most one recalculation timer runs.
			timer.cancel();
			timer = null;
		}
		if (autoRecalculate)
		{
			// The period is in milliseconds. A non-number throws NumberFormatException, and a
			// value of zero or less makes scheduleAtFixedRate throw IllegalArgumentException.
			long recalcPeriod = Long.parseLong(settings.getElementByName("recalculationPeriod").getValue());
			// Start the timer task	.
			timer = new Timer();
			class Task
					extends TimerTask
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

			// The first run is immediate. Each run hands the recalculation to the Swing event
			// thread and waits for it there.
			timer.scheduleAtFixedRate(new Task(), 0, recalcPeriod);
		}
	}

	/**
	 * A cell was edited (and processed) in the javascrit console.
	 *
	 * @param e the action event.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The source must be a JavascriptConsole. Clearing editing before processing lets the
		// recalculation below run.
		JavascriptConsole console = (JavascriptConsole) e.getSource();
		console.getFunction();
		int row = console.getRow();
		int column = console.getColumn();
		editing = false;
		spreadsheet.processFieldFunction(row, column + 1);
		if (autoRecalculate)
		{
			recalculate();
		}
	}

	@Override
	public void stateChanged(ChangeEvent event) {}

	/**
	 * Set the spreadsheet listener.
	 *
	 * @param listener the listener to set.
	 */
	public void setSpreadsheetListener(XappSpreadsheetListener listener)
	{
		this.listener = listener;
	}

	/**
	 * A mouse event occurred on the spreadsheet.
	 *
	 * @param e the mouse event.
	 */
	@Override
	public synchronized void mouseClicked(final MouseEvent e)
	{
		// Any click marks this sheet as the listener's current spreadsheet.
		if (listener != null)
		{
			listener.setCurrentSpreadsheet(this);
		}
		// Check for column header events...
		if (e.getSource().equals(getTableHeader()))
		{
			// Check for double left click.
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1)
			{
				// Get the column that was double clicked.
				int column = getTableHeader().getColumnModel().getColumnIndexAtX(e.getX());
				// If the double click occurred on the row header do all columns here.
				if (column == 0)
				{
					// Starts at 1 to skip the row header column.
					for (int loop = 1; loop < getColumnCount(); loop++)
					{
						resizeColumn(loop);
					}
					// And do all the rows values.
					for (int loop = 0; loop < getRowCount(); loop++)
					{
						resizeRow(loop);
					}
				}
				else
				{
					resizeColumn(column);
				}
			}
			else if (e.getButton() != MouseEvent.BUTTON1)
			{
				// Show the popup menu.
				showPopup(e.getX(), e.getY());
			}
			// Header clicks never reach the cell handling below.
			return;
		}
		// Check for a single left or right click in an 'function' cell.
		int row = getSelectedRow();
		// Converts to a model column. The row header column gives -1, which both isFunctionCell
		// and editFunctionCell reject. A non-left click opens the console even on a plain cell.
		int column = getSelectedColumn() - 1;
		if (isFunctionCell(row, column) || e.getButton() != MouseEvent.BUTTON1)
		{
			editFunctionCell(row, column);
		}
	}

	/**
	 * Show the popup for a spreadsheet.
	 *
	 * @param x the x of the mouse position.
	 * @param y the y of the mouse position.
	 */
	private void showPopup(int x, int y)
	{
		try
		{
			// Hide the previous popup before rebuilding it, so only one is shown.
			if (popup != null)
			{
				popup.hide();
			}
			InputStream iStream = Browser.getInputStream("jar://org/belnofen/stone/soup/xapp/components/spreadsheet/spreadsheet.popup");
			// Rebuild the popup each time.
			popup = new XappSwingPopup(XmlLoader.load(iStream));
			popup.addReceiver(this);
			popup.show((Component) this, x, y);
		}
		catch (Exception e)
		{
			XappRootApplication.displayException(e);
		}
	}

	/**
	 * Show the settings form.
	 */
	private void showSettings()
	{
		try
		{
			InputStream iStream = Browser
					.getInputStream("jar://org/belnofen/stone/soup/xapp/components/spreadsheet/spreadsheet-settings.form");
			XSwingForm form = new XSwingForm(XmlLoader.load(iStream), new XappComponentStore());
			form.addReceiver(this);
			// Show the form in a frame.
			JFrame formFrame = new JFrame();
			formFrame.getContentPane().add(form);
			formFrame.pack();
			formFrame.show();
		}
		catch (Exception e)
		{
			XappRootApplication.displayException(e);
		}
	}

	/**
	 * Check if the plugin-cell is just a source-cell or a function cell.
	 *
	 * @param row the cell-row.
	 * @param column the cell-column.
	 * @return true if the cell has a function.
	 */
	public boolean isFunctionCell(int row, int column)
	{
		// A function cell is one whose source value contains ':'.
		if (row >= 0 && column >= 0 && row <= spreadsheet.getRowCount() && column <= spreadsheet.getColumnCount())
		{
			XmlElement field = spreadsheet.getSourceField(row, column);
			if (field == null)
			{
				return false;
			}
			else
			{
				String value = field.getValue();
				if (value != null && value.indexOf(":") != -1)
				{
					return true;
				}
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Show the javascript console.
	 *
	 * @param row the row of the selected cell.
	 * @param column the column of the selected cell.
	 */
	public void editFunctionCell(int row, int column)
	{
		// Editing stays true until the console reports back through actionPerformed, and
		// recalculate does nothing meanwhile.
		// First get the cell function.
		if (row >= 0 && column >= 0)
		{
			editing = true;
			XmlElement function = spreadsheet.getSourceField(row, column);
			new JavascriptConsole(this, function, row, column);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {}
	@Override
	public void mouseExited(MouseEvent e) {}
	@Override
	public void mousePressed(MouseEvent e) {}
	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void recalculate()
	{
		// Skipped while a cell is being edited or before a model exists.
		if (!editing && spreadsheet != null)
		{
			// Run though all field and recalculate as necessary.
			int columns = spreadsheet.getColumnCount();
			int rows = spreadsheet.getRowCount();
			for (int loopC = 0; loopC < columns; loopC++)
			{
				for (int loopR = 0; loopR < rows; loopR++)
				{
					spreadsheet.processFieldFunction(loopR, loopC);
				}
			}
			refresh();
		}
	}

	@Override
	public void refresh()
	{
		resizeAndRepaint();
	}

	@Override
	public String getValue()
	{
		return null;
	}

	@Override
	public void addActionListener(ActionListener actionListener) {}
	@Override
	public void setTip(String text)
	{
		setToolTipText(text);
	}

	// Screenshot generation.
	@Override
	public void paint(Graphics grfx)
	{
		if (!waitingForSnapshot)
		{
			super.paint(grfx);
			return;
		}

		grfx = prePaint(grfx, getWidth(), getHeight());
		super.paint(grfx);
		postPaint(this);
	}

	private volatile boolean waitingForSnapshot;
	private Graphics heldGraphics;
	private BufferedImage renderedImage;

	@Override
	public Graphics prePaint(Graphics grfx, int width, int height)
	{
		if (waitingForSnapshot)
		{
			// Keep the real graphics so postPaint can copy the rendered image onto it.
			heldGraphics = grfx;

			// The image is made again whenever the size changes.
			if (renderedImage == null || renderedImage.getWidth() != width || renderedImage.getHeight() != height)
			{
				renderedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			}
			grfx = renderedImage.getGraphics();
		}
		return grfx;
	}

	@Override
	public void postPaint(ImageObserver observer)
	{
		if (waitingForSnapshot && renderedImage != null)
		{
			heldGraphics.drawImage(renderedImage, 0, 0, observer);
			// Clearing the flag ends the wait in getSnapshot.
			waitingForSnapshot = false;
		}
	}

	@Override
	public Image getSnapshot()
	{
		waitingForSnapshot = true;
		int count = 0;
		int w = getWidth();
		int h = getHeight();
		if (w > 0 && h > 0)
		{
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);
			// Paints synchronously, so the flag is normally already clear. The loop caps any wait
			// at 100 × 100 ms, which is 10 seconds. The method returns renderedImage, not image,
			// and returns null for a zero-sized component.
			paint(image.getGraphics());
			while (waitingForSnapshot && count++ < 100)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (Exception e)
				{}
			}
			return renderedImage;
		}
		return null;
	}
}
