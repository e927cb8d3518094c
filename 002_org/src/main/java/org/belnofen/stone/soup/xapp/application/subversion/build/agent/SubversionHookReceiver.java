/*
 * A bean server that collects hooks for the agent. Remote clients call receiveSubversionHook,
 * which posts each hook into one static queue. The agent's timer drains that queue through
 * hasHooksWaiting and getNextHook.
 */
package org.belnofen.stone.soup.xapp.application.subversion.build.agent;

import org.belnofen.stone.soup.server.beanserver.BeanServer;
import org.belnofen.stone.soup.util.Queue;

public class SubversionHookReceiver extends BeanServer
{
    private static Queue hookQueue = new Queue();

    static private SubversionHookReceiver receiver;

    public static SubversionHookResponse receiveSubversionHook(SubversionHook hook)
    {
        hookQueue.post(hook);
        // The reply confirms that the hook was queued, not that it was built.
        return new SubversionHookResponse("OK");
    }
    
    private SubversionHookReceiver(String ipAddress)
    {
        // Always listens on port 7275 at the given address.
        start("Subversion Hook Receiver",ipAddress,7275,100,1000);
    }

    public static void initialise(String ipAddress)
    {
        // Later calls with another address are ignored once a receiver exists.
        if (receiver == null)
        {
            receiver = new SubversionHookReceiver(ipAddress);
        }
    }
    
    public static boolean hasHooksWaiting()
    {
        return !hookQueue.isEmpty();
    }
    
    public static SubversionHook getNextHook()
    {
        return (SubversionHook) hookQueue.get();
    }
}
