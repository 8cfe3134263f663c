// Stand-in for com.teamdev.jxbrowser.webkit.events.DialogResult of the commercial JxBrowser library
// (not served).
package com.teamdev.jxbrowser.webkit.events;

import com.teamdev.jxbrowser.webkit.DialogAction;

/**
 * How the last page dialog was closed, and the text entered.
 */
public class DialogResult
{
	/** How the dialog was closed. */
	private final DialogAction action;

	/** The text entered, or null. */
	private final String value;

	/**
	 * Creates the result.
	 *
	 * @param action how the dialog was closed
	 * @param value the text entered, or null
	 */
	public DialogResult(DialogAction action, String value)
	{
		this.action = action;
		this.value = value;
	}

	/**
	 * Returns how the dialog was closed.
	 *
	 * @return the action
	 */
	public DialogAction getAction()
	{
		return action;
	}

	/**
	 * Returns the text entered.
	 *
	 * @return the text, or null
	 */
	public String getValue()
	{
		return value;
	}
}
