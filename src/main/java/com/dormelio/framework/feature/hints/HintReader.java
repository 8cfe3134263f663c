package com.dormelio.framework.feature.hints;

import com.dormelio.util.I18n;
import com.dormelio.util.log.Logger;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.SAXException;

/**
 * This class is an important part of the Hint Engine implementation.  The
 * thread that causes the Hint Engine hint on a specific {@link Hintable}
 * object uses an instance of this class to actually do the work.
 */
public class HintReader
{
    /**
     * Enumeration describing the current state of the reading.
     */
    enum State { IDLE, READING, FINISHED };
    
    /**
     * Hints local to the package.
     */
    private Map<String, Hints> localMap = null;
    
    /**
     * Hints whose paths end in a wildcard, keyed by the path prefix.
     */
    private Map<String, Hints> starMap = null;
    
    /**
     * Registry of the definitions used to resolve the hints file values.
     */
    private HintDefRegistry definitionRegistry;
    
    /**
     * Provider for the XmlParser, used to parse the definitions.
     */
    private Provider<XmlParser> parserProvider;

    /**
     * Current state of this object, to coordinate multiple thread accesses.
     */
    private State state = State.IDLE;

    /**
     * Application logger for outputting errors.
     */
    private Logger logger;

    /**
     * Guards state. Waiting callers block on this monitor until the loading thread sets FINISHED.
     */
    private Object lock = new Object();
    
    /**
     * configI18n resolves configuration-level values; packageI18n is taken from the owner class
     * once its hints file is found.
     */
    private I18n configI18n;
    private I18n packageI18n;

    @Inject
    public void initDefinitionRegistry(HintDefRegistry reg)
    {
        this.definitionRegistry = reg;
    }

    @Inject
    public void initParserProvider(Provider<XmlParser> prov)
    {
        this.parserProvider = prov;
    }

    @Inject
    public void initLogger(Logger logger)
    {
        this.logger = logger;
    }
    
    public void initConfigI18n(I18n i18n)
    {
        this.configI18n = i18n;
    }
    
    /**
     * Reads the owner's package hints file, moves wildcard paths into starMap, and copies exact
     * paths into the shared map.
     */
    private void loadPackageHints(Class<?> cls, Map<String, Hints> map)
        throws SAXException
    {
        String configName = definitionRegistry.getConfigurationName();
        if (configName == null)
            return;
        
        Package pkg = cls.getPackage();
        // For package com.x and configuration "demo" this is "/com/x/demo_hints.xml". With no
        // configuration name or no file, localMap stays null and every later lookup finds nothing.
        String rsrc = '/' + pkg.getName().replace('.', '/') + '/' + configName + 
                "_hints.xml";
        InputStream istr = cls.getResourceAsStream(rsrc);
        if (istr == null)
            return;
        Reader reader = new InputStreamReader(istr);
        // This must be set before parseHints, which builds its HintLocalizer from packageI18n.
        packageI18n = I18n.create(cls);
        try
        {
            localMap = parseHints(reader);
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch (IOException ix)
            {
                // IGNORE
            }
        }
        
        Iterator<String> i = localMap.keySet().iterator();
        while (i.hasNext())
        {
            String path = i.next();
            if (path.endsWith("*"))
            {
                Hints hints = localMap.get(path);
                // The key is removed through the iterator so the key set can change during
                // iteration. "panel*" is stored under the prefix "panel".
                i.remove();
                path = path.substring(0, path.length() - 1);

                if (starMap == null)
                    starMap = new TreeMap<String, Hints>();

                starMap.put(path, hints);
            }
        }

        if (starMap != null)
        {
            for (String path : localMap.keySet())
            {
                Hints pathHints = null;
                Hints starHints = null;

                // starMap is a TreeMap, so matching prefixes are added in key order, and a prefix
                // sorts before its longer extensions.
                for (String star : starMap.keySet())
                {
                    if (path.startsWith(star))
                    {
                        if (starHints == null)
                            starHints = new Hints();
                        starHints.add(starMap.get(star));
                    }
                }
                if (starHints != null)
                {
                    pathHints = localMap.get(path);
                    // Wildcard hints are merged into each exact path through addIfMissing.
                    pathHints.addIfMissing(starHints);
                }
            }
        }

        if (map != null)
        {
            // This is the same lock HintingEngine holds while reading the map.
            synchronized (map)
            {
                map.putAll(localMap);
            }
        }
    }

    Map<String, Hints> parseHints(Reader reader)
        throws SAXException
    {
        XmlParser parser = parserProvider.get();
        HintsElement hintsElement = new HintsElement();
        HintLocalizer localizer = new HintLocalizer(configI18n, packageI18n);
        parser.addElementType(hintsElement);
        parser.addElementType(new FeatureElement());
        parser.addElementType(new HintElement(definitionRegistry, localizer));
        
        parser.parse(reader);
        
        return hintsElement.getHintMap();
    }

    /**
     * Return the hints for the indicated path.  This method uses the
     * {@link #state} enumeration to ensure that the package hints are read
     * only once; other callers wait until reading has finished.
     * @return the hints or {@code null} if none apply
     */
    public Hints getHints(Object owner, String path, Map<String, Hints> hintMap)
    {
        // Only the first caller moves IDLE to READING and loads outside the lock. Later callers
        // either wait or read the finished result.
        synchronized (lock)
        {
            switch (state)
            {
                case IDLE :
                    state = State.READING;
                    break;
                    
                case READING :
                    while (state == State.READING)
                    {
                        try
                        {
                            // Interrupts are swallowed and the wait resumes, so no caller proceeds
                            // while state is still READING.
                            lock.wait();
                        }
                        catch (InterruptedException ix)
                        {
                            // IGNORE
                        }
                    }
                    return getHintsFor(path, hintMap);
                    
                case FINISHED :
                    return getHintsFor(path, hintMap);
            }
        }
        
        Hints hints = null;
        try
        {
            loadPackageHints(owner.getClass(), hintMap);
        }
        catch (SAXException sx)
        {
            logger.exception(this, "getHints", sx, true);
        }
        finally
        {
            // This runs even if loading throws, so waiting threads are always woken and never left
            // in READING.
            synchronized (lock)
            {
                state = State.FINISHED;
                lock.notifyAll();
                hints = getHintsFor(path, hintMap);
            }
        }
        return hints;
    }
    
    /**
     * An exact path wins; otherwise all matching wildcard prefixes are combined. The combined
     * result is cached in the shared map so the next lookup for that path skips the reader.
     */
    private Hints getHintsFor(String path, Map<String, Hints> map)
    {
        Hints hints = null;
        
        if (localMap != null)
            hints = localMap.get(path);
        
        if (hints != null)
            return hints;
        
        if (starMap != null)
        {
            for (String star : starMap.keySet())
            {
                if (path.startsWith(star))
                {
                    if (hints == null)
                        hints = new Hints();
                    hints.add(starMap.get(star));
                }
            }
        }
        
        if (hints != null)
        {
            synchronized (map)
            {
                map.put(path, hints);
            }
        }
        
        return hints;
    }
}
