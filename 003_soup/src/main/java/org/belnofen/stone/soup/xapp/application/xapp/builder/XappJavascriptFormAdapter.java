/*
 * Builds a one-row form for a javascript node and opens a JavascriptConsole on the node, with this
 * adapter as the console's action listener. When the console fires Run, the script text is written
 * into the "javascript" element of a rebuilt preview form, which is then submitted.
 */
package org.belnofen.stone.soup.xapp.application.xapp.builder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.controller.xml.XFormProducer;
import org.belnofen.stone.soup.xapp.controller.xml.XmlFormFactory;
import org.belnofen.stone.soup.xapp.javascript.JavascriptConsole;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappJavascriptFormAdapter 
	implements XFormProducer, ActionListener
	{
	private XmlElement root;
	/**
	 * The console is static, so only one stays open across all instances; each new form call
	 * disposes the previous one.
	 */
	private static JavascriptConsole console;

	public XmlElement buildFormFor(XmlFormFactory factory, XmlElement root, XmlElement node)
		{
		this.root = root;
		if (console != null)
			console.dispose();
		console = new JavascriptConsole(this, node, 40, 80);
		XappTableFormAdapter.buildView(root);
		XmlElement form = new XmlElement("form");
		form.addChild("tr").addChild("td").addValue("Javascript");
		return form;
		}
		
	public void actionPerformed(ActionEvent e)
		{
		if (e.getActionCommand().equals("Run"))
			{
			// The cast assumes a Run command always comes from a JavascriptConsole.
			JavascriptConsole jConsole = (JavascriptConsole)e.getSource();
			String script = jConsole.getFunction().getValue();			
			// The preview is rebuilt from the root saved by the last buildFormFor call, so Run
			// before any form call has no root.
			XForm formView = XappTableFormAdapter.buildView(root);
			formView.getMetaData().getElementByName("javascript").setValue(script);
			formView.setMetaData(formView.getMetaData());
			formView.submit();
      }
		}
	}
