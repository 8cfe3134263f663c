// Stand-in for com.teamdev.jxbrowser.webkit.DialogCreator of the commercial JxBrowser library (not
// served).
package com.teamdev.jxbrowser.webkit;

/**
 * Creates the dialogs an engine shows for its pages.
 */
public interface DialogCreator
{
	/**
	 * Creates an alert.
	 *
	 * @param message the message
	 * @return the dialog
	 */
	WebBrowserDialog createAlert(String message);

	/**
	 * Creates a confirmation.
	 *
	 * @param message the question
	 * @return the dialog
	 */
	WebBrowserDialog createConfirmation(String message);

	/**
	 * Creates a prompt for a text.
	 *
	 * @param message the question
	 * @param defaultValue the text at the start
	 * @return the dialog
	 */
	WebBrowserInputDialog createPrompt(String message, String defaultValue);

	/**
	 * Creates the question whether to accept a site whose certificate cannot be verified.
	 *
	 * @param url the site
	 * @return the dialog
	 */
	WebBrowserDialog createCertificate(String url);
}
