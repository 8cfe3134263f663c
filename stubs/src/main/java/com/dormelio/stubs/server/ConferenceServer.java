/*
 * Stand-in for the conference server (a host that is not part of this project). A plain relay:
 * it keeps the session's clients, groups (rooms), properties and channels, relays channel data to
 * the addressed clients, makes the first client of the session its chair, and hosts protocol
 * responders on connections made with the project's own jinx Client.
 */
package com.dormelio.stubs.server;

import com.dormelio.framework.imps.Imps;
import com.dormelio.groupware.appshare.AppShareProtocol;
import com.dormelio.groupware.player.PlayerProtocol;
import com.dormelio.groupware.video.VideoGuiceBindings;
import com.dormelio.groupware.video.VideoProtocol;
import com.dormelio.groupware.whiteboard.WhiteboardProtocol;
import com.dormelio.groupware.whiteboard.responder.WhiteboardResponder;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.JinxProtocol;
import com.dormelio.jinx.JinxTuning;
import com.dormelio.jinx.JinxWire;
import com.dormelio.jinx.ProtocolResponder;
import com.dormelio.net.AsyncConnectionListener;
import com.dormelio.net.AsyncEndpoint;
import com.dormelio.net.AsyncIOAdapter;
import com.dormelio.net.AsyncIORequest;
import com.dormelio.net.AsyncServerEndpoint;
import com.dormelio.net.DOSWatchdog;
import com.dormelio.net.Endpoint;
import com.dormelio.net.EndpointCaller;
import com.dormelio.net.EndpointListener;
import com.dormelio.net.NetTuning;
import com.dormelio.util.log.LogSupport;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The conference server stand-in. Start it with {@code main(port)}; clients join through an
 * {@link EndpointListener} for "Direct,Http" (with jinx.UseAsyncIO on, an {@link AsyncServerEndpoint}
 * for the same) and speak the frames of {@link JinxWire}. A connection that sends no hello in
 * the net.DOSTimeoutMax time is closed.
 */
public class ConferenceServer implements Runnable
{
	/** The session property that holds the chair (a short[] of addresses) */
	static final String CHAIR = "chair";

	private final EndpointListener listener;
	private AsyncServerEndpoint asyncServer;
	private final int port;
	private Thread acceptor;
	private volatile boolean closed = false;

	private final Map<Short, Member> members = new LinkedHashMap<Short, Member>();
	private final Map<Short, String> groups = new LinkedHashMap<Short, String>();
	private final Map<Short, Map<String, Object>> groupProps = new HashMap<Short, Map<String, Object>>();
	private final Map<String, Object> sessionProps = new LinkedHashMap<String, Object>();
	private final Map<String, Short> channelIds = new HashMap<String, Short>();
	private final List<Client> hosted = new ArrayList<Client>();
	private BreakoutHost breakout;
	private RecordingHost recording;
	private short nextAddress = 1;

	/**
	 * Starts listening.
	 *
	 * @param port the port, 0 for any free port
	 */
	public ConferenceServer(int port) throws IOException
	{
		listener = JinxTuning.UseAsyncIO.getBooleanValue() ? null : new EndpointListener("Direct,Http", port);
		this.port = listener != null ? listener.getLocalPort() : port != 0 ? port : freePort();
		groups.put((short) 0, "Main Room");
		groupProps.put((short) 0, new HashMap<String, Object>());
		sessionProps.put("Label.session", "Session");
		sessionProps.put("Label.Participants", "Participants");
		sessionProps.put("Label.Moderators", "Moderators");
		sessionProps.put("Label.group", "Room");
	}

