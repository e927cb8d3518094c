/*
 * Declares a set of permission checks with the same names and parameter lists as the check methods
 * of java.lang.SecurityManager. As in that class, each check reports a refusal by throwing
 * SecurityException and returns normally to allow the action. The checks cover sockets, threads,
 * files, native libraries, process exit, properties, packages, clipboard, printing and windows.
 * SecurityProfile is the implementation in this package.
 */
package org.belnofen.stone.soup.browser.security;

import java.io.FileDescriptor;
import java.net.InetAddress;

/**
 * Package-private, so only types in this package can implement or refer to it.
 */
interface SecurityInterface 
{
    void checkAccept(String host, int port) throws SecurityException;

    void checkAccess(Thread g) throws SecurityException;

    void checkAccess(ThreadGroup g) throws SecurityException;

    void checkAwtEventQueueAccess() throws SecurityException;

    void checkConnect(String host, int port) throws SecurityException;

    void checkConnect(String host, int port, Object context) throws SecurityException;

    void checkCreateClassLoader() throws SecurityException;

    void checkDelete(String file) throws SecurityException;

    void checkExec(String cmd) throws SecurityException;

    void checkExit(int status) throws SecurityException;

    void checkLink(String lib) throws SecurityException;

    void checkListen(int port) throws SecurityException;

    void checkMemberAccess(Class clazz, int which) throws SecurityException;
    
    void checkMulticast(InetAddress maddr) throws SecurityException;

    void checkMulticast(InetAddress maddr, byte ttl) throws SecurityException;

    void checkPackageAccess(String pkg) throws SecurityException;

    void checkPackageDefinition(String pkg) throws SecurityException;

    void checkPrintJobAccess() throws SecurityException;

    void checkPropertiesAccess() throws SecurityException;

    void checkPropertyAccess(String key) throws SecurityException;
    
    void checkRead(FileDescriptor fd) throws SecurityException;

    void checkRead(String file) throws SecurityException;

    void checkRead(String file, Object context) throws SecurityException;

    void checkSecurityAccess(String action) throws SecurityException;
    
    void checkSetFactory() throws SecurityException;
    
    void checkSystemClipboardAccess() throws SecurityException;

    /**
     * The only check with a result, so an implementation can answer without throwing.
     */
    boolean checkTopLevelWindow(Object window) throws SecurityException;

    void checkWrite(FileDescriptor fd) throws SecurityException;

    void checkWrite(String file) throws SecurityException;
    
}
