package com.dormelio.groupware.appshare;

import com.dormelio.jinx.Channel;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.VCRFile;
import com.dormelio.net.EndpointCaller;
import com.dormelio.stubs.server.ConferenceServer;
import com.dormelio.util.I18nMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The app-share responder hosted by the conference server stand-in receives a shared screen
 * from a sharing host at address 0 (played by this test).
 */
@Timeout(30)
class AppShareResponderTest
{
	private ConferenceServer server;
	private Client host;
	/** What the responder sends the host, as trace text. */
	private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
	private final BlockingQueue<VCRFile.IndexEntry> index = new LinkedBlockingQueue<VCRFile.IndexEntry>();

	@AfterEach
	void stop()
	{
		if (host != null)
		{
			host.disconnect();
		}
		server.close();
	}

	private String next() throws InterruptedException
	{
		String s = heard.poll(5, TimeUnit.SECONDS);
		return s == null ? "nothing" : s;
	}

	private static void awaitUp(Channel ch) throws InterruptedException
	{
		while (!ch.isUp())
		{
			Thread.sleep(10);
		}
	}

	@Test
	void screenTilesAreAckedAndABadTileIsFlushed() throws Exception
	{
		server = new ConferenceServer(0);
		server.start();
		AppShareResponder responder = (AppShareResponder) server.host(new AppShareProtocol());
		responder.addNotableEventListener(e -> index.add((VCRFile.IndexEntry) e.getNewValue()));
		host = new Client();
		host.connect(EndpointCaller.direct(InetAddress.getLoopbackAddress(), server.getPort()), "Host", true);
		Channel ch = host.acquireChannel(AppShareProtocol.CHANNEL, AppShareProtocol.PRIORITY, null,
				e -> heard.add(AppShareMessage.construct(e, null).toString()));
		awaitUp(ch);
		awaitUp(responder.getChannel(AppShareProtocol.CHANNEL));
		AppShareMessageHandler out = (e, urgency) -> ch.onChannelData(e, urgency);
		short me = 0;

		new AppShareMessage.Start(4096, 100, (short) 0, new I18nMessage("detail", "Desktop")).send(me, out);
		assertEquals("Start Acknowlege cache=100 window=4096", next());
		VCRFile.IndexEntry started = index.poll(5, TimeUnit.SECONDS);
		assertEquals("Application sharing started", started.getType().toString());
		assertEquals("Desktop", started.getDetail().toString());

		// Raw tiles along row 0: 515 bytes for the first (with its place), then 513 each. The
		// receiver acknowledges once more than half of its 4096-byte window is outstanding.
		AppShareTileAssembler enc = new AppShareTileAssembler(0, 100);
		AppShareTileDefn raw = new AppShareTileDefn((byte) AppShareTileDefn.ENCODE_RAW_OR_DUP_TILE, null, new byte[512]);
		for (int col = 0; col < 4; col++)
		{
			byte[] buf = new byte[enc.getEncodingSize(raw, 0, col)];
			enc.encode(raw, 0, col, buf, 0, buf.length - 1);
			new AppShareMessage.ScreenData(buf).send(me, out);
		}
		assertEquals("Data Acknowlege 2054", next());

		// A reference to a duplicate that was never sent: the receiver asks for a flush and drops
		// data until the flush is acknowledged. After it, the old history is gone.
		byte[] dup = { (byte) 0x3F, 0, 0 };
		new AppShareMessage.ScreenData(new byte[] { 0x1F, 9, 9 }).send(me, out);
		assertEquals("Flush", next());
		new AppShareMessage.ScreenData(dup).send(me, out);
		new AppShareMessage.FlushAck().send(me, out);
		new AppShareMessage.ScreenData(dup).send(me, out);
		assertEquals("Flush", next());

		// A new window size: the outstanding bytes are acknowledged, then the change.
		new AppShareMessage.WindowChange(AppShareMessage.ints(8192)).send(me, out);
		assertEquals("Data Acknowlege 9", next());
		assertEquals("Change Acknowlege Window Change=8192", next());

		// A new history cache size is acknowledged, not asked back of the host.
		new AppShareMessage.CacheChange(50).send(me, out);
		assertEquals("Change Acknowlege Cache Change=50", next());

		new AppShareMessage.Stop().send(me, out);
		VCRFile.IndexEntry stopped = index.poll(5, TimeUnit.SECONDS);
		assertNotNull(stopped);
		assertEquals("Application sharing stopped", stopped.getType().toString());
		assertEquals("Desktop", stopped.getDetail().toString());
		assertNull(heard.poll(200, TimeUnit.MILLISECONDS));
	}
}
