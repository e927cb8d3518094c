/*
 * Keeps a mail server's user accounts in step with the application's XML user data by driving the
 * server's remote administration console over Telnet. The constructor makes sure a "James" domain
 * with an allow list exists before the form is built. updateJamesUsers reads the server's user
 * list and adds any missing user and allow-member entries locally. commitJamesUsers pushes
 * passwords and new users from the local allow list, covering direct members and group members,
 * back to the server, and offers to delete server users that are not in it. Both actions start
 * with getJamesUserList, which opens, logs into and closes its own connection; commit then opens a
 * second connection that it kills at the end.
 */
package org.belnofen.stone.soup.xapp.plugin.jamesmail.admin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.process.interactive.script.InteractiveScriptRunner;
import org.belnofen.stone.soup.process.monitor.GrabberWait;
import org.belnofen.stone.soup.process.monitor.TimeoutGrabber;
import org.belnofen.stone.soup.process.monitor.telnet.Telnet;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;
import org.belnofen.stone.soup.xml.helper.XmlSort;

public class JamesAdminPlugin extends XappPlugin
{
    /**
     * Marks a server user in the table from getJamesUserList as matched during commit; entries
     * still holding PASSWORD_NOT_SET after that loop become deletion candidates.
     */
    private static final String USER_UPDATED = "updated";
    /**
     * Serves as the initial value for every server user in getJamesUserList's table and as the
     * password marker for new local users; commit sends no setpassword for users still holding it.
     */
    private static final String PASSWORD_NOT_SET = "not set";

    public JamesAdminPlugin(String code, XmlElement element)
    {
        super(code, element);
        XmlElement xappData = XmlApplication.getXmlData();
        XmlPathSearch search = new XmlPathSearch(xappData);
        // Creating the domain once, with an empty allow child, means updateJamesUsers' lookup of
        // the allow element has something to find.
        if (search.findElement("administration/domains/domain[@name='James']") == null)
        {
            XmlElement domainElement = xappData.getElementByName("domains").addChild("domain");
            domainElement.addAttribute("name", "James");
            domainElement.addChild("allow");
        }
        // Refreshes the tree so it shows a domain that may have just been added.
        XTree treeView = (XTree)XappRootApplication.getComponent("treeView");
        treeView.refreshView();
        buildForm();
    }

    public void initialise()
    {
    }

    public XmlElement getData()
    {
        return form.getData();
    }

    public void setData(XmlElement element)
    {
        form.setData(element);
    }

    public XmlElement getMenu()
    {
        XmlElement menuElement = XappMenuFactory.getMenuDefinition("James");
        XappMenuFactory.addMenuItem(menuElement, "Show Settings", "showJamesSettings");
        XappMenuFactory.addMenuItem(menuElement, "Update Users", "updateJamesUsers");
        XappMenuFactory.addMenuItem(menuElement, "Commit Users", "commitJamesUsers");
        return menuElement;
    }

    public XmlElement getActions()
    {
        XmlElement actionElement =  XappPluginFactory.getActionsDefinition();
        XappPluginFactory.addAction(this, actionElement, "showJamesSettings");
        XappPluginFactory.addAction(this, actionElement, "updateJamesUsers");
        XappPluginFactory.addAction(this, actionElement, "commitJamesUsers");
        return actionElement;
    }

    public void showJamesSettings()
    {
        frame.show();
    }

    public void updateJamesUsers()
    {
        Hashtable users = getJamesUserList();
        // Null means connecting or listing failed and the exception was already shown, so local
        // data is left untouched.
        if (users == null)
        {
            return;
        }
        XmlElement xappData = XmlApplication.getXmlData();
        XmlPathSearch search = new XmlPathSearch(xappData);
        XmlElement usersElement = search.findElement("administration/users");
        XmlElement allowElement = search.findElement("administration/domains/domain[@name='James']/allow");
        XmlPathSearch userSearch = new XmlPathSearch(usersElement);
        XmlPathSearch allowSearch = new XmlPathSearch(allowElement);
        // Only adds entries; local users absent from the server are not removed here.
        Enumeration userList = users.keys();
        while (userList.hasMoreElements())
        {
            String currentUser = (String)userList.nextElement();
            String currentElement = "users/user[@name='"+currentUser+"']";
            XmlElement userElement = userSearch.findElement(currentElement);
            // New users get the not-set marker, so a later commit skips setpassword for them until
            // a real password is entered.
            if (userElement == null)
            {
                userElement = usersElement.addChild("user");
                userElement.addAttribute("name", currentUser);
                userElement.addAttribute("password", PASSWORD_NOT_SET);
                userElement.addAttribute("lastLoggedIn", "");
            }
            currentElement = "allow/member[@name='"+currentUser+"']";
            XmlElement allowUserElement = allowSearch.findElement(currentElement);
            if (allowUserElement == null)
            {
                allowUserElement = allowElement.addChild("member");
                allowUserElement.addAttribute("name", currentUser);
            }
        }
        // Sorting after all additions keeps both lists ordered by name, with appended entries
        // moved into place.
        XmlSort.sortElement(allowElement, "name");
        XmlSort.sortElement(usersElement, "name");
        XTree treeView = (XTree)XappRootApplication.getComponent("treeView");
        treeView.refreshView();
    }

