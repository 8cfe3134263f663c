/*
 * Wraps an HTMLElement for the DOMElement interface on top of HTMLElementProxy. Of the methods
 * declared here only focus works; the methods for geometry, clicking, size strings and inner HTML
 * all throw UnsupportedOperationException.
 */
package com.teamdev.jxbrowser.safari.dom;

import com.teamdev.jxbrowser.dom.DOMElement;
import com.teamdev.jxbrowser.dom.DOMFactory;
import com.teamdev.jxbrowser.dom.proxy.HTMLElementProxy;
import com.teamdev.jxbrowser.webkit.webkit.DOMHTMLElement;

import java.awt.Dimension;
import java.awt.Point;

import org.w3c.dom.html.HTMLElement;

public class SafariDOMElement extends HTMLElementProxy implements DOMElement {

    public SafariDOMElement(HTMLElement peer, DOMFactory domFactory) {
        super(peer, domFactory);
    }

    public Point getLocation() {
        throw new UnsupportedOperationException();
    }

    public Point getAbsoluteLocation() {
        throw new UnsupportedOperationException();
    }

    public Dimension getDimension() {
        throw new UnsupportedOperationException();
    }

    public void click() {
        throw new UnsupportedOperationException();
    }

    /**
     * Casts the proxied peer to DOMHTMLElement. A peer of any other type makes this throw
     * ClassCastException instead of focusing.
     */
    public void focus() {
        ((DOMHTMLElement) getPeer()).focus();
    }

    public String getWidthString() {
        throw new UnsupportedOperationException();
    }

    public String getHeightString() {
        throw new UnsupportedOperationException();
    }

    public String innerHTML() {
        throw new UnsupportedOperationException();
    }

    public void setInnerHTML(String innerHTML) {
        throw new UnsupportedOperationException();
    }
}
