package com.dormelio.groupware.whiteboard.xml;

import org.jdom.input.SAXBuilder;
import org.jdom.input.SAXHandler;

/**
 * This class is an extension of the SAXBuilder class to allow additional
 * parsers to hook into the SAXHAndler information processes.
 *
 */
public class WBSAXBuilder
    extends SAXBuilder {

    /* SAXHandler that allows access to the Document Locator */
    private SAXHandler saxHandler = null;

    /**
     * This method constructs a new SAX Builder satisfying the following
     * preconditions: Non-Validating Use the default parser class
     * (OR Xerces if the default is not found)
     */
    public WBSAXBuilder() {
        // Non-validating, same as passing false.
        super(false);
    }

    /**
     * This method constructs a new SAX Builder using the default parser
     * class (OR Xerces if the default is not found)
     *
     * @param validate whether the document should be validated
     */
    public WBSAXBuilder(final boolean validate) {
        super(validate);
    }

    /**
     * This constructor builds a SAXbuilder using the specified class as
     * the parser. The parser class must implement <code>org.xml.sax.XMLReader
     * </code>.
     *
     * @param saxDriverClass
     *        a string containing the name of the class to use for
     *        parsing.
     */
    public WBSAXBuilder(final String saxDriverClass) {
        super(saxDriverClass, false);
    }

    /**
     * This constructor builds a SAXbuilder using the specified class as
     * the parser.
     *
     * @param saxDriverClass the name of the class to use for parsing.
     * @param validate whether the document should be validated
     */
    public WBSAXBuilder(final String saxDriverClass, final boolean validate) {
        super(saxDriverClass, validate);
    }

    /**
     * Runs for each build, handing the new handler to the factory so elements can read the
     * parser's locator.
     */
    @Override
    protected void configureContentHandler(SAXHandler contentHandler) {
        // The parent configures the handler first. The cast means any factory set on this builder
        // must be a WBJDOMFactory, or building fails with ClassCastException.
        super.configureContentHandler(contentHandler);
        ((WBJDOMFactory)getFactory()).setSAXHandler(contentHandler);
        this.saxHandler = contentHandler;
    }

    /**
     * This method fills the void of the retrieval of the SAXHandler so
     * the Jdom Factory will have permission to set the Handler.
     *
     * @return saxHandler allow access to the document locator
     */
    public SAXHandler getSAXHandler() {
        // Null until a build has configured a handler.
        return saxHandler;
    }
}
