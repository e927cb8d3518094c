package org.belnofen.stone.soup.file;

/**
 * This is told how a long copy or transfer is going.<br>
 */
public interface ProgressListener {

    /**
     * Called once the transfer is complete.
     */
    public void finished();

    /**
     * Called with a message to show about the transfer.
     *
     * @param message the message
     */
    public void message(String message);

    /**
     * Called as data is moved.
     *
     * @param position the number of bytes moved so far
     * @param end the total number of bytes, or -1 if unknown
     */
    public void progress(long position, long end);
}
