// Stand-in for com.teamdev.jxbrowser.prompt.DialogParams of the commercial JxBrowser library (not
// served).
package com.teamdev.jxbrowser.prompt;

import com.teamdev.jxbrowser.Browser;

import java.awt.Component;

/**
 * A dialog a page asks for. Of what it is created with, the stand-in keeps the message only.
 */
public class DialogParams
{
	/** The message. */
	private final String message;

	/**
	 * Creates the parameters.
	 *
	 * @param browser the browser of the page
	 * @param message the message
	 * @param title the title
	 * @param parent the parent component
	 */
	public DialogParams(Browser browser, String message, String title, Component parent)
	{
		this.message = message;
	}

	/**
	 * Returns the message.
	 *
	 * @return the message
	 */
	public String getMessage()
	{
		return message;
	}
}
