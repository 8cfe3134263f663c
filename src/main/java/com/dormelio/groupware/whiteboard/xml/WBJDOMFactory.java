package com.dormelio.groupware.whiteboard.xml;

import org.jdom.DefaultJDOMFactory;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXHandler;
import org.xml.sax.Locator;

/**
 * This class is an extension of the DefaultJDOMFactory allowing for the
 * handling of the addition of line numbers to the
 * types on parsing.
 */
public class WBJDOMFactory extends DefaultJDOMFactory
{
    /** The highest line number seen for any element created so far.
     */
    private int lineCount = 0;
    /** This is a pointer to the JDOM SAXHandler.  Must not be null! */
    private SAXHandler saxHandler;
    /** This is the Locator provided by the SAX Parser used to retrieve
     * the line number.
     */
    private Locator loc = null;

    /**
     * This method provides a method to associate the SAXHandler of the
     * WBSAXBuilder to the factory so the work can be done
     * @param sh the SAXHandler used by the builder
     */
    public void setSAXHandler(SAXHandler sh) {
        this.saxHandler = sh;
        this.loc = null;
    }

    /*
     * @see org.jdom.JDOMFactory#element(java.lang.String)
     */
    public Element element(String name) {
        return element(name, (Namespace)null);
    }
    /*
     * @see org.jdom.JDOMFactory#element(java.lang.String, org.jdom.Namespace)
     */

    public Element element(final String name,
        final Namespace namespace) {
        /* The locator retrieved from the SAX Handler.  Doing it here the
         * first time makes sure the parser returns back the proper number
         *
         */
        if(loc == null) {
            // Fetched on the first element, once parsing has started and the handler holds the
            // parser's locator. setSAXHandler must have been called before parsing, or this line
            // throws NullPointerException.
            loc = saxHandler.getDocumentLocator();
        }

        // The line number the parser reports while this element is being created.
        WBElement e = new WBElement(name, namespace,loc.getLineNumber());
        // Keeps the running maximum: elements at lines 3, 9 and 5 leave lineCount at 9.
        lineCount = (lineCount<e.getInstanceCount() ? e.getInstanceCount() : lineCount);
        return e;
    }

    /**
     * Largest line number of any element created so far; 0 before any element.
     */
    public int getInstanceCount() {
        return lineCount;
    }
}
