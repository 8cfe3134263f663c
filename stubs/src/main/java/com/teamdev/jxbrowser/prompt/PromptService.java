// Stand-in for com.teamdev.jxbrowser.prompt.PromptService of the commercial JxBrowser library (not
// served).
package com.teamdev.jxbrowser.prompt;

/**
 * Shows the dialogs pages ask for.
 */
public interface PromptService
{
	/**
	 * Shows an alert.
	 *
	 * @param params the dialog
	 */
	void alertRequested(DialogParams params);

	/**
	 * Asks for a confirmation.
	 *
	 * @param params the dialog
	 * @return how the dialog was closed
	 */
	CloseStatus confirmationRequested(DialogParams params);

	/**
	 * Asks for a text; on {@link CloseStatus#OK} the text is set on the parameters.
	 *
	 * @param params the dialog
	 * @return how the dialog was closed
	 */
	CloseStatus promptRequested(PromptDialogParams params);

	/**
	 * Asks whether to accept a site whose certificate cannot be verified.
	 *
	 * @param params the dialog
	 * @return how the dialog was closed
	 */
	CloseStatus badCertificateRequested(DialogParams params);
}
