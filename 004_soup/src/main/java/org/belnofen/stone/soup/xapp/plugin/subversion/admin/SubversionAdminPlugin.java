/*
 * Turns the administration XML held by XmlApplication into two Subversion files: a users file of
 * name and password pairs, and an authorisation file of per-path r or rw rights. Rights come from
 * the domain named Subversion and its subdomain elements. getDomainUsers and getSubdomainUsers
 * collect the users allowed an action directly or through groups, and the two commit methods merge
 * those sets into text. Every helper fetches the document from XmlApplication.getXmlData() at call
 * time instead of keeping it. Output paths come from the plugin's form data.
 */
package org.belnofen.stone.soup.xapp.plugin.subversion.admin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.util.VectorHelper;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

public class SubversionAdminPlugin extends XappPlugin {

    public SubversionAdminPlugin(String pluginFileName, XmlElement definition) {
        super(pluginFileName, definition);
        // buildForm is called from the constructor, so it has run before initialise or any menu
        // action.
        buildForm();
    }

    @Override
    public void initialise() {
        XmlElement doc = XmlApplication.getXmlData();
        XmlPathSearch search = new XmlPathSearch(doc);
        // A domain is added only when the search finds none by its name attribute, so a later
        // initialise reuses the one found instead of adding another.
        XmlElement domain = search.findElement("administration/domains/domain[@name='Subversion']");
        if (domain == null) {
            domain = doc.getElementByName("domains").addChild("domain");
            domain.addAttribute("name", "Subversion");
            // The empty allow child is where domain-wide member and memberGroup entries go, and
            // getDomainUsers reads them for every action.
            domain.addChild("allow");
        }
        XTree treeView = (XTree) XappRootApplication.getComponent("treeView");
        // The tree is refreshed on every initialise, whether or not a domain was just added.
        treeView.refreshView();
    }

    @Override
    public XmlElement getData() {
        // getData and setData pass straight through to the form, which is also where
        // getUserFileName and getAuthFileName read their paths.
        return form.getData();
    }

    @Override
    public void setData(XmlElement data) {
        form.setData(data);
    }

    public XmlElement getMenu() {
        XmlElement xMenu = XappMenuFactory.getMenuDefinition("Subversion");
        XappMenuFactory.addMenuItem(xMenu, "Show Settings", "showSubversionSettings");
        XappMenuFactory.addMenuItem(xMenu, "Commit Users", "commitSubversionUsers");
        XappMenuFactory.addMenuItem(xMenu, "Commit Authorisations", "commitSubversionAuths");
        return xMenu;
    }

    public XmlElement getActions() {
        XmlElement xActions = XappPluginFactory.getActionsDefinition();
        XappPluginFactory.addAction(this, xActions, "showSubversionSettings");
        XappPluginFactory.addAction(this, xActions, "commitSubversionUsers");
        XappPluginFactory.addAction(this, xActions, "commitSubversionAuths");
        return xActions;
    }

    public void showSubversionSettings() {
        frame.show();
    }

    private String getUserFileName() {
        XmlElement data = form.getData();
        // The form is read again on each call, and the commit methods call this again for their
        // messages, so both see the form's current value.
        return data.getElementByName("userDBFile").getValue();
    }

    private String getAuthFileName() {
        XmlElement data = form.getData();
        return data.getElementByName("authDBFile").getValue();
    }

