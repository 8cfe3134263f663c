package com.dormelio.groupware.player.module;

import com.dormelio.util.I18n;

import javax.swing.JLabel;

/**
 * Shows, while it is visible, that the playback waits for data or is resuming.
 */
public class WaitingStatus extends JLabel
{
	private final I18n i18n = I18n.create(WaitingStatus.class);

	/**
	 * Creates the status, hidden and waiting.
	 */
	public WaitingStatus()
	{
		setResuming(false);
		setVisible(false);
	}

	/**
	 * Shows whether the playback is resuming or waiting.
	 */
	public void setResuming(boolean resuming)
	{
		setText(i18n.getString(resuming ? StringsProperties.WAITINGSTATUS_RESUMING : StringsProperties.WAITINGSTATUS_WAITING));
	}
}
