/*
 * Offers a form for trying one regular expression against two sample strings. showRegExp, reached
 * from the Tools menu, opens the form. testRegExp reads the expression and both samples from it,
 * matches each sample and writes the two results back into the passA and passB fields of the same
 * form.
 */
package org.belnofen.stone.soup.xapp.plugins;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

public class RegExpPlugin extends XappPlugin
{
    public RegExpPlugin (String pluginFileName, XmlElement pluginDefinition)
    {
        super (pluginFileName, pluginDefinition);
        buildForm ();
    }

    public void initialise ()
    {}

    public XmlElement getMenu ()
    {
        XmlElement menu = XappMenuFactory.getMenuDefinition ("Tools");
        XappMenuFactory.addMenuItem (menu, "Test Regular Expression", "showRegExp");
        return (menu);
    }

    public XmlElement getActions ()
    {
        XmlElement actions = XappPluginFactory.getActionsDefinition ();
        XappPluginFactory.addAction (this, actions, "showRegExp");
        XappPluginFactory.addAction (this, actions, "testRegExp");
        return (actions);
    }

    public XmlElement getData ()
    {
        return (form.getData ());
    }

    public void setData (XmlElement data)
    {
        form.setData (data);
    }

    public void showRegExp ()
    {
        frame.show ();
    }

    public void testRegExp ()
    {
        XmlElement data = form.getData ();

        String testA = data.getElementByName ("testA").getValue ();
        String testB = data.getElementByName ("testB").getValue ();
        String expression = data.getElementByName ("expression").getValue ();

        // String.matches must match the whole sample, so a.c passes abc but b does not; an invalid
        // expression throws PatternSyntaxException before any result is written.
        boolean passA = testA.matches (expression);
        boolean passB = testB.matches (expression);

        // Each result is stored as the text true or false.
        data.getElementByName ("passA").setValue (passA + "", 0);
        data.getElementByName ("passB").setValue (passB + "", 0);
        form.setData (data);
    }
}
