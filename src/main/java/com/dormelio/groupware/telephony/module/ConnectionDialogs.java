package com.dormelio.groupware.telephony.module;

import com.dormelio.gui.component.EasyDialog;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.JinxServerProps;
import com.dormelio.util.I18n;
import com.dormelio.util.LightweightTimer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

/**
 * This class manages all the supported modal dialogs during the teleconference
 * process.
 */
public class ConnectionDialogs {
	/** The I18n messages. */
	protected static final I18n i18n =
		I18n.create(ConnectionDialogs.class);

	/** The telephone icon displayed in the dialogs. */
	private static Icon telIcon =
		i18n.getIcon("ConnectionDialogs.dialogTelephoneIcon");

	/** Indicates 'Yes' result from confirmation dialogs. */
	public static final int RESULT_YES = 1;

	/** Indicates 'No' result from confirmation dialogs. */
	public static final int RESULT_NO = 0;

	/** Indent prepended to each line of multiline dialog text. */
	static final String INDENT = "&nbsp;&nbsp;&nbsp;";

	/** Dialog that confirms the user wishes to disconnect. */
	ConnectionDialog dlgConfirmDisconnect;

	/** Dialog indicating that the remote end has hung up. */
	ConnectionDialog dlgRemoteDisconnect;

	/** Dialog indicating that automatic connection failed. */
	ConnectionDialog dlgConnectFailed;

	/** Dialog that confirms the user wishes to connect. */
	ConnectionDialog dlgConnectConfirm;

	/** Milliseconds before the Connection Failed dialog closes itself. */
	private final int CONNECTION_FAILED_TIMEOUT = 30000;

	/**
	 * The timer that will close the Connection Failed dialog when the timeout
	 * expires.
	 */
	LightweightTimer connFailedTimer =
		new LightweightTimer(
			(byte) 2,
			new Runnable() {
				@Override
				public void run() {
					// Fires when the 30000 ms (30 s) timeout expires. Hiding the dialog lets the
					// blocked show() in showConnectionFailedDialog return with its default result,
					// RESULT_NO.
					hideConnectionFailedDialog();
				}
			}
		);

	/**
	 * Modal yes/no dialog showing the telephone icon beside a message.
	 */
	static class ConnectionDialog
		extends EasyDialog
		implements ActionListener {

		/** Dialog layout. */
		private BorderLayout layout = new BorderLayout();
		/** Main panel for the dialog. */
		private JPanel panel = new JPanel(layout);
		/** Telephone icon displayed on the left of the panel. */
		private JLabel img = new JLabel(telIcon);
		/** Control button. */
		private JButton yes;
		/** Control button. */
		private JButton no;
		/** Maintains the user's selection when the dialog returns. */
		private int result = RESULT_NO;

		/**
		 * Creates the dialog.
		 *
		 * @param parent parent component
		 * @param prefix i18n key prefix for the different text labels on the dialog
		 * @param firstArg message argument 1
		 * @param secondArg message argument 2
		 * @param thirdArg message argument 3
		 */
		private ConnectionDialog(
			final Component parent,
			final String prefix,
			final String firstArg,
			final String secondArg,
			final String thirdArg) {
			// Text keys are built from the prefix, e.g. prefix + "Title", "Msg", "No" and "Yes",
			// so every prefix used below needs all four entries.
			super(parent, i18n.getStringLegacy(prefix + "Title"), true);
			panel.add(img, BorderLayout.WEST);
			panel.add(
				getContent(prefix + "Msg", firstArg, secondArg, thirdArg),
				BorderLayout.CENTER
			);

			no = makeButton(i18n.getStringLegacy(prefix + "No"));
			yes = makeButton(i18n.getStringLegacy(prefix + "Yes"));

			setContent(panel);
			addCancelButton(no);
			addActionButton(yes, true);

			no.addActionListener(this);
			yes.addActionListener(this);
			// Closing the window only hides it and leaves result untouched. The close box
			// therefore yields whatever default the caller set.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			addWindowListener(
				new WindowAdapter() {
					@Override
					public void windowClosing(
						WindowEvent we) {
						setVisible(false);
					}
				}
			);
		}

		@Override
		public void actionPerformed(
			ActionEvent e) {
			// Only the yes and no buttons set result. Other buttons, such as reannounce, are not
			// handled here and leave it unchanged.
			if (e.getSource() == yes) {
				result = RESULT_YES;
				setVisible(false);
			} else if (e.getSource() == no) {
				result = RESULT_NO;
				setVisible(false);
			}
		}