    public void commitJamesUsers()
    {
        Hashtable jamesUsers = getJamesUserList();
        if (jamesUsers == null)
        {
            return;
        }
        Telnet jamesAdmin = null;
        try
        {
            jamesAdmin = connectToJamesAdmin();
        }
        catch (Exception e)
        {
            XappRootApplication.displayException(e);
            return;
        }
        XmlElement xappData = XmlApplication.getXmlData();
        XmlPathSearch search = new XmlPathSearch(xappData);
        Vector users = new Vector();
        // Users are gathered from direct members first and then from group members, so a user
        // reached both ways appears twice in the vector.
        XmlElement allowElements = search.findElements("administration/domains/domain[@name='James']/allow/member");
        for (int loop = 0; loop < allowElements.getElementCount(); loop++)
        {
            // Returns null for a member name with no matching user element; such nulls are skipped
            // in the loop below.
            XmlElement userElement = getUserForMember(search, allowElements.getElementByIndex(loop));
            users.addElement(userElement);
        }
        allowElements = search.findElements("administration/domains/domain[@name='James']/allow/memberGroup");
        for (int loop = 0; loop < allowElements.getElementCount(); loop++)
        {
            XmlElement groupMembers = getMembersForGroup(search, allowElements.getElementByIndex(loop));
            for (int innerLoop = 0; innerLoop < groupMembers.getElementCount(); innerLoop++)
            {
                XmlElement userElement = getUserForMember(search, groupMembers.getElementByIndex(innerLoop));
                users.addElement(userElement);
            }
        }
        for (int loop = 0; loop < users.size(); loop++)
        {
            XmlElement user = (XmlElement)users.elementAt(loop);
            if (user == null)
                continue;
            // Example: the server has alice and bob, and the allow list holds alice with password
            // x and carol. Alice gets setpassword and is marked updated, carol gets adduser, and
            // bob stays unmarked and is offered for deletion.
            if (jamesUsers.get(user.getAttributeValueByName("name")) != null)
            {
                if (user.getAttributeValueByName("password").equals(PASSWORD_NOT_SET) == false)
                {
                    jamesAdmin.sendInstruction("setpassword "+user.getAttributeValueByName("name")+" "+user.getAttributeValueByName("password"));
                }
                jamesUsers.put(user.getAttributeValueByName("name"), USER_UPDATED);
            }
            else
            {
                jamesAdmin.sendInstruction("adduser "+user.getAttributeValueByName("name")+" "+user.getAttributeValueByName("password"));
            }
        }
        Enumeration keys = jamesUsers.keys();
        while (keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            String value = (String)jamesUsers.get(key);
            // Only users the loop above did not mark are offered, and each deletion needs the
            // user's confirmation.
            if (value.equals(USER_UPDATED) == false)
            {
                if (XappRootApplication.askForConfirmation("Delete the James Mail user "+key+"?"))
                {
                    jamesAdmin.sendInstruction("deluser "+key);
                }
            }
        }
        // Closes the commit connection after all instructions have been sent.
        jamesAdmin.kill();
    }

    private XmlElement getMembersForGroup(XmlPathSearch search, XmlElement element)
    {
        // Returns the member elements of the group whose name equals this memberGroup entry's name
        // attribute.
        return search.findElements("administration/groups/group[@name='"+element.getAttributeValueByName("name")+"']/member");
    }

    private XmlElement getUserForMember(XmlPathSearch search, XmlElement element)
    {
        // Looks the member's name up among the user elements; the result is null when no user has
        // that name.
        return search.findElement("administration/users/user[@name='"+element.getAttributeValueByName("name")+"']");
    }

    private Telnet connectToJamesAdmin() throws Exception
    {
        Telnet jamesAdminConnection = new Telnet("mail-admin.example", 4555);
        // The script alternates a prompt pattern and a reply: wait for the login prompt, send the
        // id, wait for the password prompt, send the password. waitForEnd blocks until the script
        // is done, so callers receive a logged-in connection.
        InteractiveScriptRunner runner = new InteractiveScriptRunner(jamesAdminConnection, getLoginScript(), false);
        runner.start();
        runner.waitForEnd();
        return jamesAdminConnection;
    }

    private Vector getLoginScript()
    {
        Vector script = new Vector();
        script.addElement(".*Login id:");
        script.addElement("root");
        script.addElement(".*Password:");
        script.addElement("ADMIN_PASSWORD_PLACEHOLDER");
        return script;
    }

    private Hashtable getJamesUserList()
    {
        Hashtable users = new Hashtable();
        Telnet jamesAdminConnection = null;
        try
        {
            jamesAdminConnection = connectToJamesAdmin();
            GrabberWait wait = new GrabberWait();
            // The grabber collects the connection's output into wait, which is why it is set up
            // before listusers is sent.
            new TimeoutGrabber(wait, "Grab User List", 2000, jamesAdminConnection);
            jamesAdminConnection.sendInstruction("listusers");
            // If nothing is grabbed within the wait, the loop is skipped and an empty table is
            // returned instead of null.
            wait.waitForGrab(20000);
            if (wait.isGrabbed())
            {
                String[] value = StringArrayHelper.parseFields(wait.getData().toString(), "\n");
                for (int loop = 0; loop < value.length; loop++)
                {
                    // Only lines that begin exactly with "user: " count; substring(6) drops that
                    // six-character prefix, so "user: alice" yields "alice".
                    if(value[loop].indexOf("user: ") == 0)
                    {
                        String userName = value[loop].substring(6);
                        users.put(userName, PASSWORD_NOT_SET);
                    }
                }
            }
        }
        catch (Exception e)
        {
            XappRootApplication.displayException(e);
            if (jamesAdminConnection != null)
            {
                jamesAdminConnection.kill();
            }
            // Null tells both callers to abort; the connection is killed first if it had been
            // opened.
            return null;
        }
        jamesAdminConnection.kill();
        return users;
    }
}
