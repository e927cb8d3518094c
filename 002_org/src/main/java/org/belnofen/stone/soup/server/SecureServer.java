package org.belnofen.stone.soup.server;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * This implements a Secure Socket service.
 * 
 * Users of this Secure socket service should extend this class and implement the route method to perform their own
 * processing.
 */
public abstract class SecureServer extends Server
{
  /**
   * Set only by initialiseKeyStore. getServerSocket throws while storeName is still null.
   */
  private String storeName;
  private String storePassword;
  private String keyPassword;
  private boolean authenticateClient;

  public SecureServer()
  {
  }

  /**
   * <p>
   * Sets the key store to use, either client or server.
   * </p>
   * <p>
   * If you need to generate a key, on the server use
   * </p>
   * keytool -genkey<br>
   * -storetype JCEKS<br>
   * -alias server<br>
   * -keyalg RSA<br>
   * -keypass &lt;key-password&gt;<br>
   * -keystore c:/ServerKeyStore<br>
   * -validity 3000<br>
   * dname "cn=myName"<br>
   * -storepass &lt;store-password&gt;
   * <p>
   * Or on the client use
   * </p>
   * keytool -export<br>
   * -storetype JCEKS<br>
   * -alias server<br>
   * -keypass &lt;key-password&gt;<br>
   * -keystore c:/ServerKeyStore<br>
   * -storepass "&lt;store-password&gt;"<br>
   * -file c:/ServerPublickey
   * 
   * <p>
   * Populating the key store
   * </p>
   * keytool -import <br>
   * -storetype JCEKS <br>
   * -alias server <br>
   * -keystore c:/ClientStore <br>
   * -storepass "&lt;client-store-password&gt;" <br>
   * -keypass &lt;client-key-password&gt;<br>
   * -file c:/DestServerPublickey
   * 
   * @param storeName
   * @param storePassword
   * @param keyPassword
   * @param authenticateClient
   */
  public void initialiseKeyStore(String storeName, String storePassword, String keyPassword, boolean authenticateClient)
  {
    this.storeName = storeName;
    this.storePassword = storePassword;
    this.keyPassword = keyPassword;
    this.authenticateClient = authenticateClient;
  }

  /**
   * The socket listens on the port at the address, with bufferSize as its backlog, as a plain
   * server's does.
   */
  public ServerSocket getServerSocket(int port, int bufferSize, String address) throws Exception
  {
    if (storeName == null)
    {
      throw new Exception("You must call initialiseKeyStore before creating a sercure server.");
    }

    KeyStore ks = KeyStore.getInstance("JKS");
    // storeName is opened as a file path and read as a JKS store. storePassword only unlocks the
    // store itself.
    try (FileInputStream in = new FileInputStream(storeName))
    {
      ks.load(in, storePassword.toCharArray());
    }

    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
    // keyPassword unlocks the private key inside the store, which can differ from the store
    // password.
    kmf.init(ks, keyPassword.toCharArray());

    SSLContext ctx = SSLContext.getInstance("TLS");
    // Null trust managers and a null random source select the platform defaults. Client
    // certificates are checked against the default trust store when authenticateClient is set.
    ctx.init(kmf.getKeyManagers(), null, null);

    // Note: if debugging is needed, set the following sys property:
    // export JAVA_OPTS=-Djavax.net.debug=SSL,handshake
    SSLServerSocket ss = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, bufferSize, InetAddress.getByName(address));
    ss.setNeedClientAuth(authenticateClient);

    return ss;
  }
}
