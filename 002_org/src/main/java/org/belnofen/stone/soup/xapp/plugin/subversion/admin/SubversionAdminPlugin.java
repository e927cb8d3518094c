/*
 * Maintains a Subversion domain in the shared administration XML and writes two text files from
 * it. One is a users file of name = password lines under a [users] header. The other is an
 * authorisation file with a [/] section and one [/name] section per subdomain, giving each user r
 * or rw. Users are resolved from member and memberGroup entries at domain and action level, then
 * looked up by name under administration/users; names with no user entry are dropped. File names
 * come from the form built in the constructor, and the three public commands are exposed through
 * the menu and action definitions.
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

public class SubversionAdminPlugin extends XappPlugin
{

  /**
   * buildForm runs in the constructor so that getData, setData and both file-name getters can use
   * the form from construction on.
   */
  public SubversionAdminPlugin(String alias, XmlElement defElement)
  {
	super(alias, defElement);
	buildForm();
  }

  /**
   * Adds a Subversion domain with an empty allow element under the domains element when none
   * exists, so later path searches have a domain to match. It then refreshes the tree registered
   * as treeView so the new node shows.
   */
  public void initialise()
  {
	XmlElement xmlData = XmlApplication.getXmlData();
	XmlPathSearch xPath = new XmlPathSearch(xmlData);

	if (xPath.findElement("administration/domains/domain[@name='Subversion']") == null)
	{
	  XmlElement domain = xmlData.getElementByName("domains").addChild("domain");
	  domain.addAttribute("name", "Subversion");
	  domain.addChild("allow");
	}

	XTree tree = (XTree) XappRootApplication.getComponent("treeView");
	tree.refreshView();
  }

  public XmlElement getData()
  {
	return form.getData();
  }

  public void setData(XmlElement ele)
  {
	form.setData(ele);
  }

  public XmlElement getMenu()
  {
	XmlElement res = XappMenuFactory.getMenuDefinition("Subversion");
	XappMenuFactory.addMenuItem(res, "Show Settings", "showSubversionSettings");
	XappMenuFactory.addMenuItem(res, "Commit Users", "commitSubversionUsers");
	XappMenuFactory.addMenuItem(res, "Commit Authorisations", "commitSubversionAuths");
	return res;
  }

  public XmlElement getActions()
  {
	// Each action name here is the same string as a menu item in getMenu and as a public method of
	// this class; keep all three in step when renaming.
	XmlElement res = XappPluginFactory.getActionsDefinition();
	XappPluginFactory.addAction(this, res, "showSubversionSettings");
	XappPluginFactory.addAction(this, res, "commitSubversionUsers");
	XappPluginFactory.addAction(this, res, "commitSubversionAuths");
	return res;
  }

  public void showSubversionSettings()
  {
	frame.show();
  }

  /**
   * Reads userDBFile from the current form data on each call, so a commit uses whatever the
   * settings form holds at that moment.
   */
  private String getUserFileName()
  {
	XmlElement ele = form.getData();
	ele = ele.getElementByName("userDBFile");
	return ele.getValue();
  }

  private String getAuthFileName()
  {
	XmlElement ele = form.getData();
	ele = ele.getElementByName("authDBFile");
	return ele.getValue();
  }

  /**
   * Writes the union of read and write users for the domain and for every subdomain, one line per
   * distinct name. The table is keyed by name, so a later put for the same name replaces the
   * element without adding a line. For example, alice reading at domain level and writing in
   * subdomain trunk yields a single alice = password line. Line order follows Hashtable key
   * enumeration and is therefore not fixed.
   */
  public void commitSubversionUsers()
  {
	XmlElement xmlData = XmlApplication.getXmlData();
	XmlPathSearch xPath = new XmlPathSearch(xmlData);

	// Gather user information
	StringBuffer sb = new StringBuffer();
	sb.append("[users]\n");

	// Gather all unique users for this domain
	Hashtable userList = new Hashtable();

	// get all read users
	Vector users = getDomainUsers("Subversion", "read");
	for (int i = 0; i < users.size(); i++)
	{
	  XmlElement ele = (XmlElement) users.elementAt(i);
	  userList.put(ele.getAttributeValueByName("name"), ele);
	}

	// get all write users
	users = getDomainUsers("Subversion", "write");
	for (int i = 0; i < users.size(); i++)
	{
	  XmlElement ele = (XmlElement) users.elementAt(i);
	  userList.put(ele.getAttributeValueByName("name"), ele);
	}

	// get sub domains
	Vector subdomains = getSubdomains("Subversion");
	for (int i = 0; i < subdomains.size(); i++)
	{
	  XmlElement subdomain = (XmlElement) subdomains.elementAt(i);
	  String name = subdomain.getAttributeValueByName("name");

	  // get all read users
	  users = getSubdomainUsers("Subversion", name, "read");
	  for (int j = 0; j < users.size(); j++)
	  {
		XmlElement ele = (XmlElement) users.elementAt(j);
		userList.put(ele.getAttributeValueByName("name"), ele);
	  }

	  // get all write users
	  users = getSubdomainUsers("Subversion", name, "write");
	  for (int j = 0; j < users.size(); j++)
	  {
		XmlElement ele = (XmlElement) users.elementAt(j);
		userList.put(ele.getAttributeValueByName("name"), ele);
	  }
	}

	// dump unique list
	Enumeration en = userList.keys();
	while (en.hasMoreElements())
	{
	  XmlElement user = (XmlElement) userList.get(en.nextElement());
	  sb.append(user.getAttributeValueByName("name"));
	  sb.append(" = ");
	  sb.append(user.getAttributeValueByName("password"));
	  sb.append('\n');
	}

	// buildFile reports success as a boolean; the file name is read again from the form for each
	// message.
	if (FileHelper.buildFile(getUserFileName(), sb.toString()))
	{
	  XappRootApplication.displayMessage("Users saved to " + getUserFileName());
	}
	else
	{
	  XappRootApplication.displayMessage("FAILED to save Users to " + getUserFileName());
	}
  }

  /**
   * Each section lists a name once: readers who are also writers are dropped from the read list,
   * so write wins. For example, domain readers alice and bob with writer bob give [/] then alice =
   * r and bob = rw. Subdomain sections use only that subdomain's own entries, because
   * getSubdomainUsers does not include domain-level grants.
   */
  public void commitSubversionAuths()
  {
	StringBuffer sb = new StringBuffer("");

	Vector writeMembers;
	Vector readMembers;

	// get global users write/read / make unique

	// write
	writeMembers = getDomainUsers("Subversion", "write");

	// read
	readMembers = getDomainUsers("Subversion", "read");

	// add to global vars
	Hashtable writers = new Hashtable();
	for (int i = 0; i < writeMembers.size(); i++)
	{
	  XmlElement user = (XmlElement) writeMembers.elementAt(i);
	  String name = user.getAttributeValueByName("name");
	  writers.put(name, user);
	}

	// remove any read if they appear in write
	for (int i = 0; i < readMembers.size(); i++)
	{
	  XmlElement user = (XmlElement) readMembers.elementAt(i);
	  if (writers.get(user.getAttributeValueByName("name")) != null)
	  {
		readMembers.remove(user);
		i--;
	  }
	}

	// start domain definition
	sb.append("[/]\n");

	// add global readers
	for (int i = 0; i < readMembers.size(); i++)
	{
	  XmlElement user = (XmlElement) readMembers.elementAt(i);
	  sb.append(user.getAttributeValueByName("name"));
	  sb.append(" = ");
	  sb.append("r");
	  sb.append('\n');
	}

	// add global writers
	for (int i = 0; i < writeMembers.size(); i++)
	{
	  XmlElement user = (XmlElement) writeMembers.elementAt(i);
	  sb.append(user.getAttributeValueByName("name"));
	  sb.append(" = ");
	  sb.append("rw");
	  sb.append('\n');
	}

	// for each subdomain
	Vector subdomains = getSubdomains("Subversion");
	for (int i = 0; i < subdomains.size(); i++)
	{
	  // A blank line separates each subdomain section from the one before.
	  sb.append("\n");
	  XmlElement subdomain = (XmlElement) subdomains.elementAt(i);
	  String subdomainName = subdomain.getAttributeValueByName("name");

	  sb.append("[/" + subdomainName + "]\n");

	  // repeat global users list
	  readMembers = getSubdomainUsers("Subversion", subdomainName, "read");
	  writeMembers = getSubdomainUsers("Subversion", subdomainName, "write");

	  // add to global vars
	  writers = new Hashtable();
	  for (int j = 0; j < writeMembers.size(); j++)
	  {
		XmlElement user = (XmlElement) writeMembers.elementAt(j);
		String name = user.getAttributeValueByName("name");
		writers.put(name, user);
	  }

	  // remove any read if they appear in write
	  for (int j = 0; j < readMembers.size(); j++)
	  {
		XmlElement user = (XmlElement) readMembers.elementAt(j);
		if (writers.get(user.getAttributeValueByName("name")) != null)
		{
		  readMembers.remove(user);
		  j--;
		}
	  }
	  // add subdomain readers
	  for (int j = 0; j < readMembers.size(); j++)
	  {
		XmlElement user = (XmlElement) readMembers.elementAt(j);
		sb.append(user.getAttributeValueByName("name"));
		sb.append(" = ");
		sb.append("r");
		sb.append('\n');
	  }

	  // add subdomain writers
	  for (int j = 0; j < writeMembers.size(); j++)
	  {
		XmlElement user = (XmlElement) writeMembers.elementAt(j);
		sb.append(user.getAttributeValueByName("name"));
		sb.append(" = ");
		sb.append("rw");
		sb.append('\n');
	  }

	  // next subdomain
	}

	if (FileHelper.buildFile(getAuthFileName(), sb.toString()))
	{
	  XappRootApplication.displayMessage("Authorisations saved to " + getAuthFileName());
	}
	else
	{
	  XappRootApplication.displayMessage("FAILED to save Authorisations to " + getAuthFileName());
	}
  }

  /**
   * Get a list of all unique users for a given domain and action
   */
  private Vector getDomainUsers(String domainName, String actionName)
  {
	// Merges four sources into one table keyed by user name: direct members of the action, direct
	// members of the domain, members of groups allowed on the action, and members of groups
	// allowed on the domain. Domain-level grants do not depend on actionName, so a domain member
	// such as carol appears for both read and write and is written as carol = rw.
	XmlElement xmlData = XmlApplication.getXmlData();
	XmlPathSearch xPath = new XmlPathSearch(xmlData);

	Hashtable userList = new Hashtable();

	// For each action if any (and for action specific users)
	XmlElement actionMember;
	actionMember = xPath.findElements("administration/domains/domain[@name='" + domainName
		+ "']/action[@name='" + actionName + "']/allow/member");
	for (int i = 0; i < actionMember.getElementCount(); i++)
	{
	  XmlElement user = getUserForMember(xPath, actionMember.getElementByIndex(i));
	  // getUserForMember yields null for a member name with no user entry; such members are
	  // skipped rather than written.
	  if (user != null) userList.put(user.getAttributeValueByName("name"), user);
	}

	// For each domain if any (and for domain specific users)
	XmlElement member;
	member = xPath.findElements("administration/domains/domain[@name='" + domainName
		+ "']/allow/member");
	for (int i = 0; i < member.getElementCount(); i++)
	{
	  XmlElement user = getUserForMember(xPath, member.getElementByIndex(i));
	  if (user != null) userList.put(user.getAttributeValueByName("name"), user);
	}

	// for each action group (and for action specific group members)
	XmlElement actionGroup;
	actionGroup = xPath.findElements("administration/domains/domain[@name='" + domainName
		+ "']/action[@name='" + actionName + "']/allow/memberGroup");
	for (int i = 0; i < actionGroup.getElementCount(); i++)
	{
	  // we need all group members
	  XmlElement members = getMembersForGroup(xPath, actionGroup.getElementByIndex(i));
	  for (int j = 0; j < members.getElementCount(); j++)
	  {
		XmlElement user = getUserForMember(xPath, members.getElementByIndex(j));
		if (user != null) userList.put(user.getAttributeValueByName("name"), user);
	  }
	}

	// for each domain group (and for domain specific group members)
	XmlElement group;
	group = xPath.findElements("administration/domains/domain[@name='" + domainName
		+ "']/allow/memberGroup");
	for (int i = 0; i < group.getElementCount(); i++)
	{
	  // we need all group members
	  XmlElement members = getMembersForGroup(xPath, group.getElementByIndex(i));
	  for (int j = 0; j < members.getElementCount(); j++)
	  {
		XmlElement user = getUserForMember(xPath, members.getElementByIndex(j));
		if (user != null) userList.put(user.getAttributeValueByName("name"), user);
	  }
	}

	return VectorHelper.getHashtableAsVector(userList);
  }

  private Vector getSubdomains(String name)
  {
	// Returns the subdomain elements of the named domain in the order findElements yields them;
	// callers read only their name attribute.
	XmlElement xmlData = XmlApplication.getXmlData();
	XmlPathSearch xPath = new XmlPathSearch(xmlData);

	Vector res = new Vector();

	XmlElement subdomains = xPath
		.findElements("administration/domains/domain[@name='" + name + "']/subdomain");
	for (int i = 0; i < subdomains.getElementCount(); i++)
	{
	  res.addElement(subdomains.getElementByIndex(i));
	}
	return res;
  }

  private Vector getSubdomainUsers(String domainName, String subdomain, String actionName)
  {
	// Same four-way merge as getDomainUsers, with every path narrowed to the named subdomain;
	// grants made on the parent domain itself are not included.
	XmlElement xmlData = XmlApplication.getXmlData();
	XmlPathSearch xPath = new XmlPathSearch(xmlData);

	Hashtable userList = new Hashtable();

	// For each action if any (and for action specific users)
	XmlElement actionMember;
	actionMember = xPath.findElements("administration/domains/domain[@name='" + domainName
		+ "']/subdomain[@name='" + subdomain + "']/action[@name='" + actionName
		+ "']/allow/member");
	for (int i = 0; i < actionMember.getElementCount(); i++)
	{
	  XmlElement user = getUserForMember(xPath, actionMember.getElementByIndex(i));
	  if (user != null) userList.put(user.getAttributeValueByName("name"), user);
	}

	// For each domain if any (and for domain specific users)
	XmlElement member;
	member = xPath.findElements("administration/domains/domain[@name='" + domainName
		+ "']/subdomain[@name='" + subdomain + "']/allow/member");
	for (int i = 0; i < member.getElementCount(); i++)
	{
	  XmlElement user = getUserForMember(xPath, member.getElementByIndex(i));
	  if (user != null) userList.put(user.getAttributeValueByName("name"), user);
	}

	// for each action group (and for action specific group members)
	XmlElement actionGroup;
	actionGroup = xPath.findElements("administration/domains/domain[@name='" + domainName
		+ "']/subdomain[@name='" + subdomain + "']/action[@name='" + actionName
		+ "']/allow/memberGroup");
	for (int i = 0; i < actionGroup.getElementCount(); i++)
	{
	  // we need all group members
	  XmlElement members = getMembersForGroup(xPath, actionGroup.getElementByIndex(i));
	  for (int j = 0; j < members.getElementCount(); j++)
	  {
		XmlElement user = getUserForMember(xPath, members.getElementByIndex(j));
		if (user != null) userList.put(user.getAttributeValueByName("name"), user);
	  }
	}

	// for each domain group (and for domain specific group members)
	XmlElement group;
	group = xPath.findElements("administration/domains/domain[@name='" + domainName
		+ "']/subdomain[@name='" + subdomain + "']/allow/memberGroup");
	for (int i = 0; i < group.getElementCount(); i++)
	{
	  // we need all group members
	  XmlElement members = getMembersForGroup(xPath, group.getElementByIndex(i));
	  for (int j = 0; j < members.getElementCount(); j++)
	  {
		XmlElement user = getUserForMember(xPath, members.getElementByIndex(j));
		if (user != null) userList.put(user.getAttributeValueByName("name"), user);
	  }
	}

	return VectorHelper.getHashtableAsVector(userList);
  }

  private XmlElement getMembersForGroup(XmlPathSearch xPath, XmlElement ele)
  {
	// Looks up the group by the name attribute of a memberGroup entry and returns its member
	// children as one container element.
	String path = "administration/groups/group[@name='"
		+ ele.getAttributeValueByName("name") + "']/member";
	return xPath.findElements(path);
  }

  private XmlElement getUserForMember(XmlPathSearch xPath, XmlElement ele)
  {
	// Matches a member or group member to a user element by name; the user element, not the
	// member, carries the password written to the users file.
	String path = "administration/users/user[@name='"
		+ ele.getAttributeValueByName("name") + "']";
	return xPath.findElement(path);
  }
}
