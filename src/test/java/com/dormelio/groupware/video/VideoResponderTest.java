package com.dormelio.groupware.video;

import com.dormelio.framework.imps.Imps;
import com.dormelio.groupware.imps.FollowTheSpeakerAPI;
import com.dormelio.groupware.imps.FollowTheSpeakerListener;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.Client;
import com.dormelio.net.ProxyEndpoint;
import com.dormelio.stubs.server.ConferenceServer;
import com.google.inject.Guice;
import com.google.inject.Injector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The video responder hosted by the conference server stand-in, with a chair (Ann) and a
 * filmer (Bob) on the video channel, and a speaker source in the Imps registry.
 */
@Timeout(30)
class VideoResponderTest
{
	private ConferenceServer server;
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	private final List<FollowTheSpeakerListener> speakers = new CopyOnWriteArrayList<FollowTheSpeakerListener>();
	/** What the responder sends, as Ann sees it. */
	private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();

	@AfterEach
	void stop()
	{
		for (Client c : clients)
		{
			c.disconnect();
		}
		server.close();
	}

	private Channel join(String name, boolean listen) throws Exception
	{
		Client c = new Client();
		clients.add(c);
		c.connect("localhost", server.getPort(), name);
		Channel ch = c.acquireChannel(VideoProtocol.CHANNEL, VideoProtocol.PRIORITY, null,
				listen ? e -> heard.add(new VideoProtocol().messageToString(e.getCommand(), e.read())) : null);
		awaitUp(ch);
		return ch;
	}

	private static void awaitUp(Channel ch) throws InterruptedException
	{
		while (!ch.isUp())
		{
			Thread.sleep(10);
		}
	}

	private static void send(Channel ch, int cmd, int... data)
	{
		byte[] b = new byte[data.length];
		for (int i = 0; i < b.length; i++)
		{
			b[i] = (byte) data[i];
		}
		ch.onChannelData(ChannelDataEvent.getInstance(ch, (short) 0, (byte) cmd, b), (byte) 1);
	}

	private String next() throws InterruptedException
	{
		String s = heard.poll(5, TimeUnit.SECONDS);
		return s == null ? "nothing" : s;
	}

	/** Asks for the state; the answer comes after whatever the responder sent before. */
	private void sync(Channel ch) throws InterruptedException
	{
		send(ch, VideoProtocol.QUERY_STATE);
		assertEquals("QUALITY_FC", next());
		assertEquals("FRAME_RATE = 30", next());
	}

	private void speak(int who)
	{
		for (FollowTheSpeakerListener l : speakers)
		{
			l.speakerChanged((short) who);
		}
	}

	@Test
	void floorSpeakerModeratorQualityAndAcks() throws Exception
	{
		server = new ConferenceServer(0);
		server.start();
		Channel ann = join("Ann", true);
		Injector injector = Guice.createInjector(new VideoGuiceBindings());
		injector.getInstance(Imps.class).register(FollowTheSpeakerAPI.class, new FollowTheSpeakerAPI()
		{
			public void addFollowTheSpeakerListener(FollowTheSpeakerListener l)
			{
				speakers.add(l);
			}

			public void removeFollowTheSpeakerListener(FollowTheSpeakerListener l)
			{
				speakers.remove(l);
			}
		});
		VideoResponder responder = (VideoResponder) server.host(injector.getInstance(VideoProtocol.class));
		awaitUp(responder.getChannel(VideoProtocol.CHANNEL));
		Channel bob = join("Bob", false);
		short a = ann.getConnection().getAddress();
		short b = bob.getConnection().getAddress();

		// The first filmer granted the floor is the main view; a later one is not announced.
		send(ann, VideoProtocol.FLOOR_GRANT, 0, b);
		assertEquals("MAIN_FILMER - " + b, next());
		send(ann, VideoProtocol.FLOOR_GRANT, 0, a);
		sync(ann);
		// The speaker becomes the main view; the filmer it replaces keeps a slot.
		speak(a);
		assertEquals("MAIN_FILMER - " + a, next());
		speak(-32767);
		send(ann, VideoProtocol.FLOOR_REVOKE, 0, a);
		assertEquals("MAIN_FILMER - " + b, next());

		// While following the moderator, speakers are ignored and the moderator's choice is
		// taken without an announcement.
		send(ann, VideoProtocol.FLOOR_GRANT, 0, a);
		send(ann, VideoProtocol.FOLLOW_MODERATOR_FOCUS, 1);
		send(ann, VideoProtocol.MAIN_FILMER, 0, a);
		sync(ann);
		speak(b);
		sync(ann);
		send(ann, VideoProtocol.FOLLOW_MODERATOR_FOCUS, 0);
		sync(ann);
		speak(b);
		assertEquals("MAIN_FILMER - " + b, next());

		// Video data that asks for it is acknowledged, in every mode.
		send(bob, VideoProtocol.VIDEO_DATA | VideoProtocol.NEED_ACK_FLAG | VideoProtocol.COMPLETE_FRAME_CODE, 1, 2, 3);
		assertEquals("VIDEO_DATA_ACK", next());
		send(bob, VideoProtocol.MODE_HQ_LARGE << VideoProtocol.VIDEO_FLAGS_CNT | VideoProtocol.NEED_ACK_FLAG, 1, 2, 3);
		assertEquals("VIDEO_DATA_ACK", next());
		send(bob, VideoProtocol.MODE_HQ_LARGE << VideoProtocol.VIDEO_FLAGS_CNT, 1, 2, 3);
		sync(ann);
	}

	/**
	 * The quality answer follows the transmit speed measured on the responder's link: one that
	 * takes a byte in a tenth of a millisecond or more is below broadband.
	 */
	@Test
	void qualityFollowsTheMeasuredSpeed() throws Exception
	{
		server = new ConferenceServer(0);
		server.start();
		Channel ann = join("Ann", true);
		Socket slow = new Socket(InetAddress.getLoopbackAddress(), server.getPort())
		{
			@Override
			public OutputStream getOutputStream() throws IOException
			{
				return new FilterOutputStream(super.getOutputStream())
				{
					@Override
					public void write(int b) throws IOException
					{
						LockSupport.parkNanos(100000);
						out.write(b);
					}
				};
			}
		};
		Client host = new Client();
		clients.add(host);
		host.connect(new ProxyEndpoint(slow), "video", true);
		VideoResponder responder = (VideoResponder) Guice.createInjector(new VideoGuiceBindings())
				.getInstance(VideoProtocol.class).getResponder();
		responder.join(host.getConnection(), VideoProtocol.CHANNEL);
		Channel load = host.acquireChannel("load", (byte) 1, null, null);
		awaitUp(load);
		send(load, 1, new int[1000]);
		while (host.getConnection().getMaxXmitSpeed() < 0)
		{
			Thread.sleep(10);
		}
		assertTrue(host.getConnection().getMaxXmitSpeed() < 256000);
		awaitUp(responder.getChannel(VideoProtocol.CHANNEL));
		send(ann, VideoProtocol.QUERY_STATE);
		assertEquals("QUALITY_CC", next());
	}
}
