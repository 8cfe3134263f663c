package com.dormelio.framework.feature.hints;

import com.dormelio.util.I18n;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * This is the core class of the Hint framework.  This API is used to apply 
 * hints to the {@link Hintable} instances that are annotated and exist in 
 * the application's object structure.
 */
@Singleton
public class HintingEngine
{
    /**
     * Constant default hint definition file name.
     */
    public static final String HINT_DEFS_NAME = "HintDefs.xml";
    
    /**
     * Map of fully qualified paths of hints to the hints to be applied at
     * that path.
     */
    private Map<String, Hints> hintMap = new HashMap<String, Hints>();
    
    /**
     * Map of packages to the {@link HintReader} used to read their hints.
     */
    private Map<Package, HintReader> packages = new HashMap<Package, HintReader>();
    
    /**
     * Configuration object.
     */
    private Configuration config;
    
    /**
     * Provider to deliver new {@link HintReader} instances.
     */
    private Provider<HintReader> hintReaderProvider;
    
    /**
     * Resolver for configuration-level values, handed to each reader before it loads.
     */
    private I18n configI18n;

    @Inject
    public void initConfiguration(Configuration cfg)
    {
        config = cfg;
    }
    
    @Inject
    public void initHintReaderProvider(Provider<HintReader> prov)
    {
        hintReaderProvider = prov;
    }
    
    /**
     * Configure the hint framework from the default named file for the invoking
     * object's context.  The default file is {@link #HINT_DEFS_NAME}.
     * @param owner the object that will use the hints specified in this file
     * @throws SAXException thrown when the hint file contains invalid contents
     */
    public void configure(Class<?> owner)
        throws SAXException
    {
        // The file name is resolved relative to the owner class's package; a null owner does
        // nothing.
        if (owner != null)
        {
            InputStream resStream = owner.getResourceAsStream(HINT_DEFS_NAME);
            try
            {
                configure(resStream, I18n.create(owner));
            }
            finally
            {
                try
                {
                    if (resStream != null)
                        resStream.close();
                }
                catch (Throwable t)
                {
                    // IGNORE
                }
            }
        }
    }
    
    public void configure(URL configUrl, I18n i18n)
        throws IOException, SAXException
    {
        if (configUrl != null)
        {
            InputStream urlStream = null;
            try
            {
                urlStream = configUrl.openStream();
                configure(urlStream, i18n);
            }
            finally
            {
                // Close failures are ignored so they cannot hide an exception thrown by parsing.
                try
                {
                    if (urlStream != null)
                        urlStream.close();
                }
                catch (Throwable t)
                {
                    // IGNORE
                }
            }
        }
    }
    
    public void configure(File configFile, I18n i18n)
        throws IOException, SAXException
    {
        if (configFile != null)
        {
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(configFile);
                configure(fis, i18n);
            }
            finally
            {
                try
                {
                    if (fis != null)
                        fis.close();
                }
                catch (Throwable t)
                {
                    // IGNORE
                }
            }
        }
    }
    
    public void configure(InputStream configStream, I18n i18n)
        throws SAXException
    {
        Reader reader = new InputStreamReader(configStream);
        configure(reader, i18n);
    }
    
    public void configure(Reader configReader, I18n i18n)
        throws SAXException
    {
        // configI18n is replaced only after parsing returns without an exception.
        config.parse(configReader);
        configI18n = i18n;
    }
    
    /**
     * Apply hints to the indicated {@link Hintable} instance.  If no hints 
     * exist for the indicated path, an attempt to read the hints is made.  
     * If no hints exists in the hints files, nothing is done.
     * @param h the object to apply hints to
     */
    public void hint(Hintable h)
    {
        // No hints apply until a valid configuration has been parsed.
        if (! config.isValid())
            return;
        String path = h.getPath();
        HintReader reader = null;
        Object owner = h.getOwner();
        Hints hints;
        
        // Paths without hints are never stored, so each call for one goes back to its package
        // reader, which answers from maps it has already loaded.
        synchronized (hintMap)
        {
            // Check to see if we've already loaded hints for this path.  If we
            // have, then we don't need to read any files, we can use them.
            hints = hintMap.get(path);
            
            if (hints == null)
            {
                // Check to see if we have a valid object to look up and the
                // reading mechanism is set up.  If we have a valid owner for 
                // the hint and we have not read the hint file, attempt to
                // read it.  If we don't have an owner, we can't do anything
                // at all, so just drop out.
                if (owner == null)
                    return;

                Class<?> cls = owner.getClass();
                Package pkg = cls.getPackage();
                
                // There is one reader per package, so each package's hints file is read at most
                // once, however many of its classes ask.
                if (packages.containsKey(pkg))
                {
                    reader = packages.get(pkg);
                }
                else
                {
                    reader = hintReaderProvider.get();
                    packages.put(pkg, reader);
                }
            }
        }
        
        // Load the hints using the reader if needed.
        if ((hints == null) && (reader != null))
        {
            // The reader builds its localizer only when it parses, so only the value current at
            // the package's first load takes effect.
            reader.initConfigI18n(configI18n);
            // This runs outside the hintMap lock. The reader may wait on its own lock for another
            // thread, and that thread needs hintMap to store its results, so holding hintMap here
            // could deadlock.
            hints = reader.getHints(owner, path, hintMap);
        }
        
        // If we have hints, apply them.
        if (hints != null)
            hints.apply(h);
    }
}
