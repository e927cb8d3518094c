/*
 * Installs as a SecurityManager whose overridden check methods each pass the same arguments to a
 * replaceable SecurityInterface, which decides by returning or throwing. The delegate starts as a
 * SecurityProfile and can be swapped with setSecurity, after which every later check goes to the
 * new one. Checks this class does not override keep the behaviour inherited from SecurityManager.
 * Because neither the class nor its constructor is public, only code in this package can create
 * one.
 */
package org.belnofen.stone.soup.browser.security;

import java.io.FileDescriptor;
import java.net.InetAddress;

class SecurityDelegator extends SecurityManager
{
	/**
	 * Receives every forwarded check, and is replaced as a whole by setSecurity.
	 */
	private SecurityInterface securityManager;

	protected SecurityDelegator()
	{
		this.securityManager=new SecurityProfile();
	}

	public void checkAccept(String host, int port)
	{
		this.securityManager.checkAccept(host,port);
	}

	public void checkAccess(Thread thread)
	{
		this.securityManager.checkAccess(thread);
	}

	public void checkAccess(ThreadGroup group)
	{
		this.securityManager.checkAccess(group);
	}

	public void checkAwtEventQueueAccess()
	{
		this.securityManager.checkAwtEventQueueAccess();
	}

	public void checkConnect(String host, int port)
	{
		this.securityManager.checkConnect(host,port);
	}

	public void checkConnect(String host, int port, Object context)
	{
		this.securityManager.checkConnect(host,port,context);
	}

	public void checkCreateClassLoader()
	{
		this.securityManager.checkCreateClassLoader();
	}

	public void checkDelete(String file)
	{
		this.securityManager.checkDelete(file);
	}

	public void checkExec(String cmd)
	{
		this.securityManager.checkExec(cmd);
	}

	public void checkExit(int status)
	{
		this.securityManager.checkExit(status);
	}

	public void checkLink(String lib)
	{
		this.securityManager.checkLink(lib);
	}

	public void checkListen(int port)
	{
		this.securityManager.checkListen(port);
	}

	public void checkMemberAccess(Class clazz, int which)
	{
		this.securityManager.checkMemberAccess(clazz,which);
	}

	public void checkMulticast(InetAddress address)
	{
		this.securityManager.checkMulticast(address);
	}

	public void checkMulticast(InetAddress address, byte ttl)
	{
		this.securityManager.checkMulticast(address,ttl);
	}

	public void checkPackageAccess(String pkg)
	{
		this.securityManager.checkPackageAccess(pkg);
	}

	public void checkPackageDefinition(String pkg)
	{
		this.securityManager.checkPackageDefinition(pkg);
	}

	public void checkPrintJobAccess()
	{
		this.securityManager.checkPrintJobAccess();
	}

	public void checkPropertiesAccess()
	{
		this.securityManager.checkPropertiesAccess();
	}

	public void checkPropertyAccess(String key)
	{
		this.securityManager.checkPropertyAccess(key);
	}

	public void checkRead(FileDescriptor descriptor)
	{
		this.securityManager.checkRead(descriptor);
	}

	public void checkRead(String file)
	{
		this.securityManager.checkRead(file);
	}

	public void checkRead(String file, Object context)
	{
		this.securityManager.checkRead(file,context);
	}

	public void checkSecurityAccess(String target)
	{
		this.securityManager.checkSecurityAccess(target);
	}

	public void checkSetFactory()
	{
		this.securityManager.checkSetFactory();
	}

	public void checkSystemClipboardAccess()
	{
		this.securityManager.checkSystemClipboardAccess();
	}

	/**
	 * The only check whose result is passed back: the delegate's boolean is returned to the caller
	 * unchanged.
	 */
	public boolean checkTopLevelWindow(Object window)
	{
		return this.securityManager.checkTopLevelWindow(window);
	}

	public void checkWrite(FileDescriptor descriptor)
	{
		this.securityManager.checkWrite(descriptor);
	}

	public void checkWrite(String file)
	{
		this.securityManager.checkWrite(file);
	}

	/**
	 * Takes effect from the next check made; a null manager makes each forwarded check throw
	 * NullPointerException.
	 */
	public void setSecurity(SecurityInterface manager)
	{
		this.securityManager=manager;
	}

}