    public void commitSubversionUsers() {
        XmlElement doc = XmlApplication.getXmlData();
        XmlPathSearch search = new XmlPathSearch(doc);
        StringBuffer usersFile = new StringBuffer("[users]\n");
        String domain = "Subversion";
        Vector subdomains;
        Vector foundUsers;
        int loop;
        XmlElement user;
        // Keyed by user name, so a user allowed in several places is written once. Hashtable
        // rejects null keys, so a user element without a name attribute makes put throw
        // NullPointerException.
        Hashtable users = new Hashtable();
        // Read and write users are gathered alike, because the users file only needs everyone who
        // appears anywhere, whatever their rights.
        foundUsers = getDomainUsers(domain, "read");
        for (loop = 0; loop < foundUsers.size(); loop++) {
            user = (XmlElement) foundUsers.elementAt(loop);
            users.put(user.getAttributeValueByName("name"), user);
        }
        foundUsers = getDomainUsers(domain, "write");
        for (loop = 0; loop < foundUsers.size(); loop++) {
            user = (XmlElement) foundUsers.elementAt(loop);
            users.put(user.getAttributeValueByName("name"), user);
        }
        // Subdomain users are added as well, so a user allowed on only one subdomain still gets a
        // password line.
        subdomains = getSubdomains(domain);
        for (int loopS = 0; loopS < subdomains.size(); loopS++) {
            String subdomain = ((XmlElement) subdomains.elementAt(loopS)).getAttributeValueByName("name");
            foundUsers = getSubdomainUsers(domain, subdomain, "read");
            for (loop = 0; loop < foundUsers.size(); loop++) {
                user = (XmlElement) foundUsers.elementAt(loop);
                users.put(user.getAttributeValueByName("name"), user);
            }
            foundUsers = getSubdomainUsers(domain, subdomain, "write");
            for (loop = 0; loop < foundUsers.size(); loop++) {
                user = (XmlElement) foundUsers.elementAt(loop);
                users.put(user.getAttributeValueByName("name"), user);
            }
        }
        // Hashtable key order is unspecified, so the line order can change between runs on the
        // same data. For example, alice allowed read on the domain and write on subdomain trunk
        // yields a single line: alice, then " = ", then her password attribute.
        Enumeration keys = users.keys();
        while (keys.hasMoreElements()) {
            XmlElement xUser = (XmlElement) users.get(keys.nextElement());
            usersFile.append(xUser.getAttributeValueByName("name"));
            usersFile.append(" = ");
            usersFile.append(xUser.getAttributeValueByName("password"));
            usersFile.append('\n');
        }
        // buildFile's boolean result only chooses the message, so a failed write is reported to
        // the user and not thrown.
        if (FileHelper.buildFile(getUserFileName(), usersFile.toString())) {
            XappRootApplication.displayMessage("Users saved to " + getUserFileName());
        } else {
            XappRootApplication.displayMessage("FAILED to save Users to " + getUserFileName());
        }
    }

    public void commitSubversionAuths() {
        StringBuffer usersFile = new StringBuffer("");
        String domain = "Subversion";
        Vector subdomains;
        // Domain-level rights form the [/] section. Write users are indexed first so they can be
        // struck from the read list.
        Vector writeUsers = getDomainUsers(domain, "write");
        Vector readUsers = getDomainUsers(domain, "read");
        Hashtable users = new Hashtable();
        XmlElement user;
        for (int loop = 0; loop < writeUsers.size(); loop++) {
            user = (XmlElement) writeUsers.elementAt(loop);
            users.put(user.getAttributeValueByName("name"), user);
        }
        for (int loop = 0; loop < readUsers.size(); loop++) {
            user = (XmlElement) readUsers.elementAt(loop);
            // Anyone with write is dropped from the read list, so each user gets one line per
            // section and rw wins over r. Because remove shifts the later elements left, loop--
            // checks the same index again. With read [a,b,c] and write {a,b}, a is removed, then
            // b, and [c] remains.
            if (users.get(user.getAttributeValueByName("name")) != null) {
                readUsers.remove(user);
                loop--;
            }
        }
        // Each section is a [path] header followed by lines of the form name = r or name = rw,
        // which is the layout of a Subversion authorisation file.
        usersFile.append("[/]\n");
        for (int loop = 0; loop < readUsers.size(); loop++) {
            XmlElement xUser = (XmlElement) readUsers.elementAt(loop);
            usersFile.append(xUser.getAttributeValueByName("name"));
            usersFile.append(" = ");
            usersFile.append("r");
            usersFile.append('\n');
        }
        for (int loop = 0; loop < writeUsers.size(); loop++) {
            XmlElement xUser = (XmlElement) writeUsers.elementAt(loop);
            usersFile.append(xUser.getAttributeValueByName("name"));
            usersFile.append(" = ");
            usersFile.append("rw");
            usersFile.append('\n');
        }
        subdomains = getSubdomains(domain);
        // Each subdomain gets its own [/name] section, preceded by a blank line. It uses only
        // rights given on that subdomain; domain-level rights are not merged in.
        for (int loopS = 0; loopS < subdomains.size(); loopS++) {
            usersFile.append("\n");
            String subdomain = ((XmlElement) subdomains.elementAt(loopS)).getAttributeValueByName("name");
            usersFile.append("[/" + subdomain + "]\n");
            readUsers = getSubdomainUsers(domain, subdomain, "read");
            writeUsers = getSubdomainUsers(domain, subdomain, "write");
            // A new table for each subdomain keeps one section's write users from striking read
            // users in the next section.
            users = new Hashtable();
            for (int loop = 0; loop < writeUsers.size(); loop++) {
                user = (XmlElement) writeUsers.elementAt(loop);
                users.put(user.getAttributeValueByName("name"), user);
            }
            for (int loop = 0; loop < readUsers.size(); loop++) {
                user = (XmlElement) readUsers.elementAt(loop);
                if (users.get(user.getAttributeValueByName("name")) != null) {
                    readUsers.remove(user);
                    loop--;
                }
            }
            for (int loop = 0; loop < readUsers.size(); loop++) {
                XmlElement xUser = (XmlElement) readUsers.elementAt(loop);
                usersFile.append(xUser.getAttributeValueByName("name"));
                usersFile.append(" = ");
                usersFile.append("r");
                usersFile.append('\n');
            }
            for (int loop = 0; loop < writeUsers.size(); loop++) {
                XmlElement xUser = (XmlElement) writeUsers.elementAt(loop);
                usersFile.append(xUser.getAttributeValueByName("name"));
                usersFile.append(" = ");
                usersFile.append("rw");
                usersFile.append('\n');
            }
        }
        // As with the users file, a failed write only changes the message shown.
        if (FileHelper.buildFile(getAuthFileName(), usersFile.toString())) {
            XappRootApplication.displayMessage("Authorisations saved to " + getAuthFileName());
        } else {
            XappRootApplication.displayMessage("FAILED to save Authorisations to " + getAuthFileName());
        }
    }

