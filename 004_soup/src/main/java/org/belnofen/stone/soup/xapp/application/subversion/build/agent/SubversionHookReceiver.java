/*
 * Holds one bean server on port 7275 that takes hooks from the command-line sender and posts them
 * to a static queue. The build agent's timer polls that queue with hasHooksWaiting and
 * getNextHook.
 */
package org.belnofen.stone.soup.xapp.application.subversion.build.agent;

import org.belnofen.stone.soup.server.beanserver.BeanServer;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.util.Queue;

public class SubversionHookReceiver extends BeanServer {
	private static Queue hookQueue = new Queue();
	private static SubversionHookReceiver receiver;

	public static SubversionHookResponse receiveSubversionHook(SubversionHook hook) {
		hookQueue.post(hook);
		System.out.println(StringArrayHelper.arrayToString(hook.getArguments(), " , "));
		return new SubversionHookResponse("OK");
	}

	private SubversionHookReceiver(String address) throws Exception {
		super();
		start("Subversion Hook Receiver", address, 7275, 100, 1000);
	}
	
	/**
	 * Creates the server only on the first call; later calls do nothing, even with another
	 * address.
	 */
	public static void initialise(String address) throws Exception {
		if (receiver == null) {
			receiver = new SubversionHookReceiver(address);
		}
	}

	public static boolean hasHooksWaiting() {
		return !hookQueue.isEmpty();
	}

	public static SubversionHook getNextHook() {
		return (SubversionHook) hookQueue.get();
	}
}
