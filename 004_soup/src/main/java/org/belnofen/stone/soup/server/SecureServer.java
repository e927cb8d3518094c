/*
 * Builds a TLS listening socket for Server from a JKS key store file. initialiseKeyStore must run
 * before start, because getServerSocket refuses to proceed while no store name is set. The store
 * is loaded with the store password, and its keys are unlocked with the key password. The
 * resulting SSL context backs the socket factory, and the socket can be told to require client
 * certificates.
 */
package org.belnofen.stone.soup.server;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.security.Security;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public abstract class SecureServer extends Server
  {
  private String storeName;
  private String storePassword;
  private String keyPassword;
  private boolean authenticateClient;
  
  public void initialiseKeyStore(String storeName,String storePassword,String keyPassword,boolean authenticateClient)
    {
    this.storeName = storeName;
    this.storePassword = storePassword;
    this.keyPassword = keyPassword;
    this.authenticateClient = authenticateClient;
    }
  
  public ServerSocket getServerSocket(int port, int bufferSize, String address) throws Exception
    {
    if (storeName == null)
      {
      throw new Exception("You must call initialiseKeyStore before creating a sercure server.");
      }
      
    // A new provider instance is added on every call; Security.addProvider ignores it if a
    // provider with the same name is already installed.
    Security.addProvider(new Provider());

    KeyStore keystore = KeyStore.getInstance("JKS");

    // try-with-resources closes the store file even when load fails. A wrong store password or a
    // corrupt file makes load throw, and the exception propagates to start.
    try (FileInputStream in = new FileInputStream(storeName))
      {
      keystore.load(in, storePassword.toCharArray());
      }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");

    // The key password can differ from the store password; it unlocks the private key entries that
    // the server presents during the handshake.
    kmf.init(keystore, keyPassword.toCharArray());
    SSLContext sslc = SSLContext.getInstance("TLS");

    // Null trust managers and a null random source make the context use the platform defaults.
    sslc.init(kmf.getKeyManagers(), null, null);
    ServerSocketFactory ssf = sslc.getServerSocketFactory();
    SSLServerSocket serverSocket = (SSLServerSocket) ssf.createServerSocket(port, bufferSize, InetAddress.getByName(address));
    
    // When true, a client without an acceptable certificate fails the handshake.
    serverSocket.setNeedClientAuth(authenticateClient);
    
    return serverSocket;
    }
  }
