/*
 * Carries hook arguments from a Subversion hook to the build agent. main is the command-line
 * client: it connects a bean client to a host and port, then calls receiveSubversionHook on the
 * receiver class by name, passing the hook, and prints the reply.
 */
package org.belnofen.stone.soup.xapp.application.subversion.build.agent;

import org.belnofen.stone.soup.server.beanserver.BeanClient;

public class SubversionHook
{
    
    public static void main(String[] args)
    {
        // Needs at least four arguments: host, port, then the two values forwarded. The agent
        // reads the last forwarded value as the revision.
        String hookArgs[] = new String[2];
        hookArgs[0] = args[2];
        hookArgs[1] = args[3];
        SubversionHook hook = new SubversionHook();
        hook.setArguments(hookArgs);
        
        try
        {
            BeanClient client = new BeanClient();
            client.start(args[0],Integer.parseInt(args[1]));
            SubversionHookResponse response = (SubversionHookResponse) client.getBean("org.belnofen.stone.soup.xapp.application.subversion.build.agent.SubversionHookReceiver","receiveSubversionHook",hook);
            System.out.println(response);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private String args[];
    public void setArguments(String args[])
    {
        this.args = args;
    }
    
    public String[] getArguments()
    {
        return args;
    }
}
