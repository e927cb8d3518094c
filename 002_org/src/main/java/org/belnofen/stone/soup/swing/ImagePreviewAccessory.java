/*
 * Preview panel for a JFileChooser that shows the selected file's name, a 100 by 100 thumbnail on
 * a gradient and the original width and height. propertyChange does all the work: it loads the
 * image only when the chooser's current filter is a SimpleFileFilter that accepts the file, scales
 * it to fit and centres it when it already fits. It then reads the file's native image metadata
 * through ImageIO, flattens it with getMetaData and createMetaData, and sets that text as the
 * thumbnail's tooltip. The panel acts only if it has been registered with the chooser as a
 * property change listener.
 */
package org.belnofen.stone.soup.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.belnofen.stone.soup.grfx.ImageFactory;
import org.belnofen.stone.soup.stringhelper.StringGenerator;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImagePreviewAccessory extends JPanel implements ActionListener,PropertyChangeListener {
	
	private JFileChooser chooser;
	
	private ImageIcon icon;

	private JLabel label;

	private JLabel size;

	private JLabel name;

	/**
	 * Constructor for ImagePreviewAccessory.
	 */
	public ImagePreviewAccessory(JFileChooser chooser) {
		this.chooser=chooser;
		setLayout(new BorderLayout(5,5));
		setBackground(Color.darkGray);
		setForeground(Color.white);
		name = new JLabel("",JLabel.CENTER);
		name.setForeground(Color.white);
		add(name,BorderLayout.NORTH);
		// The same ImageIcon is kept for the panel's lifetime; propertyChange swaps its image
		// rather than building a new label.
		icon = new ImageIcon(ImageFactory.createVGradImage(Color.black,Color.darkGray,100,100));
		label= new JLabel(icon);
		label.setBorder(BorderFactory.createLineBorder(Color.white,1));
		add(label,BorderLayout.CENTER);
		size = new JLabel("w: h:",JLabel.CENTER);
		size.setForeground(Color.white);
		add(size,BorderLayout.SOUTH);
	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent p) {
		File file = chooser.getSelectedFile();
		if (file != null) {
			// Directories and files the current filter rejects leave the previous preview in
			// place.
			if (file.isDirectory())
				return;
			FileFilter filter = chooser.getFileFilter();
			if (!(filter instanceof SimpleFileFilter))
				return;
			if (!((SimpleFileFilter) filter).accept(file))
				return;
			String fileName=file.getAbsolutePath();
			System.out.println("loading");
			Image image= ImageFactory.loadImage(fileName);
			System.out.println("loaded");
			int w=image.getWidth(this);
			int h=image.getHeight(this);
			
			double f=1;

			// Shows the unscaled size, read before the scale factor is applied.
			size.setText("w:"+image.getWidth(this)+" h:"+image.getHeight(this));
			
			name.setText("  "+file.getName()+"  ");
			// Width above 100 sets the factor first; a taller image then overrides it. For
			// 400x200, f is 0.25, giving 100x50 with a vertical offset of 25.
			if(w>100) {
				f = 100.0/w;
			}
			
			// For 50x300 the width test fails, so f becomes 1/3 and the thumbnail is 16x100.
			if(h>100 && w<h) {
				f=100.0/h;
			}
			
			w=(int)((double)w*f);
			h=(int)((double)h*f);
			
			int offX=(100-w)/2;
			int offY=(100-h)/2;

			// Scaled images replace the icon directly, without the gradient or offsets; only
			// images that already fit are centred on a fresh gradient, for example 80x60 at offset
			// 10,20.
			if(f<1) {
				System.out.println("scaleing");
				image=image.getScaledInstance(w,h,Image.SCALE_SMOOTH);
				System.out.println("scaled");
				icon.setImage(image);
			}
			else {
				Image showImage = createImage(100,100);
				Image imageBacking = ImageFactory.createVGradImage(Color.black,Color.darkGray,100,100);
				showImage.getGraphics().drawImage(imageBacking, 0, 0, this);
				showImage.getGraphics().drawImage(image, offX,offY,w,h,this);
				icon.setImage(showImage);
			}

			ImageInputStream stream = null;
			ImageReader reader = null;
			try {
				stream = ImageIO.createImageInputStream(new File(fileName));
				// If no reader handles the format, next() throws and the catch below leaves the
				// tooltip unchanged.
				reader = ImageIO.getImageReaders(stream).next();
				reader.setInput(stream);
				// Only the first image in the file (index 0) is described.
				IIOMetadata metadata =  reader.getImageMetadata(0);
				String name = metadata.getNativeMetadataFormatName();
				Node node = reader.getImageMetadata(0).getAsTree(name);
				String data = getMetaData(node);
				System.out.println("MetaData:\n"+data);
				label.setToolTipText(data);
				
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				if(reader!=null) {
					reader.dispose();
				}
				if(stream!=null) {
					try {
						stream.close();
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Repaints so the chooser shows the new thumbnail and labels.
			chooser.repaint();
		}
	}

	/**
	 * Walks the metadata tree from the given root into one multi-line string.
	 */
	public String getMetaData(Node node) {
		StringBuffer buffer = new StringBuffer();
		createMetaData(node,buffer,0,": ");
		return buffer.toString();
	}
	
	public void createMetaData(Node node,StringBuffer buffer,int level,String spacer) {
		// Each line is prefixed by StringGenerator.generatePad with the depth and a tab character,
		// then holds name, separator and value; a null node value is appended as the text "null".
		buffer.append(StringGenerator.generatePad(level,'\t'));
		buffer.append(node.getNodeName());
		buffer.append(spacer);
		buffer.append(node.getNodeValue());
		buffer.append("\n");
		
		NamedNodeMap map = node.getAttributes();
		// Attributes go one level deeper with " = " as the separator, and child nodes with ": ",
		// so each node's attributes come before its children.
		for(int loop=0;loop<map.getLength();loop++) {
			createMetaData(map.item(loop),buffer,level+1," = ");
		}
		
		NodeList list=node.getChildNodes();
		for(int loop=0;loop<list.getLength();loop++) {
			createMetaData(list.item(loop),buffer,level+1,": ");
		}
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent a) {
	}

}
