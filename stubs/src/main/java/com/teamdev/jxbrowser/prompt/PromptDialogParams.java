// Stand-in for com.teamdev.jxbrowser.prompt.PromptDialogParams of the commercial JxBrowser library
// (not served).
package com.teamdev.jxbrowser.prompt;

import com.teamdev.jxbrowser.Browser;

import java.awt.Component;

/**
 * A dialog asking for a text, which starts as the default value.
 */
public class PromptDialogParams extends DialogParams
{
	/** The text. */
	private String value;

	/**
	 * Creates the parameters.
	 *
	 * @param browser the browser of the page
	 * @param message the message
	 * @param title the title
	 * @param defaultValue the text at the start
	 * @param parent the parent component
	 */
	public PromptDialogParams(Browser browser, String message, String title, String defaultValue, Component parent)
	{
		super(browser, message, title, parent);
		this.value = defaultValue;
	}

	/**
	 * Returns the text.
	 *
	 * @return the text
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Sets the text entered.
	 *
	 * @param value the text
	 */
	public void setValue(String value)
	{
		this.value = value;
	}
}
