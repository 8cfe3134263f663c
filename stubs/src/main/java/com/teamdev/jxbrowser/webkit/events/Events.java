// Stand-in for com.teamdev.jxbrowser.webkit.events.Events of the commercial JxBrowser library (not
// served): the Java side of a Cocoa web view's delegates. There is no Cocoa view here, so view
// operations do nothing; page dialogs are shown with the dialog creator of the view's engine (its
// Safari peer) and their result is kept.
package com.teamdev.jxbrowser.webkit.events;

import com.teamdev.jxbrowser.webkit.Safari;
import com.teamdev.jxbrowser.webkit.WebBrowserInputDialog;

import java.awt.Rectangle;

/**
 * Handles what a web view asks of the Java side.
 */
public class Events
{
	/** The engine of the view, whose dialog creator makes the page dialogs; null until set. */
	private volatile Safari peer = null;

	/** How the last page dialog was closed, or null. */
	private volatile DialogResult lastDialogResult = null;

	/**
	 * Sets the engine of the view.
	 *
	 * @param peer the engine
	 */
	public void setPeer(Safari peer)
	{
		this.peer = peer;
	}

	/**
	 * Tells whether the view may show its context menu.
	 *
	 * @return true
	 */
	public boolean canShowContextMenu()
	{
		return true;
	}

	/** Gives the view the keyboard focus. */
	public void requestFocusInWindow()
	{
	}

	/** Shows the view. */
	public void showWebView()
	{
	}

	/** Frees the view. */
	public void disposeWebView()
	{
	}

	/**
	 * Moves and sizes the window of the view.
	 *
	 * @param bounds the window bounds in screen coordinates
	 * @param minimized true if the window is minimized
	 */
	public void updateWebViewSize(Rectangle bounds, boolean minimized)
	{
	}

	/**
	 * Shows an alert of the page.
	 *
	 * @param message the message
	 */
	public void showAlert(String message)
	{
		lastDialogResult = new DialogResult(peer.getDialogCreator().createAlert(message).showDialog(null), null);
	}

	/**
	 * Asks the page's confirmation.
	 *
	 * @param message the question
	 */
	public void showConfirmation(String message)
	{
		lastDialogResult = new DialogResult(peer.getDialogCreator().createConfirmation(message).showDialog(null), null);
	}

	/**
	 * Asks the page's prompt for a text.
	 *
	 * @param message the question
	 * @param defaultValue the text at the start
	 */
	public void showPrompt(String message, String defaultValue)
	{
		WebBrowserInputDialog dialog = peer.getDialogCreator().createPrompt(message, defaultValue);
		lastDialogResult = new DialogResult(dialog.showDialog(null), dialog.getValue());
	}

	/**
	 * Tells the status text of the page.
	 *
	 * @param status the text
	 */
	public void fireStatusChanged(String status)
	{
	}

	/**
	 * Shows a window opened by the page.
	 *
	 * @param browser the engine of the window
	 */
	public void showWindow(Safari browser)
	{
	}

	/**
	 * Returns how the last page dialog was closed.
	 *
	 * @return the result, or null
	 */
	public DialogResult getLastDialogResult()
	{
		return lastDialogResult;
	}
}
