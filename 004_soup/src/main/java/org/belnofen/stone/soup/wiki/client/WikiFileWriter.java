package org.belnofen.stone.soup.wiki.client;

import java.io.OutputStream;

/**
 * Writes the content of a file that a WikiClient uploads.
 */
public interface WikiFileWriter {

	public void writeFileTo(OutputStream outStream);

}