		/**
		 * Returns the result selected by the user from the dialog.
		 *
		 * @return the result
		 */
		public int getResult() {
			return result;
		}

		/**
		 * Sets the default response for the dialog.
		 *
		 * @param theResult the new default result
		 */
		void setDefaultResult(
			int theResult) {
			result = theResult;
		}
	}

	/**
	 * Gets the dialog content.
	 *
	 * @param msg the initial message
	 * @param firstArg first message argument
	 * @param secondArg second message argument
	 * @param thirdArg third message argument
	 *
	 * @return a padded JTextPane
	 */
	private static JTextPane getContent(
		final String msg,
		final String firstArg,
		final String secondArg,
		final String thirdArg) {
		JTextPane content = new JTextPane();
		content.setContentType("text/html");
		// All three arguments are always passed, even when null; each message uses as many of them
		// as it needs. The text is rendered as HTML.
		content.setText(i18n.getStringLegacy(msg, new Object[] { firstArg, secondArg, thirdArg }));
		content.setEditable(false);
		content.setBackground(UIManager.getColor("Label.background"));
		content.setFocusable(false);
		// Padding: 12 px top and bottom, 6 px left, 64 px right.
		content.setBorder(BorderFactory.createEmptyBorder(12, 6, 12, 64));
		return content;
	}

	/**
	 * Close all dialogs managed by this class.
	 */
	void hideAllDialogs() {
		// Each hide method catches its own errors, so a failure in one does not stop the others
		// from running.
		hideConnectionConfirmationDialog();
		hideConnectionFailedDialog();
		hideConfigDisconnectDialog();
		hideRemoteDisconnectDialog();
	}

	/**
	 * Closes the remote disconnect dialog.
	 */
	void hideRemoteDisconnectDialog() {
		// Anything thrown while hiding is swallowed, and a dialog that is not showing (null field)
		// is skipped.
		try {
			if (dlgRemoteDisconnect != null) {
				dlgRemoteDisconnect.setVisible(false);
			}
		} catch (Throwable ignorable) {
		}
	}

	/**
	 * Closes the local configuration disconnect dialog.
	 */
	void hideConfigDisconnectDialog() {
		try {
			if (dlgConfirmDisconnect != null) {
				dlgConfirmDisconnect.setVisible(false);
			}
		} catch (Throwable ignorable) {
		}
	}

	/**
	 * Shows the Confirm Connect dialog, which also offers a reannounce
	 * button.
	 *
	 * @param parent parent container for modality
	 * @param clients client list
	 * @param reannounceListener The listener that gets invoked if the
	 * reannounce button is actioned.
	 *
	 * @return True if the user did indeed respond positively
	 */
	boolean showConnectionConfirmationDialog(
		final Component parent,
		final ClientList clients,
		final ActionListener reannounceListener) {

		int result = RESULT_NO;
		final String sessionLabel = JinxServerProps.get(clients, "Label.session");
		dlgConnectConfirm = new ConnectionDialog(
			parent, "ConnectionDialogs.confirmConnect", sessionLabel, null, null
		);
		final JButton reannounce = new JButton(
			i18n.getString(StringsProperties.CONNECTIONDIALOGS_CONFIRMCONNECTREANNOUNCE)
		);
		dlgConnectConfirm.addAlternateActionButton(reannounce);
		reannounce.addActionListener(reannounceListener);
		// Unlike the other dialogs, this one defaults to YES: closing it without choosing counts
		// as confirming the connection.
		dlgConnectConfirm.setDefaultResult(RESULT_YES);
		dlgConnectConfirm.show();
		// show() blocks until the dialog is hidden. The field is shared with the hide methods, so
		// it is checked again; if it is null, the result stays RESULT_NO.
		if (dlgConnectConfirm != null) {
			result = dlgConnectConfirm.getResult();
			dlgConnectConfirm.dispose();
		}
		// Cleared after dispose so the hide methods no longer act on a disposed dialog.
		dlgConnectConfirm = null;

		return result == RESULT_YES;
	}

	/**
	 * Closes the local configuration confirm connection dialog.
	 */
	void hideConnectionConfirmationDialog() {
		try {
			if (dlgConnectConfirm != null) {
				dlgConnectConfirm.setVisible(false);
			}
		} catch (Throwable ignorable) {
		}
	}

	/**
	 * Displays the Connection Failed dialog, which closes itself after a
	 * timeout.
	 *
	 * @param parent parent container for modality
	 * @param clients client list
	 * @param failedReason a state change reason to display
	 * @param detailedReason detailed reason, shown indented line by line
	 *
	 * @return True if the user did indeed respond positively
	 */
	boolean showConnectionFailedDialog(
		final Component parent,
		final ClientList clients,
		final String failedReason,
		final String detailedReason) {

		int result = RESULT_NO;
		// Falls back to the session SIP address when no telephone number is set; if neither is
		// set, phone is "".
		String phone = clients.getProperty("Telephony.sessionTelephone", "");
		if ((phone == null) || phone.equals("")) {
			phone = clients.getProperty("Telephony.sessionSIP", "");
		}

		dlgConnectFailed = new ConnectionDialog(
			parent,
			"ConnectionDialogs.connectionFailed",
			phone,
			failedReason,
			getMultilineHtml(detailedReason, INDENT)
		);
		dlgConnectFailed.setDefaultResult(RESULT_NO);
		// Scheduled before show() because show() blocks. It is cancelled as soon as show()
		// returns, so a late timer cannot hide a later Connection Failed dialog.
		connFailedTimer.scheduleIn(CONNECTION_FAILED_TIMEOUT);
		dlgConnectFailed.show();
		connFailedTimer.cancel();
		if (dlgConnectFailed != null) {
			result = dlgConnectFailed.getResult();
			dlgConnectFailed.dispose();
		}
		dlgConnectFailed = null;
		return result == RESULT_YES;
	}

	/**
	 * Closes the connection failed dialog.
	 */
	void hideConnectionFailedDialog() {
		try {
			if (dlgConnectFailed != null) {
				dlgConnectFailed.setVisible(false);
			}
		} catch (Throwable ignorable) {
		}
	}

	/**
	 * Show the remote-disconnect dialog upon remote notification of disconnect.
	 *
	 * @param parent parent container for modality
	 * @param clients client list
	 * @param disconnectReason a state change reason to display
	 *
	 * @return True if the user did indeed respond positively
	 */
	boolean showRemoteDisconnectDialog(
		final Component parent,
		final ClientList clients,
		final String disconnectReason) {
		final String sessionLabel =
			JinxServerProps.get(clients, "Label.session");
		final String participantsLabel =
			JinxServerProps.get(clients, "Label.Participants");

		dlgRemoteDisconnect =
			new ConnectionDialog(
				parent,
				"ConnectionDialogs.sessionDisconnect",
				getMultilineHtml(disconnectReason, INDENT),
				sessionLabel,
				participantsLabel
			);
		dlgRemoteDisconnect.setDefaultResult(RESULT_NO);
		dlgRemoteDisconnect.show();
		final int result = dlgRemoteDisconnect.getResult();
		dlgRemoteDisconnect.dispose();
		dlgRemoteDisconnect = null;
		return result == RESULT_YES;
	}

	/**
	 * Invokes the Local Configuration Confirm Disconnect dialog upon local
	 * request to disconnect teleconference facilities.
	 *
	 * @param parent parent container for modality
	 * @param clients client list
	 *
	 * @return True if the user did indeed respond positively
	 */
	boolean showConfirmDisconnectDialog(
		final Component parent,
		final ClientList clients) {
		final String sessionLabel =
			JinxServerProps.get(clients, "Label.session");

		dlgConfirmDisconnect =
			new ConnectionDialog(
				parent,
				"ConnectionDialogs.confirmDisconnect",
				sessionLabel,
				null,
				null
			);
		dlgConfirmDisconnect.setDefaultResult(RESULT_NO);
		dlgConfirmDisconnect.show();
		final int result = dlgConfirmDisconnect.getResult();
		dlgConfirmDisconnect.dispose();
		dlgConfirmDisconnect = null;

		return result == RESULT_YES;
	}

	/**
	 * Converts a multiline string to HTML for display on our dialog, putting
	 * the prefix before each line and a line break after it.
	 *
	 * @param msg the message to display
	 * @param prefix a prefix, usually white space, that precedes each line of the text
	 *
	 * @return multiline HTML formatted string, or "" if the message is null
	 */
	private static String getMultilineHtml(
		final String msg,
		final String prefix) {

		if (msg == null) {
			return "";
		}

		final StringBuffer buf = new StringBuffer();
		// StringTokenizer drops empty tokens, so blank lines vanish. For example, "a\n\nb" gives
		// INDENT + "a<br>" + INDENT + "b<br>", and an empty message gives "".
		final StringTokenizer parser = new StringTokenizer(msg, "\n");
		while (parser.hasMoreTokens()) {
			final String line = parser.nextToken();
			buf.append(prefix);
			buf.append(line);
			buf.append("<br>");
		}

		return buf.toString();
	}
}
