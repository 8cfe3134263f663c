package com.dormelio.jinx;

import com.dormelio.net.Endpoint;
import com.dormelio.net.EndpointCaller;

import java.io.IOException;
import java.net.InetAddress;

/**
 * The program's member of a conference session: one {@link Connection} to the conference
 * server, its {@link ClientList}, and the channels the modules acquire.
 */
public class Client
{
	private final Connection connection = new Connection();

	/**
	 * Creates a client that is not connected yet.
	 */
	public Client()
	{
	}

	/**
	 * Connects straight to a conference server and waits for the session's state.
	 *
	 * @param host the server host
	 * @param port the server port
	 * @param name the name to show for this client
	 */
	public void connect(String host, int port, String name) throws IOException
	{
		connect(EndpointCaller.direct(InetAddress.getByName(host), port), name, false);
	}

	/**
	 * Connects to a conference server through a tunnel and waits for the session's state.
	 *
	 * @param host the server host
	 * @param port the server port
	 * @param proxy the proxy host
	 * @param proxyPort the proxy port
	 * @param method the tunnel method, e.g. "Http" or "Socks"
	 * @param options the tunnel options
	 * @param name the name to show for this client
	 */
	public void connect(String host, int port, String proxy, int proxyPort, String method, String options, String name)
			throws IOException
	{
		connect(EndpointCaller.tunnel(host, port, proxy, proxyPort, method, options), name, false);
	}

	/**
	 * Joins the session over an endpoint that is already open and waits for the session's state.
	 *
	 * @param ep the endpoint to the server
	 * @param name the name of this client
	 * @param hosted true for a responder that the server hosts: it is not shown to users,
	 *        speaks for the server (address 0) and gets what is sent to the server
	 */
	public void connect(Endpoint ep, String name, boolean hosted) throws IOException
	{
		connection.open(ep, name, hosted);
	}

	/**
	 * Leaves the session; the channels go down and stay acquired.
	 */
	public void disconnect()
	{
		connection.close();
	}

	/**
	 * Returns the connection to the server.
	 */
	public Connection getConnection()
	{
		return connection;
	}

	/**
	 * Returns the session's client list.
	 */
	public ClientList getClientList()
	{
		return connection.getClientList();
	}

	/**
	 * Returns the milliseconds since the client connected, 0 while not connected.
	 */
	public long getConnectedMillis()
	{
		return connection.getConnectedMillis();
	}

	/**
	 * Returns the id of this client's group (0, the main room, while not connected).
	 */
	public short getGroupID()
	{
		return getClientList().getMyGroupID();
	}

	/**
	 * Adds a listener of group changes.
	 */
	public void addClientGroupListener(ClientGroupListener l)
	{
		getClientList().addClientGroupListener(l);
	}

	/**
	 * Removes a listener of group changes.
	 */
	public void removeClientGroupListener(ClientGroupListener l)
	{
		getClientList().removeClientGroupListener(l);
	}

	/**
	 * Acquires a channel; see {@link Connection#acquireChannel}.
	 */
	public Channel acquireChannel(String name, byte priority, ChannelListener cl, ChannelDataListener dl)
			throws JinxChannelException
	{
		return connection.acquireChannel(name, priority, cl, dl);
	}

	/**
	 * Asks the server to create a group (room).
	 */
	public void createGroup(String name)
	{
		JinxWire.Frame f = new JinxWire.Frame(JinxWire.GROUP_CREATE);
		try
		{
			f.writeUTF(name);
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
		connection.send(f);
	}

	/**
	 * Asks the server to rename a group.
	 */
	public void renameGroup(short group, String name)
	{
		JinxWire.Frame f = new JinxWire.Frame(JinxWire.GROUP_RENAME);
		Connection.write(f, group);
		try
		{
			f.writeUTF(name);
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
		connection.send(f);
	}

	/**
	 * Asks the server to delete a group; its members go back to the main room.
	 */
	public void deleteGroup(short group)
	{
		JinxWire.Frame f = new JinxWire.Frame(JinxWire.GROUP_DELETE);
		Connection.write(f, group);
		connection.send(f);
	}

	/**
	 * Asks the server to move a client to a group.
	 */
	public void moveClient(short address, short group)
	{
		JinxWire.Frame f = new JinxWire.Frame(JinxWire.CLIENT_GROUP);
		Connection.write(f, address, group);
		connection.send(f);
	}
}
