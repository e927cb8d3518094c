/*
 * Runs page loads on background threads and tracks, per engine, which loads are still in progress.
 * load registers a new loader in a shared table keyed by engine and starts its thread; run calls
 * the engine's loadPage and then removes that loader. So isLoading reports true from registration
 * until loadPage returns.
 */
package org.belnofen.stone.soup.grfxML;

import java.util.Hashtable;
import java.util.Vector;

/*
    Loads a grfxML page on its own thread.
*/
public class GrfxMLLoader implements Runnable
{
    /**
     * Maps each engine to a Vector of its active loaders; emptied Vectors stay in the table, which
     * is why isLoading also checks the size.
     */
    private static Hashtable loading = new Hashtable();

    private GrfxMLEngine controller;
    private String url;

    /**
     * The thread is started by createLoader once the loader is in the engine's Vector.
     */
    private GrfxMLLoader(GrfxMLEngine out, String url)
    {
        controller = out;

        this.url = url;
    }

    public static boolean isLoading(GrfxMLEngine out)
    {
        Vector loaders = (Vector) loading.get(out);

        if (loaders != null  &&
            loaders.size() > 0)
        {

            return true;
        }

        return false;
    }

    //Get a trigger to load some data

    protected static void load(GrfxMLEngine out, String url)
    {
            createLoader(out, url);
    }

    protected static void load(GrfxMLEngine out, DataString url)
    {
            createLoader(out, url.getValue());
    }

    public void run()
    {
        controller.loadPage(url);
        removeLoader(controller, this);
    }

    private static GrfxMLLoader createLoader(GrfxMLEngine controller, String url)
    {
        GrfxMLLoader loader = new GrfxMLLoader(controller, url);
        Vector loaders = (Vector) loading.get(controller);

        if (loaders == null)
        {
            loaders = new Vector();
            loading.put(controller, loaders);
        }
        // Registering before the thread starts means isLoading already counts this load by the
        // time createLoader returns.
        loaders.addElement(loader);

        new Thread(loader, "grfxML Loader").start();

        return loader;
    }

    private static void removeLoader(GrfxMLEngine out, GrfxMLLoader loader)
    {

        Vector outputs = (Vector) loading.get(out);

        // If the engine has no entry, nothing is removed.
        if (outputs != null)
        {
            outputs.remove(loader);
        }
    }
}
