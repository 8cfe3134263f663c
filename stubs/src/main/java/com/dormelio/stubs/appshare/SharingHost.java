/*
 * Stand-in for the application sharing host: the program of the participant whose screen is
 * shared, which captures that screen (not part of this project). It joins the session as a
 * hosted member, so it speaks as address 0, starts sharing on the AppSharing channel and sends a
 * plain picture with a moving bar as tiles encoded with the project's AppShareTileAssembler,
 * within the receivers' flow-control window, answering their flush requests.
 */
package com.dormelio.stubs.appshare;

import com.dormelio.groupware.appshare.AppShareMessage;
import com.dormelio.groupware.appshare.AppShareMessageHandler;
import com.dormelio.groupware.appshare.AppShareProtocol;
import com.dormelio.groupware.appshare.AppShareTileAssembler;
import com.dormelio.groupware.appshare.AppShareTileDefn;
import com.dormelio.groupware.appshare.ProtocolWindow;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.Client;
import com.dormelio.net.EndpointCaller;
import com.dormelio.util.I18nMessage;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sharing host stand-in. Start it with {@code main(server host, port)} after the server.
 */
public class SharingHost implements AppShareMessageHandler
{
	private static final int WIDTH = 320;
	private static final int HEIGHT = 240;
	private static final int CACHE = 500;
	private static final int PACKET = 2048;

	private final Client client = new Client();
	private final Channel channel;
	private final ProtocolWindow window = new ProtocolWindow();
	private final AppShareTileAssembler assembler = new AppShareTileAssembler(0, CACHE);
	private final Map<String, AppShareTileDefn> seen = new HashMap<String, AppShareTileDefn>();
	private short[] shown = null;
	private volatile boolean flushRequested = false;

	/**
	 * Joins the session and acquires the sharing channel.
	 *
	 * @param host the server host
	 * @param port the server port
	 */
	public SharingHost(String host, int port) throws Exception
	{
		client.connect(EndpointCaller.direct(InetAddress.getByName(host), port), "SharingHost", true);
		channel = client.acquireChannel(AppShareProtocol.CHANNEL, AppShareProtocol.PRIORITY, null,
				e -> AppShareMessage.construct(e, this).dispatch());
		while (!channel.isUp())
		{
			Thread.sleep(10);
		}
	}

	/**
	 * Shares a picture whose bar moves each second.
	 */
	public static void main(String[] args) throws Exception
	{
		SharingHost h = new SharingHost(args.length > 0 ? args[0] : "localhost", args.length > 1 ? Integer.parseInt(args[1]) : 7070);
		int window = AppShareProtocol.getWindowSize(1000000);
		h.window.reset(window);
		new AppShareMessage.Start(window, CACHE, (short) 0x7FFF, new I18nMessage("SharingHost.detail", "Desktop")).send((short) 0, h);
		for (int t = 0; ; t++)
		{
			if (h.flushRequested)
			{
				h.flushRequested = false;
				h.assembler.flush();
				h.seen.clear();
				h.shown = null;
				new AppShareMessage.FlushAck().send((short) 0, h);
			}
			h.show(picture(t));
			Thread.sleep(1000);
		}
	}

	/** A grey desktop with two windows and a bar that moves with t (5:5:5 colours). */
	private static short[] picture(int t)
	{
		short[] px = new short[WIDTH * HEIGHT];
		for (int y = 0; y < HEIGHT; y++)
		{
			for (int x = 0; x < WIDTH; x++)
			{
				short c = 0x4210;
				if (x >= 32 && x < 192 && y >= 32 && y < 160)
				{
					c = (short) (y < 48 ? 0x001F : (x / 4 + y / 4) % 2 == 0 ? 0x7FFF : 0x0000);
				}
				else if (x >= 160 && x < 288 && y >= 96 && y < 208)
				{
					c = (short) ((x - 160) / 4 << 10 | (y - 96) / 4 << 5);
				}
				if (y >= 220 && y < 228 && Math.abs(x - (t * 24) % WIDTH) < 12)
				{
					c = 0x03E0;
				}
				px[y * WIDTH + x] = c;
			}
		}
		return px;
	}

