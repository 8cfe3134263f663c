/*
 * Keeps one shared importer per processor name, built in the static initializer only when that
 * importer reports itself available; a failure there is logged and leaves it null. isSupported
 * matches a name case-insensitively and checks current availability, and presentationFactory
 * returns the cached importer or null. addChoosableFileFilter joins the two to add an importer's
 * file filter to a chooser.
 */
package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.util.Locale;

import javax.swing.JFileChooser;

/**
 * Wrapper for presentation imports.
 *
 * <p>Currently only <code>PowerPoint</code> and <code>StarOffice</code>
 * are supported. Note that this class will only allow the import of
 * these if the appropriate importer is available and initializes
 * successfully.
 *
 * @see com.dormelio.groupware.whiteboard.module.presentations.PresentationFileFilter
 */

public class PresentationImport 
{
    public final static int FASTER        = 1;
    public final static int BETTER        = 2;
    public final static int BEST          = 3;
    public final static int DEFAULT_JPEG_QUALITY = 85;
    public final static int DEFAULT_PNG_COMPRESSION = 9;
    public final static int MAX_SLIDE_TYPE = 3;

    private static final boolean isMac = Platform.getOS() == 202;

    private static I18n i18n = I18n.create(new Object() {});
    
    public final static String POWERPOINT = "powerpoint";
    public final static String STAROFFICE = "staroffice";

    private static PresentationInterface powerpoint = null;
    private static PresentationInterface starOffice = null;

    static 
    {
        // Each importer is built in its own try, so a failure in one does not stop the other.
        try
        {
            powerpoint = PowerPointImport.isAvailable()
                ? new PowerPointImport()
                : null;
        }
        catch (Throwable t)
        {
            LogSupport.exception(PresentationImport.class, "<clinit>",
                t, true, "Initializing PowerPoint importer");
        }
    
        try
        {
            starOffice = StarOfficeImport.isAvailable()
                ? new StarOfficeImport()
                : null;
        }
        catch (Throwable t)
        {
            LogSupport.exception(PresentationImport.class, "<clinit>",
                t, true, "Initializing OpenOffice.org importer");
        }
    }
      
    /**
     * All members are static, so no instances are made.
     */
    private PresentationImport(){}

    /**
     * Locale.ENGLISH keeps lowercasing independent of the default locale. For STAROFFICE, every
     * call rebuilds or drops the cached importer to match current availability. The POWERPOINT
     * importer is only checked, never rebuilt, so one that was unavailable when the class loaded
     * stays unsupported.
     */
    public static boolean isSupported( String processor ) 
    {
        if( processor.toLowerCase(Locale.ENGLISH).equals(STAROFFICE) )
        {
            if (starOffice == null)
            {
                starOffice = StarOfficeImport.isAvailable()
                    ? new StarOfficeImport()
                    : null;
            }
            else if (!StarOfficeImport.isAvailable())
            {
                starOffice = null;
            }
            return starOffice != null && StarOfficeImport.isAvailable();
        }
        else if( processor.toLowerCase(Locale.ENGLISH).equals(POWERPOINT) ) 
        {
            return powerpoint != null
                && PowerPointImport.isAvailable();
        }                    
        return false;
    }
    

    /**
     * Returns the cached importer without checking availability, and it may be null; that is why
     * addChoosableFileFilter calls isSupported first.
     */
    public static PresentationInterface presentationFactory( String processor )
    {
        if( processor.toLowerCase(Locale.ENGLISH).equals(STAROFFICE) )
        {
            return starOffice;
        }
        else if( processor.toLowerCase(Locale.ENGLISH).equals(POWERPOINT) ) 
        {
            return powerpoint;
        }
        
        return null;
    }



    public static void addChoosableFileFilter(JFileChooser chooser, 
        String processor)
    {
        // A null processor throws NullPointerException from toLowerCase, which this catch logs.
        try
        {
            if (isSupported(processor))
            {
                presentationFactory(processor).addChoosableFileFilter(chooser);
            }
        }

        catch(Exception ex)
        {
            LogSupport.exception(PresentationImport.class, 
                "addChoosableFileFilter", ex, false,
                "PresentationInterface:addChoosableFileFilter:");
        }
    }

    
    
    /**
     * Former support class loader; always returns <code>null</code>.
     */
    @Deprecated
    private static PresentationInterface loadPresentationSupport( String cls, String desc ) {
        return null;
    }
}