    private Vector getDomainUsers(String domain, String action) {
        XmlElement doc = XmlApplication.getXmlData();
        XmlPathSearch search = new XmlPathSearch(doc);
        Hashtable users = new Hashtable();
        // findElements returns a holder element whose children are the matches, which is why they
        // are read with getElementCount and getElementByIndex.
        XmlElement xMembers = search.findElements("administration/domains/domain[@name='" + domain + "']/action[@name='"
                + action + "']/allow/member");
        for (int loop = 0; loop < xMembers.getElementCount(); loop++) {
            XmlElement user = getUserForMember(search, xMembers.getElementByIndex(loop));
            // A member that names no user element yields null and is skipped.
            if (user != null) users.put(user.getAttributeValueByName("name"), user);
        }
        // Members under the domain's own allow, outside any action, count for every action. They
        // are returned for both read and write, so they end up as rw in the authorisation file.
        xMembers = search.findElements("administration/domains/domain[@name='" + domain + "']/allow/member");
        for (int loop = 0; loop < xMembers.getElementCount(); loop++) {
            XmlElement user = getUserForMember(search, xMembers.getElementByIndex(loop));
            if (user != null) users.put(user.getAttributeValueByName("name"), user);
        }
        // Groups are expanded one level only: the member children of the named group are used, so
        // a memberGroup nested inside a group is not followed.
        XmlElement xMemberGroups = search.findElements("administration/domains/domain[@name='" + domain
                + "']/action[@name='" + action + "']/allow/memberGroup");
        for (int loop = 0; loop < xMemberGroups.getElementCount(); loop++) {
            xMembers = getMembersForGroup(search, xMemberGroups.getElementByIndex(loop));
            for (int loopM = 0; loopM < xMembers.getElementCount(); loopM++) {
                XmlElement user = getUserForMember(search, xMembers.getElementByIndex(loopM));
                if (user != null) users.put(user.getAttributeValueByName("name"), user);
            }
        }
        xMemberGroups = search.findElements("administration/domains/domain[@name='" + domain + "']/allow/memberGroup");
        for (int loop = 0; loop < xMemberGroups.getElementCount(); loop++) {
            xMembers = getMembersForGroup(search, xMemberGroups.getElementByIndex(loop));
            for (int loopM = 0; loopM < xMembers.getElementCount(); loopM++) {
                XmlElement user = getUserForMember(search, xMembers.getElementByIndex(loopM));
                if (user != null) users.put(user.getAttributeValueByName("name"), user);
            }
        }
        // The name-keyed table removes duplicates across the four queries, so a user reached both
        // directly and through a group is returned once.
        return VectorHelper.getHashtableAsVector(users);
    }

