package com.dormelio.gui.net;

import com.dormelio.gui.ModalDialog;
import com.dormelio.net.ProxyAuthContext;
import com.dormelio.net.ProxyAuthDataProvider;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;

import java.awt.Component;
import java.net.PasswordAuthentication;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks the user, in a modal dialog, for the user name and password that a proxy demands.
 */
public class DlgProxyAuthDataProvider implements ProxyAuthDataProvider
{
	private static I18n i18n = I18n.create(DlgProxyAuthDataProvider.class);

	private final Component parent;

	/**
	 * @param parent the component the dialog is placed over; may be null
	 */
	public DlgProxyAuthDataProvider(Component parent)
	{
		this.parent = parent;
	}

	/**
	 * Shows the dialog, with the context's label and value, on the event thread and waits for
	 * the answer.
	 */
	@Override
	public PasswordAuthentication getAuthData(ProxyAuthContext context) throws InterruptedException
	{
		PasswordAuthentication[] answer = new PasswordAuthentication[1];
		SwingRunnerSupport.invokeAndWait(() ->
		{
			JTextField user = new JTextField(20);
			JPasswordField pass = new JPasswordField(20);
			Object[] message = {i18n.getString(StringsProperties.DLGPROXYAUTHDATAPROVIDER_REALMPROMPT,
					context.getLabel(), context.getValue()),
					i18n.getString(StringsProperties.DLGPROXYAUTHDATAPROVIDER_USERPROMPT), user,
					i18n.getString(StringsProperties.DLGPROXYAUTHDATAPROVIDER_PASSPROMPT), pass};
			JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			ModalDialog.showCustomDialog(parent, pane, i18n.getString(StringsProperties.DLGPROXYAUTHDATAPROVIDER_TITLE),
					user);
			if (Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue()))
			{
				answer[0] = new PasswordAuthentication(user.getText(), pass.getPassword());
			}
		});
		return answer[0];
	}
}
