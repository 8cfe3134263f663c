// Stand-in for com.teamdev.jxbrowser.dom.AbstractDOMFactory of the commercial JxBrowser library
// (not served).
package com.teamdev.jxbrowser.dom;

import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLElement;

/**
 * The base of a factory that wraps the DOM nodes of an engine.
 *
 * @param <E> the engine type
 */
public abstract class AbstractDOMFactory<E> implements DOMFactory
{
	/** The engine. */
	private final E engine;

	/**
	 * Creates the factory.
	 *
	 * @param engine the engine
	 */
	protected AbstractDOMFactory(E engine)
	{
		this.engine = engine;
	}

	/**
	 * Returns the engine.
	 *
	 * @return the engine
	 */
	public E getEngine()
	{
		return engine;
	}

	/**
	 * Wraps a document.
	 *
	 * @param document the document
	 * @return the wrapper
	 */
	protected abstract DOMDocument createDOMDocument(HTMLDocument document);

	/**
	 * Wraps an element.
	 *
	 * @param element the element
	 * @return the wrapper
	 */
	protected abstract DOMElement createDOMElement(HTMLElement element);
}