    private Vector getSubdomains(String domain) {
        XmlElement doc = XmlApplication.getXmlData();
        XmlPathSearch search = new XmlPathSearch(doc);
        Vector subdomains = new Vector();
        // The subdomain elements themselves are returned, in the order findElements lists them,
        // and callers read their name attribute.
        XmlElement xSubdomains = search.findElements("administration/domains/domain[@name='" + domain + "']/subdomain");
        for (int loop = 0; loop < xSubdomains.getElementCount(); loop++) {
            subdomains.addElement(xSubdomains.getElementByIndex(loop));
        }
        return subdomains;
    }

    private Vector getSubdomainUsers(String domain, String subdomain, String action) {
        XmlElement doc = XmlApplication.getXmlData();
        XmlPathSearch search = new XmlPathSearch(doc);
        Hashtable users = new Hashtable();
        // These are the same four lookups as getDomainUsers, but every path is rooted at the named
        // subdomain, so nothing is inherited from the parent domain.
        XmlElement xMembers = search.findElements("administration/domains/domain[@name='" + domain
                + "']/subdomain[@name='" + subdomain + "']/action[@name='" + action + "']/allow/member");
        for (int loop = 0; loop < xMembers.getElementCount(); loop++) {
            XmlElement user = getUserForMember(search, xMembers.getElementByIndex(loop));
            if (user != null) users.put(user.getAttributeValueByName("name"), user);
        }
        xMembers = search.findElements("administration/domains/domain[@name='" + domain + "']/subdomain[@name='"
                + subdomain + "']/allow/member");
        for (int loop = 0; loop < xMembers.getElementCount(); loop++) {
            XmlElement user = getUserForMember(search, xMembers.getElementByIndex(loop));
            if (user != null) users.put(user.getAttributeValueByName("name"), user);
        }
        XmlElement xMemberGroups = search.findElements("administration/domains/domain[@name='" + domain
                + "']/subdomain[@name='" + subdomain + "']/action[@name='" + action + "']/allow/memberGroup");
        for (int loop = 0; loop < xMemberGroups.getElementCount(); loop++) {
            xMembers = getMembersForGroup(search, xMemberGroups.getElementByIndex(loop));
            for (int loopM = 0; loopM < xMembers.getElementCount(); loopM++) {
                XmlElement user = getUserForMember(search, xMembers.getElementByIndex(loopM));
                if (user != null) users.put(user.getAttributeValueByName("name"), user);
            }
        }
        xMemberGroups = search.findElements("administration/domains/domain[@name='" + domain + "']/subdomain[@name='"
                + subdomain + "']/allow/memberGroup");
        for (int loop = 0; loop < xMemberGroups.getElementCount(); loop++) {
            xMembers = getMembersForGroup(search, xMemberGroups.getElementByIndex(loop));
            for (int loopM = 0; loopM < xMembers.getElementCount(); loopM++) {
                XmlElement user = getUserForMember(search, xMembers.getElementByIndex(loopM));
                if (user != null) users.put(user.getAttributeValueByName("name"), user);
            }
        }
        return VectorHelper.getHashtableAsVector(users);
    }

    private XmlElement getMembersForGroup(XmlPathSearch search, XmlElement group) {
        // Finds the group by its name under administration/groups and returns its member children,
        // wrapped in a holder as findElements returns them.
        return search.findElements("administration/groups/group[@name='" + group.getAttributeValueByName("name")
                + "']/member");
    }

    private XmlElement getUserForMember(XmlPathSearch search, XmlElement member) {
        // Resolves a member to the user element with the same name, or null when there is none;
        // every caller skips null.
        return search.findElement("administration/users/user[@name='" + member.getAttributeValueByName("name") + "']");
    }

}
