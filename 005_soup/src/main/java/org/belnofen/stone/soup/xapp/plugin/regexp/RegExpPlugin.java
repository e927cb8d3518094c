/*
 * Adds a "Tools > Test Regular Expression" item that shows a form, and a testRegExp action that
 * checks two test strings against the expression typed into it. testRegExp reads testA, testB and
 * expression from the form data, stores each match result as the text "true" or "false" in passA
 * and passB, and writes the data back so the form shows the results.
 */
package org.belnofen.stone.soup.xapp.plugin.regexp;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

public class RegExpPlugin extends XappPlugin
  {
  public RegExpPlugin(String pluginFileName,XmlElement definition)
    {
    super(pluginFileName,definition);
    buildForm();
    }

  public void initialise()
    {
    }

  public XmlElement getMenu()
    {
    XmlElement xMenu=XappMenuFactory.getMenuDefinition("Tools");
    XappMenuFactory.addMenuItem(xMenu,"Test Regular Expression","showRegExp");
    return xMenu;
    }

  public XmlElement getActions()
    {
    XmlElement xActions=XappPluginFactory.getActionsDefinition();
    XappPluginFactory.addAction(this,xActions,"showRegExp");
    XappPluginFactory.addAction(this,xActions,"testRegExp");
    return xActions;
    }

  public XmlElement getData()
    {
    return form.getData();
    }

  public void setData(XmlElement data)
    {
    form.setData(data);
    }

  public void showRegExp()
    {
    frame.show();
    }

  public void testRegExp()
    {
    XmlElement data=form.getData();
    String testA=data.getElementByName("testA").getValue();
    String testB=data.getElementByName("testB").getValue();
    String expression=data.getElementByName("expression").getValue();
    // String.matches needs the whole string to match, so "ab" fails against "a" but passes against
    // "a.*"; a pattern that does not compile throws PatternSyntaxException out of the action.
    boolean passA=testA.matches(expression);
    boolean passB=testB.matches(expression);
    data.getElementByName("passA").setValue(""+passA,0);
    data.getElementByName("passB").setValue(""+passB,0);
    form.setData(data);
    }
  }
