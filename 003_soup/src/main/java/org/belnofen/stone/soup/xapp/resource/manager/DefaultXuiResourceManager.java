package org.belnofen.stone.soup.xapp.resource.manager;

import java.awt.Image;
import java.io.File;

import org.belnofen.stone.soup.grfx.ImageFactory;
import org.belnofen.stone.soup.xapp.XApplication;
import org.belnofen.stone.soup.xapp.XappRootApplication;

/**
 * Loads images through ImageFactory: "jar://" names come from the classpath, URLs are fetched, and
 * file names that are not absolute are taken from the application's own folder. A file that is not
 * there gives the bad-file placeholder.
 */
public class DefaultXuiResourceManager implements XuiResourceManager
{
    private static final String BAD_FILE = "jar://resources/bad-file.png";

    public Image getImage(String url)
    {
        if (url == null || url.length() == 0)
            return ImageFactory.loadImage(BAD_FILE);

        // A colon past the drive letter marks a URL (jar://, file://, http://)
        if (url.indexOf(':') >= 2)
            return ImageFactory.loadImage(url);

        File file = new File(url);
        if (!file.isAbsolute())
        {
            XApplication application = XappRootApplication.getRoot();
            if (application != null)
            {
                String root = application.getApplicationFileRoot();
                if (root.indexOf(':') >= 2)
                    return ImageFactory.loadImage(root + url);
                file = new File(root, url);
            }
        }
        if (!file.exists())
            return ImageFactory.loadImage(BAD_FILE);
        return ImageFactory.loadImage(file.getAbsolutePath());
    }
}
