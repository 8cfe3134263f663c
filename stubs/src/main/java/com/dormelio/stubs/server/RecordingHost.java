/*
 * Stand-in for the conference server's recorder and player (part of the server, a host that is
 * not part of this project): it writes what the server sends to all its clients to a file, and
 * plays such a file back to each client that joins a playback, at the pace it was recorded.
 */
package com.dormelio.stubs.server;

import com.dormelio.groupware.player.PlayerProtocol;
import com.dormelio.jinx.JinxWire;
import com.dormelio.util.log.LogSupport;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records a session, or plays a recording back. A recording holds what the server sent to all:
 * the changes of clients, groups and properties, and the channel data sent to all or by the
 * server. Each entry is the milliseconds since the recording began, the channel's name ("" for
 * no channel) and the frame; -1 ends the recording. A playback tells its client, on the player
 * channel, the seconds left as they change; when it has played all that a recording still going
 * on holds, it waits for data until more is recorded, then resumes.
 */
public class RecordingHost
{
	/** The first address that a playback server gives its own clients, apart from recorded ones */
	public static final short FIRST_ADDRESS = 10000;
	/** Milliseconds between looks at a recording while waiting for data */
	private static final int POLL = 250;
	/** Milliseconds the playback takes to resume */
	private static final int RESUME = 1000;

	private final File file;
	private final boolean player;
	private final long start = System.currentTimeMillis();
	private DataOutputStream out;

	/** One entry of a recording */
	private record Entry(long time, String channel, byte[] frame)
	{
	}

	/**
	 * Starts recording to a file, which is ended when the server ends, or prepares to play one.
	 *
	 * @param file the recording
	 * @param play true to play it, false to record it
	 */
	public RecordingHost(File file, boolean play) throws IOException
	{
		this.file = file;
		player = play;
		if (!play)
		{
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			Runtime.getRuntime().addShutdownHook(new Thread(this::close));
		}
	}

	/**
	 * Tells whether this plays a recording.
	 */
	public boolean isPlayer()
	{
		return player;
	}

	/**
	 * Records a frame that the server sends to all, of channel data only what goes to all or
	 * comes from the server.
	 *
	 * @param f the frame
	 * @param channels the server's channel ids by name
	 */
	synchronized void record(JinxWire.Frame f, Map<String, Short> channels)
	{
		if (out == null)
		{
			return;
		}
		byte[] b = f.bytes();
		String channel = "";
		if (b[0] == JinxWire.DATA)
		{
			ByteBuffer data = ByteBuffer.wrap(b, 1, 6);
			short id = data.getShort();
			short from = data.getShort();
			short to = data.getShort();
			if (to > 0 || to == 0 && from != 0)
			{
				return;
			}
			for (Map.Entry<String, Short> c : channels.entrySet())
			{
				channel = c.getValue() == id ? c.getKey() : channel;
			}
		}
		try
		{
			out.writeLong(System.currentTimeMillis() - start);
			out.writeUTF(channel);
			out.writeInt(b.length);
			out.write(b);
			out.flush();
		}
		catch (IOException ex)
		{
			LogSupport.exception(this, "record", ex, false);
		}
	}

	/**
	 * Ends the recording.
	 */
	public synchronized void close()
	{
		try
		{
			if (out != null)
			{
				out.writeLong(-1);
				out.close();
			}
		}
		catch (IOException ex)
		{
			LogSupport.exception(this, "close", ex, false);
		}
		out = null;
	}

	/**
	 * Starts playing the recording to a client of a playback once it has opened the player channel.
	 */
	void opened(ConferenceServer server, short address, String channel)
	{
		if (player && channel.equals(PlayerProtocol.CHANNEL))
		{
			Thread t = new Thread(() -> play(server, address), "playback to " + address);
			t.setDaemon(true);
			t.start();
		}
	}

	/**
	 * Plays the recording to a client until its end, or until the client has left.
	 */
	private void play(ConferenceServer server, short address)
	{
		List<Entry> entries = new ArrayList<Entry>();
		try (RandomAccessFile in = new RandomAccessFile(file, "r"))
		{
			boolean ended = read(in, entries);
			long begin = System.currentTimeMillis();
			long told = -1;
			int next = 0;
			while (true)
			{
				long at = System.currentTimeMillis() - begin;
				for (; next < entries.size() && entries.get(next).time() <= at; next++)
				{
					if (!server.sendTo(address, entries.get(next).channel(), entries.get(next).frame()))
					{
						return;
					}
				}
				ended |= read(in, entries);
				long left = entries.isEmpty() ? 0 : Math.max(0, entries.get(entries.size() - 1).time() - at);
				if (told != (left + 999) / 1000)
				{
					told = (left + 999) / 1000;
					tell(server, address, PlayerProtocol.SEEK_TIME, told);
				}
				if (next < entries.size())
				{
					Thread.sleep(Math.min(entries.get(next).time() - at, left > 0 ? (left - 1) % 1000 + 1 : 1000));
					continue;
				}
				if (ended)
				{
					return;
				}
				tell(server, address, PlayerProtocol.WAITING, true);
				while (next == entries.size() && !ended)
				{
					Thread.sleep(POLL);
					ended = read(in, entries);
				}
				if (next < entries.size())
				{
					tell(server, address, PlayerProtocol.RESUMING, true);
					Thread.sleep(RESUME);
					begin = System.currentTimeMillis() - entries.get(next).time();
				}
				tell(server, address, PlayerProtocol.WAITING, false);
				tell(server, address, PlayerProtocol.RESUMING, false);
			}
		}
		catch (IOException | InterruptedException ex)
		{
			LogSupport.exception(this, "play", ex, false);
		}
	}

	/**
	 * Reads the entries recorded since the last read; true if the end of the recording was read.
	 */
	private static boolean read(RandomAccessFile in, List<Entry> entries) throws IOException
	{
		while (true)
		{
			long at = in.getFilePointer();
			try
			{
				long time = in.readLong();
				if (time < 0)
				{
					return true;
				}
				String channel = in.readUTF();
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				entries.add(new Entry(time, channel, frame));
			}
			catch (EOFException ex)
			{
				in.seek(at);
				return false;
			}
		}
	}

	/**
	 * Sends a client a message of the player channel: a long or a boolean.
	 */
	private static void tell(ConferenceServer server, short address, byte command, Object value) throws IOException
	{
		JinxWire.Frame f = new JinxWire.Frame(JinxWire.DATA);
		f.writeShort(0);
		f.writeShort(0);
		f.writeShort(address);
		f.writeByte(command);
		f.writeInt(value instanceof Long ? 8 : 1);
		if (value instanceof Long)
		{
			f.writeLong((Long) value);
		}
		else
		{
			f.writeBoolean((Boolean) value);
		}
		server.sendTo(address, PlayerProtocol.CHANNEL, f.bytes());
	}
}
