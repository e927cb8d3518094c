/*
 * Builds and opens the URL connections behind Browser: resolving a path against the base URL,
 * reading a page, posting a urlencoded form, and uploading a file as multipart form data, either
 * in one call or through an open stream. Three static fields are shared by all these calls.
 * baseURL is set by setBase and used to resolve relative inputs. cookie and cookieHost are
 * replaced whenever a post's response carries Set-Cookie, and are sent back as a Cookie header
 * only to that same host. The streamed upload needs openURLPostFileConnection first, then the part
 * header, the file bytes, and finally closeURLPostFileConnection.
 */
package org.belnofen.stone.soup.browser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.file.ProgressListener;
import org.belnofen.stone.soup.util.HashedVector;

public class BrowserURLFactory {

    /**
     * The closing delimiter written after a file is "--" + this value + "--", wrapped in CRLF.
     */
    public static final String FORM_BOUNDARY = "----moCtoDderiWteW";

    /**
     * Null until setBase succeeds; while it is null, relative inputs cannot be resolved and throw
     * MalformedURLException.
     */
    private static URL baseURL;

    /**
     * This is the name=value part of the last Set-Cookie received from a post. It is sent with
     * later requests to the host that set it.
     */
    private static String cookie = null;

    /**
     * Host of the response that set cookie, compared case-insensitively with each later request's
     * host.
     */
    private static String cookieHost = null;

    // NO-ARG constructor is private to prevent instantiation.
    private BrowserURLFactory() {
    }

    protected static String getBase() {
        if (baseURL == null) {
            return null;
        } else {
            return baseURL.toString();
        }
    }

    protected static String getURL(String input) throws MalformedURLException {
        URL url;
        try {
            url = new URL(input);
        } catch (MalformedURLException e2) {
            try {
                url = new URL(baseURL, input);
            } catch (MalformedURLException e3) {
                // Restore original exception
                throw e2;
            }
        }
        return url.toString();
    }

    protected static InputStream getURLInputStream(String agent, String input, String flavour, boolean isApplet) throws MalformedURLException, IOException {
        URL url;
        if (input.length() > 6 && input.substring(0, 6).equals("jar://")) {
            return Browser.class.getClassLoader().getResourceAsStream(input.substring(6));
        }
        try {
            url = new URL(input);
        } catch (MalformedURLException e) {
            try {
                url = new URL(baseURL, input);
            } catch (MalformedURLException e1) {
                // Restore original exception
                throw e;
            }
        }
        URLConnection connection = url.openConnection();
        connection.setRequestProperty("User-Agent", agent);
        // The cookie goes back only to the host that set it, so a cookie from one server is never
        // sent to another.
        if (cookie != null && url.getHost().equalsIgnoreCase(cookieHost)) {
            connection.setRequestProperty("Cookie", cookie);
        }
        return connection.getInputStream();
    }

