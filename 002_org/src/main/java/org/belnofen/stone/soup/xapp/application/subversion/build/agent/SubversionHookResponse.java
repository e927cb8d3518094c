package org.belnofen.stone.soup.xapp.application.subversion.build.agent;

/**
 * The reply of the SubversionHookReceiver to a SubversionHook, sent back as a bean
 */
public class SubversionHookResponse
{
    private String response;

    public SubversionHookResponse()
    {
    }

    public SubversionHookResponse(String response)
    {
        this.response = response;
    }

    public void setResponse(String response)
    {
        this.response = response;
    }

    public String getResponse()
    {
        return response;
    }

    public String toString()
    {
        return response;
    }
}
