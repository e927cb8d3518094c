/*
 * Declares one callback through which socket traffic counts and a duration are reported.
 */
package org.belnofen.stone.soup.net;

public interface SocketMonitor
{
    public void logSocketData(long up,
                              long down,
                              long timeMS);
} /*interface SocketMonitor*/
