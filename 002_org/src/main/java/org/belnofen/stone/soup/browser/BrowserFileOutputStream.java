/*
 * Uploads one file as a multipart form post through a stream the caller writes to, wrapping a
 * connection prepared by BrowserURLFactory.openURLPostFileConnection as
 * Browser.openURLPostFileStream builds it. The constructor writes the part header, the caller
 * writes the file bytes, and close finishes the body and reads the response.
 */
package org.belnofen.stone.soup.browser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLConnection;
import java.net.URLEncoder;

public class BrowserFileOutputStream extends OutputStream {

    private URLConnection connection;

    private OutputStream delegate;

    private InputStream iStream;

    public BrowserFileOutputStream(URLConnection connection, String fileName) throws IOException {
        this.connection = connection;
        delegate = connection.getOutputStream();
        // The header goes through a PrintWriter and is flushed before any file byte, so it comes
        // before the data the caller later writes straight to delegate.
        PrintWriter writer = new PrintWriter(delegate);
        writer.println("--" + BrowserURLFactory.FORM_BOUNDARY);
        writer.println("Content-Disposition: form-data; name=\"filename\"; filename=\"" + URLEncoder.encode(fileName, "UTF-8") + "\"");
        writer.println("Content-Type: application/octet-stream");
        writer.println();
        writer.flush();
        delegate.flush();
    }

    /**
     * Browser.closeURLPostFileConnection writes the closing boundary, records any cookie, closes
     * delegate and reads the response; delegate is then closed once more here.
     */
    public void close() throws IOException {
        Browser.closeURLPostFileConnection(connection, delegate);
        delegate.close();
    }

    /**
     * Equality and hash code follow delegate, so this wrapper counts as equal to the stream it
     * wraps.
     */
    public boolean equals(Object obj) {
        return obj == this || delegate.equals(obj);
    }

    public void flush() throws IOException {
        delegate.flush();
    }

    public int hashCode() {
        return delegate.hashCode();
    }

    public String toString() {
        return delegate.toString();
    }

    public void write(byte[] b, int off, int len) throws IOException {
        delegate.write(b, off, len);
    }

    public void write(byte[] b) throws IOException {
        delegate.write(b);
    }

    public void write(int b) throws IOException {
        delegate.write(b);
    }
}
