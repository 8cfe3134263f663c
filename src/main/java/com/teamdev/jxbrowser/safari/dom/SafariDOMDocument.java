/*
 * Adapts an HTML document to the DOMDocument interface by extending HTMLDocumentProxy, which
 * receives both the peer and the factory that created this wrapper. Every method declared here
 * covers scroll position and size, scrolling, hit testing, the active element or event creation,
 * and each one throws UnsupportedOperationException. Callers can therefore use only the inherited
 * HTMLDocument operations.
 */
package com.teamdev.jxbrowser.safari.dom;

import com.teamdev.jxbrowser.dom.DOMDocument;
import com.teamdev.jxbrowser.dom.DOMFactory;
import com.teamdev.jxbrowser.dom.proxy.HTMLDocumentProxy;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.html.HTMLDocument;

/**
 * Plug for org.w3c.dom.html.HTMLDocument class.
 * 
 */
public class SafariDOMDocument extends HTMLDocumentProxy implements DOMDocument {

    public SafariDOMDocument(HTMLDocument peer, DOMFactory domFactory) {
        super(peer, domFactory);
    }

    public int getVerticalScrollPosition() {
        throw new UnsupportedOperationException();
    }

    public int getHorizontalScrollPosition() {
        throw new UnsupportedOperationException();
    }

    public void scrollVertical(int position) {
        throw new UnsupportedOperationException();
    }

    public void scrollHorizontal(int position) {
        throw new UnsupportedOperationException();
    }

    public int getScrollHeight() {
        throw new UnsupportedOperationException();
    }

    public int getScrollWidth() {
        throw new UnsupportedOperationException();
    }

    public Element getElementFromPoint(int x, int y) {
        throw new UnsupportedOperationException();
    }

    public Element getActiveElement() {
        throw new UnsupportedOperationException();
    }

    /**
     * Although the method declares DOMException, it throws the unchecked
     * UnsupportedOperationException for any event type.
     */
    public Event createEvent(String eventType) throws DOMException {
        throw new UnsupportedOperationException();
    }
}
