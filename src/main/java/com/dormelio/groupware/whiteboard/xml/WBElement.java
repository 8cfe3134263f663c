package com.dormelio.groupware.whiteboard.xml;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * This class is an extension of the JDom Element class
 * that additionally records the line number the element was parsed at.
 */
public class WBElement
    extends Element {
    /**
     * Holds the line number passed in by the constructor; it stays 0 for elements built with the
     * name-only constructors.
     */
    private int instanceCount = 0;

    /**
     * Not for public use
     */
    protected WBElement() {
    }

    /**
     * Constructs an element with the specified name, namespace, and line
     * number.
     *
     * @param name               name of element
     * @param namespace          namespace of element
     * @param instanceCount      line number for element
     */
    public WBElement(final String name, final Namespace namespace,
        final int instanceCount) {
        // Uses the no-argument super so the line number can be set in the same constructor as the
        // name and namespace.
        super();
        this.setName(name);
        this.setNamespace(namespace);
        this.instanceCount = instanceCount;
    }

    /**
     * This will create a new Element in no namespace.
     *
     * @param name  <code>String</code> name for this Element.
     * @throws IllegalNameException if the given name is illegal for an
     *         Element name.
     */
    public WBElement(final String name) {
        // A null namespace is taken by JDOM's setNamespace as no namespace.
        this(name, (Namespace)null, 0);
    }

    /**
     * This will create a new Element in the supplied namespace.
     *
     * @param name  <code>String</code> name for this Element.
     * @param uri   {@link String} namespace URI for this Element.
     * @throws IllegalNameException if the given name is illegal for an
     *         Element name.
     * @throws IllegalDataException if the given namespace is illegal for
     *         Elements.
     */
    public WBElement(final String name, final String uri) {
        // An empty prefix makes uri the default namespace for this element.
        this(name, Namespace.getNamespace("", uri),0);
    }

    /**
     * This will create a new Element in the supplied namespace.
     *
     * @param name  <code>String</code> name for this Element.
     * @param prefix <code>String</code> prefix for this Element.
     * @param uri   {@link String} namespace URI for this Element.
     * @throws IllegalNameException if the given name is illegal for an
     *         Element name.
     * @throws IllegalDataException if the given prefix or namespace is
     *         illegal for Elements.
     */
    public WBElement(final String name, final String prefix,
        final String uri) {
        this(name, Namespace.getNamespace(prefix, uri),0);
    }

    public int getInstanceCount() {
        return instanceCount;
    }

    /**
     * Changes only this element; the maximum kept by WBJDOMFactory is not updated.
     */
    public void setInstanceCount(int count) {
        this.instanceCount = count;
    }
}
