/*
 * Stand-in for the conference server's breakout room service (part of the server, a host that is
 * not part of this project): it keeps the breakout rooms as the session's groups and answers the
 * breakout protocol's requests as a plain host would.
 */
package com.dormelio.stubs.server;

import com.dormelio.groupware.ChairProtocol;
import com.dormelio.groupware.breakout.BreakoutProtocol;
import com.dormelio.groupware.breakout.StringsProperties;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientGroupEvent;
import com.dormelio.jinx.ClientGroupListener;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.JinxChannelException;
import com.dormelio.net.EndpointCaller;
import com.dormelio.util.log.LogSupport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The server's breakout rooms: requests on the "breakout" channel create, rename and delete
 * groups and move clients between them; a bad request gets an error message back. Each request
 * is logged with its trace text.
 */
public class BreakoutHost implements ChannelDataListener, ClientGroupListener
{
	private final BreakoutProtocol protocol = new BreakoutProtocol();
	private final Client client = new Client();
	private final Channel channel;
	/** The groups by id; 0 is the main room */
	private final Map<Short, String> rooms = new TreeMap<Short, String>();
	/** The clients to move into rooms still being created, by room name */
	private final Map<String, short[]> pending = new HashMap<String, short[]>();

	/**
	 * Joins the server on a connection of its own.
	 *
	 * @param port the server's port on the loopback address
	 */
	public BreakoutHost(int port)
	{
		client.addClientGroupListener(this);
		try
		{
			channel = client.acquireChannel(BreakoutProtocol.CHANNEL, BreakoutProtocol.PRIORITY, null, this);
			channel.setProtocol(protocol);
			client.connect(EndpointCaller.direct(InetAddress.getLoopbackAddress(), port), "BreakoutHost", true);
		}
		catch (IOException | JinxChannelException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Leaves the server.
	 */
	public void close()
	{
		client.disconnect();
	}

	/**
	 * Answers a request.
	 */
	public synchronized void onChannelData(ChannelDataEvent e)
	{
		short from = e.getSourceAddress();
		byte cmd = e.getCommand();
		LogSupport.message(this, "onChannelData", from + ": " + protocol.messageToString(cmd, e.read()));
		try
		{
			DataInputStream in = e.read();
			short id;
			String name;
			switch (cmd)
			{
				case BreakoutProtocol.CREATE_ROOM:
					name = in.readUTF();
					in.readBoolean();
					if (rooms.containsValue(name))
					{
						error(from, StringsProperties.BREAKOUT_GROUPEXISTS, name);
						break;
					}
					pending.put(name, readIDs(in));
					client.createGroup(name);
					break;
				case BreakoutProtocol.DELETE_ROOM:
					id = in.readShort();
					if (id == 0 || !rooms.containsKey(id))
					{
						error(from, StringsProperties.BREAKOUT_GROUPNOTFOUND, String.valueOf(id));
						break;
					}
					client.deleteGroup(id);
					break;
				case BreakoutProtocol.JOIN_ROOM:
					id = in.readShort();
					if (!rooms.containsKey(id))
					{
						error(from, StringsProperties.BREAKOUT_GROUPNOTFOUND, String.valueOf(id));
						break;
					}
					for (short a : readIDs(in))
					{
						client.moveClient(a, id);
					}
					break;
				case BreakoutProtocol.RENAME_ROOM:
					id = in.readShort();
					name = in.readUTF();
					if (id == 0 || !rooms.containsKey(id))
					{
						error(from, StringsProperties.BREAKOUT_GROUPNOTFOUND, String.valueOf(id));
					}
					else if (rooms.containsValue(name))
					{
						error(from, StringsProperties.BREAKOUT_GROUPEXISTS, name);
					}
					else
					{
						client.renameGroup(id, name);
					}
					break;
				case BreakoutProtocol.REJOIN:
					for (ClientInfo ci : visible())
					{
						if (ci.getGroupID() != 0)
						{
							client.moveClient(ci.getAddress(), (short) 0);
						}
					}
					break;
				case BreakoutProtocol.REDISTRIBUTE:
					redistribute(from, in.readBoolean());
					break;
				default:
					error(from, StringsProperties.BREAKOUT_FAILED, protocol.commandToString(cmd));
					break;
			}
		}
		catch (IOException ex)
		{
			error(from, StringsProperties.BREAKOUT_FAILED, protocol.commandToString(cmd));
		}
	}

	/**
	 * Spreads the visible clients (the chair too, if asked) evenly over the breakout rooms.
	 */
	private void redistribute(short from, boolean includeModerators)
	{
		List<Short> breakout = new ArrayList<Short>(rooms.keySet());
		breakout.remove((Short) (short) 0);
		if (breakout.isEmpty())
		{
			error(from, StringsProperties.BREAKOUT_FAILED, protocol.commandToString(BreakoutProtocol.REDISTRIBUTE));
			return;
		}
		int next = 0;
		for (ClientInfo ci : visible())
		{
			if (includeModerators || !ChairProtocol.getChair(client.getClientList()).contains(ci.getAddress()))
			{
				client.moveClient(ci.getAddress(), breakout.get(next++ % breakout.size()));
			}
		}
	}

	private List<ClientInfo> visible()
	{
		List<ClientInfo> all = new ArrayList<ClientInfo>();
		for (Iterator<ClientInfo> i = client.getClientList().visibleIterator(); i.hasNext();)
		{
			all.add(i.next());
		}
		return all;
	}

	private static short[] readIDs(DataInputStream in) throws IOException
	{
		short[] ids = new short[in.readShort()];
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = in.readShort();
		}
		return ids;
	}

	/**
	 * Sends an error message to a client: its key and the argument.
	 */
	private void error(short to, StringsProperties key, String arg)
	{
		ChannelDataEvent e = ChannelDataEvent.getInstance(this, to, BreakoutProtocol.ERROR);
		try (DataOutputStream out = e.write())
		{
			out.writeUTF(key.propName());
			out.writeUTF(arg);
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
		channel.onChannelData(e, (byte) 0);
	}

	/**
	 * Moves the clients asked for into a room just created.
	 */
	public synchronized void clientGroupCreated(ClientGroupEvent e)
	{
		rooms.put(e.getGroup().getID(), e.getGroup().getName());
		short[] members = pending.remove(e.getGroup().getName());
		for (int i = 0; members != null && i < members.length; i++)
		{
			client.moveClient(members[i], e.getGroup().getID());
		}
	}

	/** {@inheritDoc} */
	public synchronized void clientGroupRenamed(ClientGroupEvent e)
	{
		rooms.put(e.getGroup().getID(), e.getGroup().getName());
	}

	/** {@inheritDoc} */
	public synchronized void clientGroupDeleted(ClientGroupEvent e)
	{
		rooms.remove(e.getGroup().getID());
	}

	/** {@inheritDoc} */
	public void clientGroupChanged(ClientGroupEvent e)
	{
	}
}
