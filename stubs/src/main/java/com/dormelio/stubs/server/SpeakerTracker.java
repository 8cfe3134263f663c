/*
 * Stand-in for the conference server's knowledge of who is talking (part of a host that is not in
 * this project). It listens to the session's audio channel and offers the speaker through the
 * Imps registry as the FollowTheSpeakerAPI that the video responder follows: the speaker is the
 * participant whose audio frames arrive, and nobody once none have come for half a second.
 */
package com.dormelio.stubs.server;

import com.dormelio.framework.imps.Imps;
import com.dormelio.groupware.audio.module.AudioModule;
import com.dormelio.groupware.imps.FollowTheSpeakerAPI;
import com.dormelio.groupware.imps.FollowTheSpeakerListener;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.DefaultProtocolResponder;
import com.dormelio.jinx.JinxProtocolAdapter;
import com.dormelio.jinx.ProtocolResponder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The follower of the speaker; host it with {@link ConferenceServer#host}.
 */
public class SpeakerTracker extends JinxProtocolAdapter implements FollowTheSpeakerAPI
{
	/** The speaker when nobody is talking */
	private static final short NOBODY = -32767;
	/** The silence after which nobody is talking */
	private static final long QUIET = 500;

	private final List<FollowTheSpeakerListener> listeners = new CopyOnWriteArrayList<FollowTheSpeakerListener>();
	private final DefaultProtocolResponder responder = new DefaultProtocolResponder(this);
	private short speaker = NOBODY;
	private long heard;

	/**
	 * Defines the audio channel and registers the follower in the registry.
	 *
	 * @param imps the registry the video responder looks in
	 */
	public SpeakerTracker(Imps imps)
	{
		defineChannel(AudioModule.CHANNEL, (byte) 2);
		responder.setChannelDataListener(this::onData);
		new Timer("speaker quiet", true).schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				quiet();
			}
		}, QUIET, QUIET / 5);
		imps.register(FollowTheSpeakerAPI.class, this);
	}

	@Override
	public ProtocolResponder getResponder()
	{
		return responder;
	}

	/** A participant's frame makes it the speaker; the server's own (telephone) audio does not. */
	private synchronized void onData(ChannelDataEvent e)
	{
		short from = e.getSourceAddress();
		if (from <= 0)
		{
			return;
		}
		heard = System.currentTimeMillis();
		if (from != speaker)
		{
			speaker = from;
			fire();
		}
	}

	private synchronized void quiet()
	{
		if (speaker != NOBODY && System.currentTimeMillis() - heard > QUIET)
		{
			speaker = NOBODY;
			fire();
		}
	}

	private void fire()
	{
		for (FollowTheSpeakerListener l : listeners)
		{
			l.speakerChanged(speaker);
		}
	}

	/** {@inheritDoc} */
	public void addFollowTheSpeakerListener(FollowTheSpeakerListener l)
	{
		listeners.add(l);
	}

	/** {@inheritDoc} */
	public void removeFollowTheSpeakerListener(FollowTheSpeakerListener l)
	{
		listeners.remove(l);
	}
}