    protected static InputStream getURLPost(String agent, String input, HashedVector parameters) throws MalformedURLException, IOException {
        URL url;
        try {
            url = new URL(input);
        } catch (MalformedURLException e) {
            try {
                url = new URL(baseURL, input);
            } catch (MalformedURLException e1) {
                // Restore original exception
                throw e;
            }
        }
        URLConnection connection = url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (agent != null) {
            connection.setRequestProperty("User-Agent", agent);
        }
        if (cookie != null && url.getHost().equalsIgnoreCase(cookieHost)) {
            connection.setRequestProperty("Cookie", cookie);
        }
        // getOutputStream connects, so every request property must be set before this line.
        PrintWriter writer = new PrintWriter(connection.getOutputStream());
        StringBuffer tkBuf = new StringBuffer();
        // Only values are URL-encoded and keys are written as given; entries q="a b", n="1" give
        // q=a+b&n=1. Each value must be a String, or the cast fails.
        for (int i = 0; i < parameters.size(); i++) {
            if (i > 0) {
                tkBuf.append('&');
            }
            tkBuf.append(parameters.keyAt(i) + "=" + URLEncoder.encode((String) parameters.elementAt(i), "UTF-8"));
        }
        writer.print(tkBuf.toString());
        writer.flush();
        // Reading a header sends the body and waits for the response. Only the name=value part
        // before the first ';' is kept, so "SID=abc; Path=/" stores SID=abc, replacing any earlier
        // cookie and host.
        String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            int end = setCookie.indexOf(";");
            cookie = end >= 0 ? setCookie.substring(0, end) : setCookie;
            cookieHost = url.getHost();
        }
        return connection.getInputStream();
    }

    protected static InputStream getURLPostFile(String agent, String input, String path, InputStream fStream) throws MalformedURLException, IOException {
        URL url;
        try {
            url = new URL(input);
        } catch (MalformedURLException e) {
            try {
                url = new URL(baseURL, input);
            } catch (MalformedURLException e1) {
                // Restore original exception
                throw e;
            }
        }
        // The cast requires input to resolve to an http or https URL; any other scheme throws
        // ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + FORM_BOUNDARY);
        if (agent != null) {
            connection.setRequestProperty("User-Agent", agent);
        }
        if (cookie != null && url.getHost().equalsIgnoreCase(cookieHost)) {
            connection.setRequestProperty("Cookie", cookie);
        }
        OutputStream outStream = connection.getOutputStream();
        // The part header is written through the writer and flushed before the raw file bytes go
        // straight to outStream, so the header comes first in the body.
        PrintWriter writer = new PrintWriter(outStream);
        writer.println("--" + FORM_BOUNDARY);
        writer.println("Content-Disposition: form-data; name=\"filename\"; filename=\""
                + URLEncoder.encode(path, "UTF-8") + "\"");
        writer.println("Content-Type: application/octet-stream");
        writer.println();
        writer.flush();
        BufferedInputStream bStream = new BufferedInputStream(fStream);
        byte[] buf = new byte[1000];
        int pos = bStream.read(buf);
        // Copies the file in chunks of up to 1000 bytes until read returns -1 at end of stream.
        while (pos > 0) {
            outStream.write(buf, 0, pos);
            pos = bStream.read(buf);
            outStream.flush();
        }
        // Closed here; Browser.postFile relies on this and closes the file itself only when this
        // method throws first.
        fStream.close();
        // Written after the file bytes and flushed before getInputStream, so the server has the
        // whole body before the response is requested.
        writer.print("\r\n--" + FORM_BOUNDARY + "--\r\n");
        writer.flush();
        // The response is requested before the cookie header is read, and the stream is returned
        // open for the caller to read and close.
        InputStream iStream = connection.getInputStream();
        String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            int end = setCookie.indexOf(";");
            cookie = end >= 0 ? setCookie.substring(0, end) : setCookie;
            cookieHost = url.getHost();
        }
        outStream.flush();
        outStream.close();
        return iStream;
    }

    /**
     * Prepares the same multipart request as getURLPostFile but writes nothing, leaving the part
     * header, file bytes and closing delimiter to BrowserFileOutputStream; the cast likewise needs
     * an http or https URL.
     */
    protected static URLConnection openURLPostFileConnection(String agent, String input) throws MalformedURLException, IOException {
        URL url;
        try {
            url = new URL(input);
        } catch (MalformedURLException e) {
            try {
                url = new URL(baseURL, input);
            } catch (MalformedURLException e1) {
                // Restore original exception
                throw e;
            }
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + FORM_BOUNDARY);
        if (agent != null) {
            connection.setRequestProperty("User-Agent", agent);
        }
        if (cookie != null && url.getHost().equalsIgnoreCase(cookieHost)) {
            connection.setRequestProperty("Cookie", cookie);
        }
        return connection;
    }

    /**
     * Ends a streamed upload: after the closing delimiter it takes the cookie from the response
     * headers, closes outStream, then reads the whole response and prints it instead of returning
     * it. The cookie host comes from connection.getURL(), since no URL is passed in.
     */
    protected static void closeURLPostFileConnection(URLConnection connection, OutputStream outStream) throws IOException {
        PrintWriter writer = new PrintWriter(outStream);
        writer.print("\r\n--" + FORM_BOUNDARY + "--\r\n");
        writer.flush();
        outStream.flush();
        String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            int end = setCookie.indexOf(";");
            cookie = end >= 0 ? setCookie.substring(0, end) : setCookie;
            cookieHost = connection.getURL().getHost();
        }
        outStream.flush();
        outStream.close();
        InputStream iStream = connection.getInputStream();
        String result = new String(FileHelper.readFile(iStream));
        System.out.println("Result:" + result);
    }

    protected static boolean isBaseSet() {
        if (baseURL == null) {
            return false;
        } else {
            return true;
        }
    }

    protected static InputStream setBase(String url, String agent, ProgressListener listener, boolean isApplet) throws IOException {
        String tmpUrl = url;
        if (tmpUrl.length() > 6 && tmpUrl.substring(0, 6).equals("jar://")) {
            return Browser.class.getClassLoader().getResourceAsStream(tmpUrl.substring(6));
        }
        try {
            baseURL = new URL(getURL(tmpUrl));
        } catch (Exception e) {
            // Only outside applets and before any base exists is an unresolvable path tried as a
            // file, with url appended directly to user.dir. Otherwise the previous base stays and
            // is opened again, or the failure is reported if there is none.
            if (!isApplet && baseURL == null) {
                String cwd = System.getProperty("user.dir");
                // With user.dir /home/u, the input /index.html becomes /home/u/index.html before
                // conversion to a file URL.
                cwd = cwd + url;
                File f = new File(cwd);
                url = f.toURL().toExternalForm();
                baseURL = new URL(getURL(url));
            }
            // The base can still be null here only when the file fallback was skipped in applet
            // mode, so the original failure is reported as an IOException.
            if (baseURL == null) {
                throw new IOException(e.toString());
            }
        }
        URLConnection connection = baseURL.openConnection();
        connection.setRequestProperty("User-Agent", agent);
        if (cookie != null && baseURL.getHost().equalsIgnoreCase(cookieHost)) {
            connection.setRequestProperty("Cookie", cookie);
        }
        return connection.getInputStream();
    }
}
