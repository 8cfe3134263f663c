package com.dormelio.groupware.player.module;

import com.dormelio.contentcapture.ContentCaptureProvider;
import com.dormelio.util.I18n;
import com.google.inject.Inject;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * The player's display: the time left to play and the waiting status, with the listeners that
 * the playback tells.
 */
public class PlayerPanel extends JPanel
{
	private final I18n i18n = I18n.create(PlayerPanel.class);
	private final SeekTimeLabel seekTime = new SeekTimeLabel();
	private final WaitingStatus waitingStatus = new WaitingStatus();
	private final SeekTimeListener seekTimeListener = new SeekTimeListenerImpl(seekTime);
	private final WaitingStatusListener waitingStatusListener;

	/**
	 * Creates the display; call it on the Swing thread.
	 *
	 * @param capture the program's content capture
	 */
	@Inject
	public PlayerPanel(ContentCaptureProvider capture)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		waitingStatusListener = new WaitingStatusListenerImpl(waitingStatus, capture);
		add(seekTime);
		add(waitingStatus);
	}

	/**
	 * Returns the title of the panel.
	 */
	public String getTitle()
	{
		return i18n.getString(StringsProperties.PLAYERPANEL_TITLE);
	}

	/**
	 * Returns the listener of the time left to play.
	 */
	public SeekTimeListener getSeekTimeListener()
	{
		return seekTimeListener;
	}

	/**
	 * Returns the listener of the playback's waiting.
	 */
	public WaitingStatusListener getWaitingStatusListener()
	{
		return waitingStatusListener;
	}
}
