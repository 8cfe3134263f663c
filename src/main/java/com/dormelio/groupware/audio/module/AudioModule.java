package com.dormelio.groupware.audio.module;

import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.JinxChannelException;
import com.dormelio.jinx.JinxWire;
import com.dormelio.util.log.LogSupport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The session's audio: while Talk is on, the microphone is read in 10 ms frames that go to the
 * other participants on the session's audio channel; frames that arrive on it are played on the
 * speaker. The server relays the channel, and its telephony bridge and its follower of the
 * speaker listen to it.
 */
public class AudioModule implements ChannelDataListener
{
	/** The session's audio channel */
	public static final String CHANNEL = "audio";
	/** A frame of mono 16-bit samples */
	public static final byte FRAME = 1;

	private final AudioEngine engine;
	private final int frameLength;
	private final Channel channel;
	private Timer talker;

	/**
	 * Acquires the audio channel; what arrives on it is played from now on.
	 *
	 * @param client the conference client
	 * @param engine the engine, its microphone and speaker open
	 * @param rate the rate of the microphone and speaker
	 */
	public AudioModule(Client client, AudioEngine engine, int rate)
	{
		this.engine = engine;
		frameLength = rate / 100;
		try
		{
			channel = client.acquireChannel(CHANNEL, (byte) 2, null, this);
		}
		catch (JinxChannelException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Starts or stops sending the microphone's frames; talking starts with what the microphone
	 * hears from now on.
	 *
	 * @param on true to talk
	 */
	public synchronized void setTalking(boolean on)
	{
		if (on == (talker != null))
		{
			return;
		}
		if (!on)
		{
			talker.cancel();
			talker = null;
			return;
		}
		engine.getSupport().flushMike();
		talker = new Timer("Talk", true);
		talker.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				sendFrame();
			}
		}, 0, 10);
	}

	private void sendFrame()
	{
		short[] samples = new short[frameLength];
		engine.readMike(samples);
		channel.onChannelData(frame(this, JinxWire.TO_OTHERS, samples), (byte) 1);
	}

	/**
	 * Makes a frame of samples to send on the audio channel.
	 *
	 * @param source the sender
	 * @param to the address it goes to
	 * @param samples the samples
	 * @return the frame
	 */
	public static ChannelDataEvent frame(Object source, short to, short[] samples)
	{
		ChannelDataEvent e = ChannelDataEvent.getInstance(source, to, FRAME);
		try
		{
			DataOutputStream out = e.write();
			for (short s : samples)
			{
				out.writeShort(s);
			}
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
		return e;
	}

	/**
	 * Reads the samples of a frame that arrived on the audio channel.
	 *
	 * @param e the frame
	 * @return its samples
	 */
	public static short[] samples(ChannelDataEvent e) throws IOException
	{
		DataInputStream in = e.read();
		short[] samples = new short[in.available() / 2];
		for (int i = 0; i < samples.length; i++)
		{
			samples[i] = in.readShort();
		}
		return samples;
	}

	/**
	 * Plays a frame that arrived.
	 */
	public void onChannelData(ChannelDataEvent e)
	{
		try
		{
			engine.writeSpkr(samples(e));
		}
		catch (IOException ex)
		{
			LogSupport.exception(this, "onChannelData", ex, true);
		}
	}
}
