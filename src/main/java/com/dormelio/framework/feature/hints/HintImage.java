package com.dormelio.framework.feature.hints;

import com.dormelio.util.I18n;

import java.awt.Image;

/**
 * Wrapper class for resource image returned by {@link HintLocalizer}.
 */
public class HintImage
{
    /**
     * The resource resolver to use to get the image from the resource.
     */
    private I18n source;
    
    /**
     * The resource ID of the image file.
     */
    private String resourceID;
    
    /**
     * The loaded image - initially not loaded.
     */
    private Image image = null;
    
    /**
     * Initialize the image using the specified resource resolver and name.
     * @param src the resource resolver to get the image from
     * @param res the resource name for the image
     */
    public HintImage(I18n src, String res)
    {
        source = src;
        resourceID = res;
    }
    
    /**
     * Load the image using the resource resolver.  If repeatedly called, only
     * loads the image on the first call.
     * @return the loaded image
     */
    public Image get()
    {
        // The image loads under the instance lock, so concurrent callers load it at most once. A
        // null result leaves the field null and is retried on the next call.
        synchronized (this)
        {
            if (image == null)
                image = source.getImage(resourceID);
        }
        return image;
    }
}