	/**
	 * Sends the tiles that differ from those shown, in packets, waiting while the window is
	 * closed.
	 */
	private void show(short[] px) throws InterruptedException
	{
		byte[] buf = new byte[PACKET];
		int len = 0;
		for (int row = 0; row < HEIGHT / 16; row++)
		{
			for (int col = 0; col < WIDTH / 16; col++)
			{
				if (shown != null && sameTile(px, shown, row, col))
				{
					continue;
				}
				AppShareTileDefn defn = defn(px, row, col);
				int n = assembler.encode(defn, row, col, buf, len, PACKET - 1);
				if (n == 0)
				{
					send(Arrays.copyOf(buf, len));
					len = 0;
					n = assembler.encode(defn, row, col, buf, 0, PACKET - 1);
				}
				len += n;
			}
		}
		if (len > 0)
		{
			send(Arrays.copyOf(buf, len));
		}
		shown = px;
	}

	private synchronized void send(byte[] tiles) throws InterruptedException
	{
		while (!window.isOpen())
		{
			wait(1000);
		}
		AppShareMessage msg = new AppShareMessage.ScreenData(tiles);
		window.transmit(msg);
		msg.send((short) 0, this);
	}

	private static boolean sameTile(short[] a, short[] b, int row, int col)
	{
		for (int y = row * 16; y < row * 16 + 16; y++)
		{
			if (!Arrays.equals(a, y * WIDTH + col * 16, y * WIDTH + col * 16 + 16, b, y * WIDTH + col * 16, y * WIDTH + col * 16 + 16))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Makes a tile's definition: one colour, a colour map of 2, 4, 16 or 256 colours, raw pixels,
	 * or a duplicate of a definition made before.
	 */
	private AppShareTileDefn defn(short[] px, int row, int col)
	{
		short[] tile = new short[256];
		Map<Short, Integer> index = new LinkedHashMap<Short, Integer>();
		for (int p = 0; p < 256; p++)
		{
			tile[p] = px[(row * 16 + p / 16) * WIDTH + col * 16 + p % 16];
			index.putIfAbsent(tile[p], index.size());
		}
		int n = index.size();
		if (n == 1)
		{
			return AppShareTileDefn.getUnicolorTileDefn(tile[0]);
		}
		String key = Arrays.toString(tile);
		AppShareTileDefn original = seen.get(key);
		if (original != null)
		{
			return new AppShareTileDefn((byte) AppShareTileDefn.ENCODE_RAW_OR_DUP_TILE, null, null, original);
		}
		AppShareTileDefn defn;
		if (n > 256)
		{
			byte[] raw = new byte[512];
			for (int p = 0; p < 256; p++)
			{
				raw[2 * p] = (byte) (tile[p] >> 8);
				raw[2 * p + 1] = (byte) tile[p];
			}
			defn = new AppShareTileDefn((byte) AppShareTileDefn.ENCODE_RAW_OR_DUP_TILE, null, raw);
		}
		else
		{
			int bits = n <= 2 ? 1 : n <= 4 ? 2 : n <= 16 ? 4 : 8;
			int type = n <= 2 ? AppShareTileDefn.ENCODE_2COLOR_1MAP_TILE : n <= 4 ? AppShareTileDefn.ENCODE_4COLOR_1MAP_TILE
					: n <= 16 ? AppShareTileDefn.ENCODE_16COLOR_1MAP_TILE : AppShareTileDefn.ENCODE_256COLOR_1MAP_TILE;
			byte[] map = new byte[256 * bits / 8];
			for (int p = 0; p < 256; p++)
			{
				map[p * bits / 8] |= index.get(tile[p]) << (p * bits % 8);
			}
			short[] colors = new short[n];
			for (Map.Entry<Short, Integer> c : index.entrySet())
			{
				colors[c.getValue()] = c.getKey();
			}
			defn = new AppShareTileDefn((byte) type, colors, map);
		}
		seen.put(key, defn);
		return defn;
	}

	/** Sends a message on the sharing channel. */
	public void sendMessage(ChannelDataEvent msg, byte urgency)
	{
		channel.onChannelData(msg, urgency);
	}

	/** Opens the window by the bytes a receiver acknowledges. */
	public synchronized void handleScreenDataAck(AppShareMessage.ScreenDataAck msg)
	{
		window.acknowledge(msg);
		notifyAll();
	}

	/** Has the tile history started again before the next picture. */
	public void handleFlush(AppShareMessage.Flush msg)
	{
		flushRequested = true;
	}
}
