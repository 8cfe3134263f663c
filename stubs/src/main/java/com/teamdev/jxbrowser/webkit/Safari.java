// Stand-in for com.teamdev.jxbrowser.webkit.Safari of the commercial JxBrowser library (not
// served): a value holder for the Safari engine (its dialog and window creators, its native peer
// handle, and the UI delegate that the native view calls, whose page dialogs use this engine's
// dialog creator); DOM event listeners go to the node itself when it is an
// org.w3c.dom.events.EventTarget.
package com.teamdev.jxbrowser.webkit;

import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.events.UIEvents;

import org.w3c.dom.Node;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * The Safari engine of a browser.
 */
public class Safari
{
	/** The handle of the native web view. */
	private final long nativePeer = Id.of(this).getValue();

	/** Creates the dialogs of pages, or null. */
	private volatile DialogCreator dialogCreator = null;

	/** Creates the windows pages open, or null. */
	private volatile WindowCreator windowCreator = null;

	/** The delegate that the native view calls for alerts, confirmations, prompts and its frame. */
	private final UIEvents uiDelegate = new UIEvents();

	/**
	 * Creates the engine, the peer of its UI delegate.
	 */
	public Safari()
	{
		uiDelegate.setPeer(this);
	}

	/**
	 * Returns the UI delegate that the native view calls.
	 *
	 * @return the delegate
	 */
	public UIEvents getUIDelegate()
	{
		return uiDelegate;
	}

	/**
	 * Sets the creator of page dialogs.
	 *
	 * @param creator the creator
	 */
	public void setDialogCreator(DialogCreator creator)
	{
		dialogCreator = creator;
	}

	/**
	 * Returns the creator of page dialogs.
	 *
	 * @return the creator, or null
	 */
	public DialogCreator getDialogCreator()
	{
		return dialogCreator;
	}

	/**
	 * Sets the creator of windows pages open.
	 *
	 * @param creator the creator
	 */
	public void setWindowCreator(WindowCreator creator)
	{
		windowCreator = creator;
	}

	/**
	 * Returns the handle of the native web view.
	 *
	 * @return the handle
	 */
	public long getNativePeer()
	{
		return nativePeer;
	}

	/**
	 * Adds a DOM event listener to a node.
	 *
	 * @param node the node
	 * @param type the event type
	 * @param listener the listener
	 * @param useCapture true to listen in the capture phase
	 */
	public void addEventListener(Node node, String type, EventListener listener, boolean useCapture)
	{
		if (node instanceof EventTarget)
			((EventTarget) node).addEventListener(type, listener, useCapture);
	}

	/**
	 * Removes a DOM event listener from a node.
	 *
	 * @param node the node
	 * @param type the event type
	 * @param listener the listener
	 * @param useCapture true if it listened in the capture phase
	 */
	public void removeEventListener(Node node, String type, EventListener listener, boolean useCapture)
	{
		if (node instanceof EventTarget)
			((EventTarget) node).removeEventListener(type, listener, useCapture);
	}
}
