/*
 * Static entry point that other code calls to read, post and resolve URLs, forwarding each call to
 * BrowserURLFactory with the stored flavour as the User-Agent and the stored applet flag.
 * initialize should run first so that flavour and isApplet are set. It also hands out a single
 * key; while that key is outstanding, only its holder can change the base URL through setBaseURL,
 * until releaseKey clears it. After each allowed base change, owner records the resolved base. A
 * resource store, set once, backs getResource and storeResource, which do nothing when none is
 * set.
 */
package org.belnofen.stone.soup.browser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import org.belnofen.stone.soup.browser.security.KeyFactory;
import org.belnofen.stone.soup.file.ProgressListener;
import org.belnofen.stone.soup.util.HashedVector;

/**
 * Static facade over BrowserURLFactory. Holds the user agent (flavour), the applet mode flag, the browser key
 * handed out by initialize, the owner of the current base URL and an optional resource store.
 */
public class Browser {

    private static ResourceStore resourceStore;

    /**
     * Null when no key is outstanding; it holds the issued value between initialize and a
     * releaseKey call with that same value.
     */
    private static String key = null;

    private static String flavour;

    private static boolean isApplet = false;

    /**
     * Base URL string as it was right after the last allowed setBaseURL call; null before any.
     */
    private static String owner;

    private static ProgressListener progressListener = null;

    // NO-ARG constructor is private to prevent instantiation.
    private Browser() {
    }

    /**
     * Copies the resource at path byte by byte into fileName, creating or overwriting the file.
     * Any failure, including a malformed URL, is printed and not rethrown, so the summary line
     * still prints, with length counting only the bytes copied before the failure.
     */
    public static void downloadResource(String path, String fileName) {
        InputStream iStream = null;
        FileOutputStream outStream = null;
        long length = 0;
        try {
            URL url = new URL(path);
            iStream = url.openStream();
            outStream = new FileOutputStream(fileName);
            int i = iStream.read();
            while (i != -1) {
                // i is in 0..255 here, so the cast leaves the value unchanged and exactly one byte
                // is written.
                outStream.write((char) i);
                i = iStream.read();
                length++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output file be closed.
            try {
                if (iStream != null) {
                    iStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        System.out.println("Downloaded Url:" + path + " to File:" + fileName + " size=" + length);
    }

    public static String getBase() {
        return BrowserURLFactory.getBase();
    }

    public static InputStream getInputStream(String input) throws MalformedURLException, IOException {
        return BrowserURLFactory.getURLInputStream(flavour, input, flavour, isApplet);
    }

    public static String getOwner() {
        return owner;
    }

    private static ProgressListener getProgressListener() {
        return progressListener;
    }

    public static Object getResource(String key) {
        if (resourceStore != null) {
            return resourceStore.retrieve(key);
        } else {
            return null;
        }
    }

    public static String getURLFor(String input) throws MalformedURLException {
        return BrowserURLFactory.getURL(input);
    }

    /**
     * Flavour and applet mode are replaced on every call, but a key is issued only when none is
     * outstanding. A second call before releaseKey returns null, so only the first caller can
     * later change the base.
     */
    public static String initialize(boolean isApplet, String flavour) {
        Browser.flavour = flavour;
        Browser.isApplet = isApplet;
        if (key != null) {
            return null;
        } else {
            key = KeyFactory.getUniqueKey("Browser");
            return key;
        }
    }

    /**
     * The argument must be non-null, since equals is called on it; with no key outstanding the
     * result is false.
     */
    public static boolean isKey(String key) {
        if (key.equals(Browser.key)) {
            return true;
        } else {
            return false;
        }
    }

    public static OutputStream openURLPostFileStream(String input, String path) throws MalformedURLException, IOException {
        return new BrowserFileOutputStream(BrowserURLFactory.openURLPostFileConnection(flavour, input), path);
    }

    protected static void closeURLPostFileConnection(URLConnection connection, OutputStream oStream) throws MalformedURLException, IOException {
        BrowserURLFactory.closeURLPostFileConnection(connection, oStream);
    }

    /**
     * On success, getURLPostFile closes fStream itself after copying it, so it is closed here only
     * when that call throws, leaving the file open otherwise.
     */
    public static InputStream postFile(String input, String path) throws MalformedURLException, IOException {
        FileInputStream fStream = new FileInputStream(path);
        boolean posted = false;
        try {
            InputStream result = BrowserURLFactory.getURLPostFile(flavour, input, new File(path).getName(), fStream);
            posted = true;
            return result;
        } finally {
            if (!posted) {
                fStream.close();
            }
        }
    }

    public static InputStream postForm(String input, HashedVector entries) throws MalformedURLException, IOException {
        return BrowserURLFactory.getURLPost(flavour, input, entries);
    }

    public static InputStream setBaseURL(String input, String key) throws IOException {
        // Allowed when no key has been issued or the caller holds it; otherwise returns null and
        // leaves the base alone. A null key argument while a key is outstanding throws
        // NullPointerException.
        if (Browser.key == null || key.equals(Browser.key)) {
            InputStream i = BrowserURLFactory.setBase(input, flavour, progressListener, isApplet);
            owner = BrowserURLFactory.getBase();
            return i;
        } else {
            return null;
        }
    }

    public static void releaseKey(String key) {
        if (key.equals(Browser.key)) {
            Browser.key = null;
        }
    }

    public static void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public static boolean hasResourceStore() {
        if (resourceStore == null) {
            return false;
        }
        return true;
    }

    /**
     * Only the first non-null store is kept; later calls are ignored, so the store can be neither
     * swapped nor cleared.
     */
    public static void setResourceStore(ResourceStore store) {
        if (resourceStore == null) {
            resourceStore = store;
        }
    }

    public static void storeResource(String key, Object resource) {
        if (resourceStore != null) {
            resourceStore.store(key, resource);
        }
    }

    /**
     * Writes host and port as string system properties and turns on proxySet; port 8080 is stored
     * as "8080".
     */
    public static void setProxy(String proxyHost, int port) {
        Properties systemProperties = System.getProperties();
        systemProperties.put("proxyHost", proxyHost);
        systemProperties.put("proxyPort", port + "");
        setUseProxy(true);
    }

    public static void setUseProxy(boolean yes) {
        Properties systemProperties = System.getProperties();
        systemProperties.put("proxySet", yes + "");
    }
}
