package com.dormelio.framework.feature.hints;

import com.dormelio.util.I18n;
import com.dormelio.util.Resource;

import java.io.InputStream;
import java.net.URL;

/**
 * This class is the repository for the appropriate resource resolvers to be used
 * when resolving resources for hints.
 */
public class HintLocalizer
{
    /**
     * The resource resolver to use for configuration-level hints.
     */
    private I18n configI18n;
    
    /**
     * The resource resolver to use for feature-level hints.
     */
    private I18n featureI18n;
    
    /**
     * Create the localizer with the resource resolvers to use.
     * @param cfg the resource resolver for configuration-level hints
     * @param ftr the resource resolver for feature-level hints
     */
    public HintLocalizer(I18n cfg, I18n ftr)
    {
        configI18n = cfg;
        featureI18n = ftr;
    }
    
    /**
     * Return a string from the indicated locale, as determined by the 
     * localization context.
     * @param context the localization context for fetching the value
     * @param rsrc the resource name to generate resource
     * @return the string or {@code null} if not found in the appropriate context
     */
    public String getString(LocalizationContext context, String rsrc)
    {
        switch (context)
        {
            case NONE:
                // NONE means the token is the value itself, so it is returned without any lookup.
                return rsrc;
                
            case CONFIG:
                return getString(configI18n, rsrc);
                
            case FEATURE:
                return getString(featureI18n, rsrc);
                
            // Any other context yields null.
            default:
                return null;
        }
    }
    
    /**
     * Return a localized string value using the indicated resource engine.
     * @param from the resource engine to use for the resolution
     * @param rsrc the resource name to generate resource
     * @return the string or {@code null} if not found in the appropriate context
     */
    private String getString(I18n from, String rsrc)
    {
        // Any failure in the lookup, including a missing key or a null resolver, is reported as
        // null.
        try
        {
            return from.getStringLegacy(rsrc);
        }
        catch (Throwable t)
        {
            return null;
        }
    }
    
    /**
     * Return an image from the indicated locale, as determined by the 
     * localization context.
     * @param context the localization context for fetching the value
     * @param rsrc the resource name to generate resource
     * @return the image or {@code null} if not found in the appropriate context
     */
    public HintImage getImage(LocalizationContext context, String rsrc)
    {
        switch (context)
        {
            case NONE:
                // Images always need a resolver, so an unlocalized token yields no image.
                return null;
                
            case CONFIG:
                return getImage(configI18n, rsrc);
                
            case FEATURE:
                return getImage(featureI18n, rsrc);
                
            default:
                return null;
        }
    }
    
    /**
     * Return a localized image using the indicated resource engine.
     * @param from the resource engine to use for the resolution
     * @param rsrc the resource name to generate resource
     * @return the image or {@code null} if not found in the appropriate context
     */
    private HintImage getImage(I18n from, String rsrc)
    {
        try
        {
            // The stream is opened and closed only to prove the resource is readable;
            // HintImage.get loads the image later. A missing URL or an unreadable stream is caught
            // and reported as null.
            URL url = from.getURLforPath(rsrc);
            InputStream istr = url.openStream();
            istr.close();
            
            return new HintImage(from, rsrc);
        }
        catch (Throwable t)
        {
            return null;
        }
    }
    
    /**
     * Return a localized resource object from the indicated locale, as determined 
     * by the localization context.
     * @param context the localization context for fetching the value
     * @param rsrc the resource name to generate resource
     * @return the resource object or {@code null} if not found in the
     *      appropriate context
     */
    public Resource getResource(LocalizationContext context, String rsrc)
    {
        switch (context)
        {
            case NONE:
                // Resources also need a resolver, so NONE yields null.
                return null;
                
            case CONFIG:
                return getResource(configI18n, rsrc);
                
            case FEATURE:
                return getResource(featureI18n, rsrc);
                
            default:
                return null;
        }
    }
    
    /**
     * Return a localized resource object using the indicated resource engine.
     * @param from the resource engine to use for the resolution
     * @param rsrc the resource name to generate resource
     * @return resource object or {@code null} if not found in the
     *      appropriate context
     */
    private Resource getResource(I18n from, String rsrc)
    {
        // Unlike the string and image lookups, exceptions from the resolver are not caught here
        // and reach the caller.
        return from.getResource(rsrc);
    }
}
