package com.dormelio.groupware.player.module;

import com.dormelio.contentcapture.ContentCaptureProvider;
import com.dormelio.groupware.player.PlayerProtocol;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.JinxChannelException;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;
import com.google.inject.Inject;

import java.awt.FlowLayout;
import java.io.DataInputStream;
import java.io.IOException;

import javax.swing.JPanel;

/**
 * The player's display: the time left to play and the waiting status, with the listeners that
 * the playback tells over the player channel.
 */
public class PlayerPanel extends JPanel implements ChannelDataListener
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
	 * Acquires the player channel of the program's client.
	 *
	 * @param client the program's client
	 */
	@Inject
	public void initClient(Client client) throws JinxChannelException
	{
		client.acquireChannel(PlayerProtocol.CHANNEL, PlayerProtocol.PRIORITY, null, this);
	}

	/**
	 * Passes what the playback tells to the listeners.
	 */
	@Override
	public void onChannelData(ChannelDataEvent e)
	{
		try
		{
			DataInputStream in = e.read();
			switch (e.getCommand())
			{
				case PlayerProtocol.SEEK_TIME:
					seekTimeListener.seekTimeChanged(in.readLong());
					break;
				case PlayerProtocol.WAITING:
					waitingStatusListener.waitingChanged(in.readBoolean());
					break;
				case PlayerProtocol.RESUMING:
					waitingStatusListener.resumingChanged(in.readBoolean());
					break;
				default:
					break;
			}
		}
		catch (IOException ex)
		{
			LogSupport.exception(this, "onChannelData", ex, true);
		}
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
