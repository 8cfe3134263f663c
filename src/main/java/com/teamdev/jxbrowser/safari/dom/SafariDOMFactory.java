package com.teamdev.jxbrowser.safari.dom;

import com.teamdev.jxbrowser.dom.AbstractDOMFactory;
import com.teamdev.jxbrowser.dom.DOMDocument;
import com.teamdev.jxbrowser.dom.DOMElement;
import com.teamdev.jxbrowser.webkit.Safari;

import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventException;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLElement;

/**
 * This factory builds Safari document and element wrappers and passes itself to each one. Listener
 * registration is forwarded to the Safari engine.
 */
public class SafariDOMFactory extends AbstractDOMFactory<Safari> {

    public SafariDOMFactory(Safari engine) {
        super(engine);
    }

    /**
     * Registers event listener object for the specified event.
     * 
     * @param node             the current node
     * @param type             the type of event for which the user is registering
     * @param listener         the listener parameter takes an interface implemented by the user
     * @param useCapture       if true, useCapture indicates that the user wishes to initiate
     *                         capture
     */
    public void addEventListener(Node node, String type, EventListener listener, boolean useCapture) {
        getEngine().addEventListener(node, type, listener, useCapture);
    }

    /**
     * Removes an event listener from the node.
     *
     *
     * @param node             the current node
     * @param type             specifies the event type of the EventListener being removed
     * @param listener         the listener parameter indicates the EventListener to be removed
     * @param useCapture       specifies whether the EventListener being removed was registered as
     *                         a capturing listener
     */
    public void removeEventListener(Node node, String type, EventListener listener, boolean useCapture) {
        getEngine().removeEventListener(node, type, listener, useCapture);
    }

    /**
     * This always throws UnsupportedOperationException. Listeners can be added and removed through
     * this factory, but events cannot be fired from Java.
     */
    public boolean dispatchEvent(Node node, Event evt) throws EventException {
        throw new UnsupportedOperationException();
    }

    /**
     * Each created document gets this factory, so the wrappers it makes are Safari wrappers too.
     */
    protected DOMDocument createDOMDocument(HTMLDocument document) {
        return new SafariDOMDocument(document, this);
    }

    protected DOMElement createDOMElement(HTMLElement element) {
        return new SafariDOMElement(element, this);
    }
}
