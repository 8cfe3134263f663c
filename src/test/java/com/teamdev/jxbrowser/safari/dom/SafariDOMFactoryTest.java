/*
 * Checks SafariDOMFactory on two paths. Event listeners are added to and removed from a plain JAXP
 * document through the factory, and dispatching through the factory is refused. Focus on a wrapped
 * Cocoa element is passed on to that element. A JDK dynamic proxy implements DOMHTMLElement and
 * only records whether focus was called.
 */
package com.teamdev.jxbrowser.safari.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.webkit.Safari;
import com.teamdev.jxbrowser.webkit.webkit.DOMHTMLElement;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * The Safari DOM wrappers: listeners through the engine, focus to the Cocoa element.
 */
class SafariDOMFactoryTest
{
	@Test
	void listenersAndFocus() throws Exception
	{
		SafariDOMFactory factory = new SafariDOMFactory(new Safari());
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element p = doc.createElement("p");
		doc.appendChild(p);
		List<String> heard = new ArrayList<String>();
		EventListener listener = e -> heard.add(e.getType());
		factory.addEventListener(p, "click", listener, false);
		// The JAXP document supports DOM Level 2 events, so it can be cast to DocumentEvent.
		Event click = ((DocumentEvent) doc).createEvent("Events");
		click.initEvent("click", true, true);
		((EventTarget) p).dispatchEvent(click);
		// The same event is sent again after removal; the single "click" heard proves only the
		// first dispatch reached the listener.
		factory.removeEventListener(p, "click", listener, false);
		((EventTarget) p).dispatchEvent(click);
		assertEquals(List.of("click"), heard);
		assertThrows(UnsupportedOperationException.class, () -> factory.dispatchEvent(p, click));

		boolean[] focused = {false};
		DOMHTMLElement cocoa = (DOMHTMLElement) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {DOMHTMLElement.class}, (proxy, method, args) ->
				{
					// OR-assignment keeps the flag set if other methods are called later; null is
					// returned for every call.
					focused[0] |= method.getName().equals("focus");
					return null;
				});
		SafariDOMElement element = (SafariDOMElement) factory.createDOMElement(cocoa);
		element.focus();
		assertTrue(focused[0]);
		// Clicking the wrapper is refused rather than forwarded.
		assertThrows(UnsupportedOperationException.class, element::click);
	}
}
