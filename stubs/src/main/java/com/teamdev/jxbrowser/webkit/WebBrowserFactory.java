// Stand-in for com.teamdev.jxbrowser.webkit.WebBrowserFactory of the commercial JxBrowser library
// (not served): hands out the default creators, whose page dialogs are Swing option panes.
package com.teamdev.jxbrowser.webkit;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Gives the default parts of a new engine.
 */
public class WebBrowserFactory
{
	/** The default window creator. */
	private static final WindowCreator WINDOW_CREATOR = new WindowCreator()
	{
	};

	/** The default dialog creator: Swing option panes. */
	private static final DialogCreator DIALOG_CREATOR = new DialogCreator()
	{
		@Override
		public WebBrowserDialog createAlert(String message)
		{
			return parent ->
			{
				JOptionPane.showMessageDialog(parent, message);
				return DialogAction.OK;
			};
		}

		@Override
		public WebBrowserDialog createConfirmation(String message)
		{
			return parent -> JOptionPane.showConfirmDialog(parent, message, null, JOptionPane.OK_CANCEL_OPTION)
					== JOptionPane.OK_OPTION ? DialogAction.OK : DialogAction.CANCEL;
		}

		@Override
		public WebBrowserInputDialog createPrompt(String message, String defaultValue)
		{
			return new WebBrowserInputDialog()
			{
				private String value = defaultValue;

				@Override
				public DialogAction showDialog(Component parent)
				{
					Object text = JOptionPane.showInputDialog(parent, message, null, JOptionPane.QUESTION_MESSAGE,
							null, null, defaultValue);
					if (text == null)
						return DialogAction.CANCEL;
					value = text.toString();
					return DialogAction.OK;
				}

				@Override
				public String getValue()
				{
					return value;
				}
			};
		}

		@Override
		public WebBrowserDialog createCertificate(String url)
		{
			return createConfirmation("The certificate of " + url + " cannot be verified. Connect anyway?");
		}
	};

	/**
	 * Returns the default dialog creator.
	 *
	 * @return the creator
	 */
	public DialogCreator getDefaultDialogCreator()
	{
		return DIALOG_CREATOR;
	}

	/**
	 * Returns the default window creator.
	 *
	 * @return the creator
	 */
	public WindowCreator getDefaultWindowCreator()
	{
		return WINDOW_CREATOR;
	}
}