	/**
	 * Starts the server on the port given as the first argument (default 7070) and serves
	 * until killed; {@code --record file} records the session, {@code --play file} plays a
	 * recording to each client that joins.
	 */
	public static void main(String[] args) throws Exception
	{
		ConferenceServer server = new ConferenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 7070);
		if (args.length == 3)
		{
			server.setRecording(new RecordingHost(new File(args[2]), args[1].equals("--play")));
		}
		server.start();
		server.host(new AppShareProtocol());
		server.host(new TelephonyBridge());
		Injector video = Guice.createInjector(new VideoGuiceBindings());
		server.host(new SpeakerTracker(video.getInstance(Imps.class)));
		server.host(video.getInstance(VideoProtocol.class));
		server.host(Guice.createInjector(b -> b.bind(WhiteboardResponder.class).to(WhiteboardLoader.class))
			.getInstance(WhiteboardProtocol.class));
		LogSupport.message("Conference server listening on port " + server.getPort());
		Thread.currentThread().join();
	}

	/**
	 * Returns the port listened on.
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * Records the session, or plays a recording to each client that opens the player channel;
	 * a playback is marked by a session property and numbers its clients apart from the recorded
	 * ones. Call it before {@link #start}.
	 */
	public void setRecording(RecordingHost r)
	{
		recording = r;
		if (r.isPlayer())
		{
			sessionProps.put(PlayerProtocol.PLAYBACK, Boolean.TRUE);
			nextAddress = RecordingHost.FIRST_ADDRESS;
		}
	}

	/**
	 * Starts accepting clients and hosts the breakout rooms and the chat.
	 */
	public void start() throws IOException
	{
		if (listener == null)
		{
			asyncServer = AsyncServerEndpoint.open("Direct,Http", port, 50, null, new AsyncConnectionListener()
			{
				@Override
				public void asyncAccept(AsyncEndpoint aep)
				{
					new Member(aep).readMore();
				}

				@Override
				public void asyncException(AsyncServerEndpoint server, IOException iox)
				{
					LogSupport.exception(ConferenceServer.this, "asyncException", iox, false);
				}

				@Override
				public void asyncClose(AsyncServerEndpoint server)
				{
				}
			});
		}
		else
		{
			acceptor = new Thread(this, "conference accept " + port);
			acceptor.start();
		}
		breakout = new BreakoutHost(port);
		host(new ChatHost());
	}

	/**
	 * Hosts a protocol's responder: joins it, on each of the protocol's channels, on a connection
	 * of its own to this server, which stands for the server (address 0).
	 *
	 * @return the responder
	 */
	public ProtocolResponder host(JinxProtocol protocol) throws IOException
	{
		ProtocolResponder responder = protocol.getResponder();
		Client client = new Client();
		Endpoint ep = EndpointCaller.direct(InetAddress.getLoopbackAddress(), port);
		client.connect(ep, protocol.getClass().getSimpleName(), true);
		synchronized (hosted)
		{
			hosted.add(client);
		}
		for (String channel : protocol.getChannels().keySet())
		{
			responder.join(client.getConnection(), channel);
		}
		return responder;
	}

	/**
	 * Stops the server: the hosted responders leave, the clients are cut off.
	 */
	public void close()
	{
		closed = true;
		breakout.close();
		synchronized (hosted)
		{
			for (Client c : hosted)
			{
				c.disconnect();
			}
			hosted.clear();
		}
		if (listener != null)
		{
			listener.close();
		}
		else
		{
			asyncServer.beginClose();
		}
		List<Member> all;
		synchronized (this)
		{
			all = new ArrayList<Member>(members.values());
		}
		for (Member m : all)
		{
			m.cut();
		}
		join(acceptor);
		for (Member m : all)
		{
			join(m.reader);
		}
	}

	/**
	 * Returns a port that is free now; the async server endpoint does not tell the port it bound.
	 */
	private static int freePort() throws IOException
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	private static void join(Thread t)
	{
		try
		{
			if (t != null)
			{
				t.join(5000);
			}
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Accepts clients until closed.
	 */
	public void run()
	{
		while (!closed)
		{
			try
			{
				Member m = new Member(listener.accept());
				m.reader.start();
			}
			catch (IOException ex)
			{
				if (!closed)
				{
					LogSupport.exception(this, "run", ex, false);
				}
			}
		}
	}

	/**
	 * One connected client, read on a thread of its own or, when accepted asynchronously, through
	 * its {@link AsyncEndpoint}. It is watched until its hello arrives.
	 */
	private final class Member extends AsyncIOAdapter implements Runnable
	{
		final Endpoint endpoint;
		final AsyncEndpoint aep;
		final DOSWatchdog dog;
		final Thread reader;
		final byte[] head = new byte[4];
		byte[] body;
		JinxWire.Sender sender;
		short address;
		String name;
		boolean hosted;
		short group = 0;
		final Map<String, Object> props = new LinkedHashMap<String, Object>();
		final Set<Short> channels = new HashSet<Short>();

		Member(Endpoint endpoint)
		{
			this.endpoint = endpoint;
			aep = null;
			dog = new DOSWatchdog(endpoint);
			reader = new Thread(this, "conference member");
			reader.setDaemon(true);
		}

		/**
		 * An async endpoint cannot be handed to the watchdog; its hello read times out instead.
		 */
		Member(AsyncEndpoint aep)
		{
			endpoint = null;
			this.aep = aep;
			dog = null;
			reader = null;
			aep.setTimeout(NetTuning.DOSTimeoutMax.getIntValue());
			sender = new JinxWire.Sender(new BufferedOutputStream(new AsyncOut(aep)), "conference sender");
		}

		@Override
		public void run()
		{
			try
			{
				Endpoint ep = TlsCallers.secure(endpoint);
				DataInputStream in = new DataInputStream(ep.getInputStream());
				sender = new JinxWire.Sender(ep.getOutputStream(), "conference sender");
				while (true)
				{
					frame(JinxWire.read(in));
				}
			}
			catch (IOException ex)
			{
				// the client has gone
			}
			finally
			{
				end();
			}
		}

		/**
		 * Handles a frame; the first must be the hello, which ends the watch.
		 */
		void frame(DataInputStream f) throws IOException
		{
			if (name != null)
			{
				handle(this, f);
				return;
			}
			if (f.readByte() != JinxWire.HELLO)
			{
				throw new EOFException("No hello");
			}
			leash();
			join(this, f.readUTF(), f.readBoolean());
		}

		/**
		 * Begins async reads of a frame's length, then of the frame, while they finish at once.
		 */
		void readMore()
		{
			try
			{
				while (body == null ? aep.beginReadFully(head, this) : aep.beginReadFully(body, this))
				{
					arrived();
				}
			}
			catch (IOException ex)
			{
				end();
			}
		}

		private void arrived() throws IOException
		{
			if (body == null)
			{
				body = new byte[JinxWire.readLength(new DataInputStream(new ByteArrayInputStream(head)))];
				return;
			}
			byte[] f = body;
			body = null;
			frame(new DataInputStream(new ByteArrayInputStream(f)));
		}

		@Override
		public void readComplete(AsyncIORequest req)
		{
			try
			{
				req.finishRequest();
				arrived();
			}
			catch (IOException ex)
			{
				end();
				return;
			}
			readMore();
		}

		private void leash()
		{
			if (dog != null)
			{
				dog.leash();
			}
			else
			{
				aep.setTimeout(0);
			}
		}

		private void end()
		{
			leave(this);
			if (sender != null)
			{
				sender.close();
			}
			leash();
			cut();
		}

		void cut()
		{
			if (endpoint != null)
			{
				endpoint.closeForce();
			}
			else
			{
				aep.beginClose(this);
			}
		}
	}

	/**
	 * Writes through an async endpoint: each write is begun whole and waited for, as one whole
	 * write may be pending at a time.
	 */
	private static final class AsyncOut extends OutputStream
	{
		private final AsyncEndpoint aep;
		private final BlockingQueue<Object> done = new LinkedBlockingQueue<Object>();
		private final AsyncIOAdapter written = new AsyncIOAdapter()
		{
			@Override
			public void writeComplete(AsyncIORequest req)
			{
				try
				{
					done.add(req.finishRequest());
				}
				catch (IOException ex)
				{
					done.add(ex);
				}
			}
		};

		AsyncOut(AsyncEndpoint aep)
		{
			this.aep = aep;
		}

		@Override
		public void write(int b) throws IOException
		{
			write(new byte[] {(byte) b}, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			if (aep.beginWriteFully(b, off, len, written))
			{
				return;
			}
			Object r = null;
			try
			{
				while (r == null && aep.isConnected())
				{
					r = done.poll(1, TimeUnit.SECONDS);
				}
			}
			catch (InterruptedException ex)
			{
				throw new InterruptedIOException();
			}
			if (r == null || r instanceof IOException)
			{
				throw r == null ? new EOFException() : (IOException) r;
			}
		}
	}

	private synchronized void join(Member m, String name, boolean isHosted) throws IOException
	{
		while (nextAddress <= 0 || members.containsKey(nextAddress))
		{
			nextAddress = nextAddress <= 0 ? 1 : (short) (nextAddress + 1);
		}
		m.address = nextAddress++;
		m.name = name;
		m.hosted = isHosted;
		JinxWire.Frame f = new JinxWire.Frame(JinxWire.WELCOME);
		f.writeShort(m.address);
		m.sender.send(f);
		for (Map.Entry<Short, String> g : groups.entrySet())
		{
			m.sender.send(groupFrame(g.getKey(), g.getValue()));
			for (Map.Entry<String, Object> p : groupProps.get(g.getKey()).entrySet())
			{
				m.sender.send(propertyFrame(JinxWire.SCOPE_GROUP, g.getKey(), p.getKey(), p.getValue()));
			}
		}
		for (Map.Entry<String, Object> p : sessionProps.entrySet())
		{
			m.sender.send(propertyFrame(JinxWire.SCOPE_SESSION, (short) 0, p.getKey(), p.getValue()));
		}
		for (Member o : members.values())
		{
			m.sender.send(addFrame(o));
			for (Map.Entry<String, Object> p : o.props.entrySet())
			{
				m.sender.send(propertyFrame(JinxWire.SCOPE_CLIENT, o.address, p.getKey(), p.getValue()));
			}
		}
		members.put(m.address, m);
		broadcast(addFrame(m));
		updateChair();
		m.sender.send(new JinxWire.Frame(JinxWire.READY));
		LogSupport.message(this, "join", "Client " + m.address + " (" + name + (isHosted ? ", hosted" : "") + ") joined");
	}

	private synchronized void leave(Member m)
	{
		if (members.get(m.address) != m)
		{
			return;
		}
		members.remove(m.address);
		JinxWire.Frame f = new JinxWire.Frame(JinxWire.CLIENT_REMOVE);
		try
		{
			f.writeShort(m.address);
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
		broadcast(f);
		updateChair();
		LogSupport.message(this, "leave", "Client " + m.address + " (" + m.name + ") left");
	}

	/**
	 * Keeps the chair to clients still present; with none left, the first visible client of the
	 * session becomes the chair.
	 */
	private void updateChair()
	{
		short[] old = (short[]) sessionProps.get(CHAIR);
		List<Short> chair = new ArrayList<Short>();
		if (old != null)
		{
			for (short a : old)
			{
				if (members.containsKey(a))
				{
					chair.add(a);
				}
			}
		}
		if (chair.isEmpty())
		{
			for (Member o : members.values())
			{
				if (!o.hosted)
				{
					chair.add(o.address);
					break;
				}
			}
		}
		short[] now = chair.isEmpty() ? null : new short[chair.size()];
		for (int i = 0; now != null && i < now.length; i++)
		{
			now[i] = chair.get(i);
		}
		if (!Arrays.equals(old, now))
		{
			setProperty(JinxWire.SCOPE_SESSION, (short) 0, CHAIR, now);
		}
	}

	private synchronized void handle(Member m, DataInputStream f) throws IOException
	{
		byte type = f.readByte();
		switch (type)
		{
			case JinxWire.CHANNEL_OPEN:
				String channel = f.readUTF();
				Short id = channelIds.get(channel);
				if (id == null)
				{
					id = (short) channelIds.size();
					channelIds.put(channel, id);
				}
				m.channels.add(id);
				JinxWire.Frame up = new JinxWire.Frame(JinxWire.CHANNEL_UP);
				up.writeShort(id);
				up.writeUTF(channel);
				m.sender.send(up);
				if (recording != null)
				{
					recording.opened(this, m.address, channel);
				}
				break;
			case JinxWire.CHANNEL_CLOSE:
				m.channels.remove(f.readShort());
				break;
			case JinxWire.DATA:
				relay(m, f);
				break;
			case JinxWire.PROPERTY:
				setProperty(f.readByte(), f.readShort(), f.readUTF(), JinxWire.readValue(f));
				break;
			case JinxWire.GROUP_CREATE:
				short g = 1;
				while (groups.containsKey(g))
				{
					g++;
				}
				setGroup(g, f.readUTF());
				break;
			case JinxWire.GROUP_RENAME:
				short rename = f.readShort();
				if (groups.containsKey(rename))
				{
					setGroup(rename, f.readUTF());
				}
				break;
			case JinxWire.GROUP_DELETE:
				deleteGroup(f.readShort());
				break;
			case JinxWire.CLIENT_GROUP:
				Member moved = members.get(f.readShort());
				short to = f.readShort();
				if (moved != null && groups.containsKey(to))
				{
					moveClient(moved, to);
				}
				break;
			default:
				LogSupport.error(this, "handle", "Unknown frame type " + type + " from " + m.address);
				break;
		}
	}

	/**
	 * Relays channel data. A hosted responder speaks as the server (address 0); what is sent to
	 * the server goes to the hosted responders, and what they send to the server goes to all.
	 */
	private void relay(Member m, DataInputStream f) throws IOException
	{
		short channel = f.readShort();
		f.readShort();
		short dest = f.readShort();
		byte cmd = f.readByte();
		byte[] data = JinxWire.readBytes(f);
		JinxWire.Frame out = new JinxWire.Frame(JinxWire.DATA);
		out.writeShort(channel);
		out.writeShort(m.hosted ? 0 : m.address);
		out.writeShort(dest);
		out.writeByte(cmd);
		out.writeInt(data.length);
		out.write(data);
		for (Member o : members.values())
		{
			if (!o.channels.contains(channel))
			{
				continue;
			}
			boolean to;
			if (dest > 0)
			{
				to = o.address == dest;
			}
			else if (dest == 0)
			{
				to = m.hosted ? o != m : o.hosted;
			}
			else if (dest == JinxWire.TO_OTHERS)
			{
				to = o != m;
			}
			else if (dest == JinxWire.TO_GROUP)
			{
				to = o != m && o.group == m.group;
			}
			else
			{
				to = false;
			}
			if (to)
			{
				o.sender.send(out);
			}
		}
		if (recording != null)
		{
			recording.record(out, channelIds);
		}
	}

	/**
	 * Sends a recorded frame to one client; channel data only if the client has the channel of
	 * that name open, under this server's id of it. Returns false once the client has left.
	 */
	synchronized boolean sendTo(short address, String channel, byte[] frame) throws IOException
	{
		Member m = members.get(address);
		Short id = channelIds.get(channel);
		if (m != null && (channel.isEmpty() || id != null && m.channels.contains(id)))
		{
			JinxWire.Frame f = new JinxWire.Frame(frame[0]);
			if (id != null)
			{
				f.writeShort(id);
			}
			f.write(frame, id == null ? 1 : 3, frame.length - (id == null ? 1 : 3));
			m.sender.send(f);
		}
		return m != null;
	}

	private void setProperty(byte scope, short target, String key, Object value)
	{
		Map<String, Object> props;
		if (scope == JinxWire.SCOPE_CLIENT)
		{
			Member o = members.get(target);
			props = o == null ? null : o.props;
		}
		else if (scope == JinxWire.SCOPE_GROUP)
		{
			props = groupProps.get(target);
		}
		else
		{
			props = sessionProps;
		}
		if (props == null)
		{
			return;
		}
		if (value == null)
		{
			props.remove(key);
		}
		else
		{
			props.put(key, value);
		}
		broadcast(propertyFrame(scope, target, key, value));
	}

	private void setGroup(short id, String name)
	{
		groups.put(id, name);
		if (!groupProps.containsKey(id))
		{
			groupProps.put(id, new HashMap<String, Object>());
		}
		broadcast(groupFrame(id, name));
	}

	private void deleteGroup(short id)
	{
		if (id == 0 || !groups.containsKey(id))
		{
			return;
		}
		for (Member o : members.values())
		{
			if (o.group == id)
			{
				moveClient(o, (short) 0);
			}
		}
		groups.remove(id);
		groupProps.remove(id);
		JinxWire.Frame f = new JinxWire.Frame(JinxWire.GROUP_DELETE);
		try
		{
			f.writeShort(id);
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
		broadcast(f);
	}

	private void moveClient(Member o, short to)
	{
		o.group = to;
		JinxWire.Frame f = new JinxWire.Frame(JinxWire.CLIENT_GROUP);
		try
		{
			f.writeShort(o.address);
			f.writeShort(to);
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
		broadcast(f);
	}

	private void broadcast(JinxWire.Frame f)
	{
		if (recording != null)
		{
			recording.record(f, channelIds);
		}
		for (Member o : members.values())
		{
			o.sender.send(f);
		}
	}

	private static JinxWire.Frame addFrame(Member o)
	{
		JinxWire.Frame f = new JinxWire.Frame(JinxWire.CLIENT_ADD);
		try
		{
			f.writeShort(o.address);
			f.writeUTF(o.name);
			f.writeBoolean(!o.hosted);
			f.writeShort(o.group);
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
		return f;
	}

	private static JinxWire.Frame groupFrame(short id, String name)
	{
		JinxWire.Frame f = new JinxWire.Frame(JinxWire.GROUP_SET);
		try
		{
			f.writeShort(id);
			f.writeUTF(name);
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
		return f;
	}

	private static JinxWire.Frame propertyFrame(byte scope, short target, String key, Object value)
	{
		JinxWire.Frame f = new JinxWire.Frame(JinxWire.PROPERTY);
		try
		{
			f.writeByte(scope);
			f.writeShort(target);
			f.writeUTF(key);
			JinxWire.writeValue(f, value);
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
		return f;
	}
}
