package org.belnofen.stone.soup.browser.security;

import java.io.FileDescriptor;
import java.net.InetAddress;

/**
 * Implements every check with an empty body, so none of them ever throws SecurityException and
 * each void check returns normally. Under the convention that a check refuses by throwing, a
 * caller that consults this profile is allowed every action: connecting, reading, writing,
 * deleting, executing commands and exiting. The single boolean check is the exception to this
 * pattern and always answers false.
 */
public class SecurityProfile 
				implements SecurityInterface 
{
    /**
     * An empty body returns at once, so accepting a connection from any host and port passes.
     */
    public void checkAccept(String host, int port) throws SecurityException
    {}

    public void checkAccess(Thread g) throws SecurityException
    {}

    public void checkAccess(ThreadGroup g) throws SecurityException
    {}

    public void checkAwtEventQueueAccess() throws SecurityException
    {}

    public void checkConnect(String host, int port) throws SecurityException
    {}

    public void checkConnect(String host, int port, Object context) throws SecurityException
    {}

    public void checkCreateClassLoader() throws SecurityException
    {}

    public void checkDelete(String file) throws SecurityException
    {}

    /**
     * Passes for any command string, including null.
     */
    public void checkExec(String cmd) throws SecurityException
    {}

    /**
     * Passes for every status code.
     */
    public void checkExit(int status) throws SecurityException
    {}

    public void checkLink(String lib) throws SecurityException
    {}

    public void checkListen(int port) throws SecurityException
    {}

    public void checkMemberAccess(Class clazz, int which) throws SecurityException
    {}
    
    public void checkMulticast(InetAddress maddr) throws SecurityException
    {}

    public void checkMulticast(InetAddress maddr, byte ttl) throws SecurityException
    {}

    public void checkPackageAccess(String pkg) throws SecurityException
    {}

    public void checkPackageDefinition(String pkg) throws SecurityException
    {}

    public void checkPrintJobAccess() throws SecurityException
    {}

    public void checkPropertiesAccess() throws SecurityException
    {}

    public void checkPropertyAccess(String key) throws SecurityException
    {}
    
    public void checkRead(FileDescriptor fd) throws SecurityException
    {}

    public void checkRead(String file) throws SecurityException
    {}

    public void checkRead(String file, Object context) throws SecurityException
    {}

    public void checkSecurityAccess(String action) throws SecurityException
    {}
    
    public void checkSetFactory() throws SecurityException
    {}
    
    public void checkSystemClipboardAccess() throws SecurityException
    {}

    /**
     * Always returns false for any window, including null, and never throws.
     */
    public boolean checkTopLevelWindow(Object window) throws SecurityException
    {return false;}

    public void checkWrite(FileDescriptor fd) throws SecurityException
    {}

    public void checkWrite(String file) throws SecurityException
    {}    
}
