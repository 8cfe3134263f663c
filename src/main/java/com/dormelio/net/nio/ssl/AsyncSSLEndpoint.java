package com.dormelio.net.nio.ssl;

import com.dormelio.net.AbstractAsyncEndpoint;
import com.dormelio.net.AsyncEndpoint;
import com.dormelio.net.AsyncIOAdapter;
import com.dormelio.net.AsyncIOListener;
import com.dormelio.net.AsyncIORequest;
import com.dormelio.net.AsyncIORequestImpl;
import com.dormelio.net.AsyncSecureRequest;
import com.dormelio.net.AsyncSecurityListener;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * TLS over another, already connected {@link AsyncEndpoint}, through an
 * {@link SSLEngine}. The handshake starts on construction and its end (or
 * failure) is reported to the {@link AsyncSecurityListener}; reads and
 * writes then carry application data. Loaded by name by
 * {@link com.dormelio.net.AsyncEndpointSecurity}.
 */
public class AsyncSSLEndpoint extends AbstractAsyncEndpoint
{
	/** The endpoint carrying the TLS records */
	private final AsyncEndpoint real;
	/** The TLS engine */
	private final SSLEngine engine;
	/** Told when the handshake ends */
	private final AsyncSecurityListener asl;
	/** Records received, not yet unwrapped (write mode) */
	private ByteBuffer netIn;
	/** Application data unwrapped, not yet read (write mode) */
	private ByteBuffer appIn;
	/** Read buffer for the real endpoint */
	private final byte[] rawIn;
	/** The read waiting for data, or null */
	private AsyncIORequestImpl pendingRead = null;
	/** Set once the handshake is done */
	private volatile boolean secured = false;
	/** The negotiated cipher */
	private String cipher = null;

	/**
	 * Secures the client end of a connection.
	 *
	 * @param real the connected endpoint
	 * @param engine a new engine
	 * @param asl told when the handshake ends
	 * @throws SSLException if the handshake cannot start
	 */
	public AsyncSSLEndpoint(AsyncEndpoint real, SSLEngine engine, AsyncSecurityListener asl)
		throws SSLException
	{
		this(real, engine, true, false, asl);
	}

	/**
	 * Secures the server end of a connection.
	 *
	 * @param real the connected endpoint
	 * @param engine a new engine
	 * @param authClient true to require a client certificate
	 * @param asl told when the handshake ends
	 * @throws SSLException if the handshake cannot start
	 */
	public AsyncSSLEndpoint(AsyncEndpoint real, SSLEngine engine, boolean authClient,
		AsyncSecurityListener asl) throws SSLException
	{
		this(real, engine, false, authClient, asl);
	}

	/**
	 * @param real the connected endpoint
	 * @param engine a new engine
	 * @param client true for the client end
	 * @param authClient true to require a client certificate
	 * @param asl told when the handshake ends
	 * @throws SSLException if the handshake cannot start
	 */
	private AsyncSSLEndpoint(AsyncEndpoint real, SSLEngine engine, boolean client,
		boolean authClient, AsyncSecurityListener asl) throws SSLException
	{
		this.real = real;
		this.engine = engine;
		this.asl = asl;
		engine.setUseClientMode(client);
		if (!client)
		{
			engine.setNeedClientAuth(authClient);
		}
		int packet = engine.getSession().getPacketBufferSize();
		netIn = ByteBuffer.allocate(packet);
		appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
		rawIn = new byte[packet];
		state.set(ST_CONNECTED);
		engine.beginHandshake();
		handshake();
	}

	/**
	 * @return the peer's certificate chain, or null if it is not known
	 */
	public X509Certificate[] getPeerCertificates()
	{
		try
		{
			return (X509Certificate[]) engine.getSession().getPeerCertificates();
		}
		catch (SSLPeerUnverifiedException ex)
		{
			return null;
		}
	}

	/**
	 * Moves the handshake on until it waits for the network or ends.
	 */
	private synchronized void handshake()
	{
		try
		{
			while (true)
			{
				switch (engine.getHandshakeStatus())
				{
					case NEED_TASK:
						runTasks();
						break;
					case NEED_WRAP:
						if (!wrap(ByteBuffer.allocate(0), new AsyncIOAdapter()
						{
							@Override
							public void writeComplete(AsyncIORequest req)
							{
								if (finished(req))
								{
									handshake();
								}
							}
						}))
						{
							return;
						}
						break;
					case NEED_UNWRAP:
					case NEED_UNWRAP_AGAIN:
						if (unwrap() < 0 && !fill())
						{
							return;
						}
						break;
					default:
						secured = true;
						cipher = engine.getSession().getCipherSuite();
						new AsyncSecureRequest(this, asl).dispatch(cipher);
						return;
				}
			}
		}
		catch (IOException ex)
		{
			new AsyncSecureRequest(this, asl).fail(ex);
		}
	}

	/**
	 * Reads more records for the handshake.
	 *
	 * @return true if data came at once, false if the read is pending
	 * @throws IOException on a read error
	 */
	private boolean fill() throws IOException
	{
		int n = real.beginRead(rawIn, 0, rawIn.length, new AsyncIOAdapter()
		{
			@Override
			public void readComplete(AsyncIORequest req)
			{
				try
				{
					received(req.finishRequest());
				}
				catch (IOException ex)
				{
					new AsyncSecureRequest(AsyncSSLEndpoint.this, asl).fail(ex);
					return;
				}
				handshake();
			}
		});
		if (n > 0)
		{
			received(n);
		}
		return n > 0;
	}

	/**
	 * @param req a finished write of records
	 * @return true if it succeeded; else the handshake is reported failed
	 */
	private boolean finished(AsyncIORequest req)
	{
		try
		{
			req.finishRequest();
			return true;
		}
		catch (IOException ex)
		{
			new AsyncSecureRequest(this, asl).fail(ex);
			return false;
		}
	}

	/**
	 * Runs the engine's delegated tasks.
	 */
	private void runTasks()
	{
		Runnable task;
		while ((task = engine.getDelegatedTask()) != null)
		{
			task.run();
		}
	}

	/**
	 * Keeps records read from the real endpoint.
	 *
	 * @param n the bytes read into rawIn
	 */
	private synchronized void received(int n)
	{
		if (netIn.remaining() < n)
		{
			ByteBuffer bigger = ByteBuffer.allocate(netIn.position() + n);
			netIn.flip();
			bigger.put(netIn);
			netIn = bigger;
		}
		netIn.put(rawIn, 0, n);
	}

	/**
	 * Unwraps what records are held into appIn.
	 *
	 * @return bytes of application data produced, or -1 if more records are needed
	 * @throws IOException on a TLS error, EOFException once the peer closed TLS
	 */
	private synchronized int unwrap() throws IOException
	{
		int produced = 0;
		while (true)
		{
			netIn.flip();
			SSLEngineResult res = engine.unwrap(netIn, appIn);
			netIn.compact();
			produced += res.bytesProduced();
			if (res.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK)
			{
				runTasks();
			}
			switch (res.getStatus())
			{
				case BUFFER_UNDERFLOW:
					return produced > 0 ? produced : -1;
				case BUFFER_OVERFLOW:
					if (appIn.position() > 0)
					{
						return produced;
					}
					appIn = ByteBuffer.allocate(appIn.capacity() * 2);
					break;
				case CLOSED:
					if (produced > 0)
					{
						return produced;
					}
					throw new EOFException();
				default:
					// During the handshake each record is one step of it.
					if (produced > 0 || !secured)
					{
						return produced;
					}
					if (netIn.position() == 0)
					{
						return -1;
					}
					break;
			}
		}
	}

	/**
	 * Wraps data into records and writes them in full.
	 *
	 * @param src the data
	 * @param lst told when a pending write ends
	 * @return true if written at once, false if the write is pending
	 * @throws IOException on a TLS or write error
	 */
	private boolean wrap(ByteBuffer src, AsyncIOListener lst) throws IOException
	{
		ByteBuffer out = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
		SSLEngineResult res = engine.wrap(src, out);
		if (res.getStatus() == SSLEngineResult.Status.CLOSED && res.bytesProduced() == 0)
		{
			throw new SocketException("TLS closed");
		}
		out.flip();
		byte[] bytes = new byte[out.remaining()];
		out.get(bytes);
		return bytes.length == 0 || real.beginWriteFully(bytes, lst);
	}

	/**
	 * Copies unwrapped data out.
	 *
	 * @param buf the buffer
	 * @param off the offset
	 * @param len the most to copy
	 * @return bytes copied
	 */
	private synchronized int take(byte[] buf, int off, int len)
	{
		appIn.flip();
		int n = Math.min(len, appIn.remaining());
		appIn.get(buf, off, n);
		appIn.compact();
		return n;
	}

	/**
	 * Reads application data: at once if some is held, else when records arrive.
	 */
	@Override
	protected int beginReadImpl(byte[] buf, int off, int len, AsyncIOListener lst) throws IOException
	{
		if (!secured)
		{
			throw new SocketException("TLS handshake not done");
		}
		synchronized (this)
		{
			if (appIn.position() > 0 || unwrap() > 0)
			{
				return take(buf, off, len);
			}
			pendingRead = AsyncIORequestImpl.getReadReq(this, buf, off, len, handler, lst);
		}
		readMore();
		return 0;
	}

	/**
	 * Reads records until the pending read can be completed.
	 */
	private void readMore()
	{
		try
		{
			int n;
			while ((n = real.beginRead(rawIn, 0, rawIn.length, new AsyncIOAdapter()
			{
				@Override
				public void readComplete(AsyncIORequest req)
				{
					try
					{
						received(req.finishRequest());
						if (!completeRead())
						{
							readMore();
						}
					}
					catch (IOException ex)
					{
						failRead(ex);
					}
				}
			})) > 0)
			{
				received(n);
				if (completeRead())
				{
					return;
				}
			}
		}
		catch (IOException ex)
		{
			failRead(ex);
		}
	}

	/**
	 * Completes the pending read if records give data.
	 *
	 * @return true if it was completed
	 * @throws IOException on a TLS error
	 */
	private boolean completeRead() throws IOException
	{
		AsyncIORequestImpl req;
		int n;
		synchronized (this)
		{
			if (unwrap() <= 0 && appIn.position() == 0)
			{
				return false;
			}
			req = pendingRead;
			pendingRead = null;
			n = take(req.getBuffer(), req.getOffset(), req.getLength());
		}
		req.complete(n);
		return true;
	}

	/**
	 * @param ex the failure of the pending read
	 */
	private void failRead(IOException ex)
	{
		AsyncIORequestImpl req;
		synchronized (this)
		{
			req = pendingRead;
			pendingRead = null;
		}
		if (req != null)
		{
			req.fail(ex);
		}
	}

	/**
	 * Writes application data as one record: at once, or reported when written.
	 */
	@Override
	public int beginWrite(byte[] buf, int off, int len, AsyncIOListener lst) throws IOException
	{
		if (!secured)
		{
			throw new SocketException("TLS handshake not done");
		}
		ByteBuffer src = ByteBuffer.wrap(buf, off, len);
		AsyncIORequestImpl req = AsyncIORequestImpl.getWriteReq(this, buf, off, len, handler, lst);
		if (wrap(src, new AsyncIOAdapter()
		{
			@Override
			public void writeComplete(AsyncIORequest done)
			{
				try
				{
					done.finishRequest();
					req.complete(src.position() - off);
				}
				catch (IOException ex)
				{
					req.fail(ex);
				}
			}
		}))
		{
			return src.position() - off;
		}
		return 0;
	}

	/**
	 * Already connected: fails.
	 */
	@Override
	public void beginConnect(InetAddress addr, int port, AsyncIOListener lst)
	{
		AsyncIORequestImpl.getConnectReq(this, addr, port, handler, lst)
			.fail(new ConnectException("AsyncSSLEndpoint is already connected"));
	}

	/**
	 * Sends the TLS close and closes the real endpoint; the request completes with it.
	 */
	@Override
	protected boolean actualClose(AsyncIORequestImpl req) throws IOException
	{
		engine.closeOutbound();
		try
		{
			wrap(ByteBuffer.allocate(0), new AsyncIOAdapter());
		}
		catch (IOException ex)
		{
			// closing anyway
		}
		real.beginClose(new AsyncIOAdapter()
		{
			@Override
			public void closeComplete(AsyncIORequest done)
			{
				try
				{
					done.finishRequest();
					req.complete(0);
				}
				catch (IOException ex)
				{
					req.fail(ex);
				}
			}
		});
		return false;
	}

	/**
	 * Not used: connections are made before securing.
	 */
	@Override
	protected boolean actualConnect(AsyncIORequestImpl req, InetAddress addr, int port)
	{
		return false;
	}

	/**
	 * Not used: reads complete through the real endpoint's callbacks.
	 */
	@Override
	protected int actualRead(AsyncIORequestImpl req, byte[] buf, int off, int len)
	{
		return 0;
	}

	/**
	 * Not used: writes complete through the real endpoint's callbacks.
	 */
	@Override
	protected int actualWrite(AsyncIORequestImpl req, byte[] buf, int off, int len)
	{
		return 0;
	}

	@Override
	protected void setTimeoutHook()
	{
		real.setTimeout(getTimeout());
	}

	@Override
	public boolean isSecure()
	{
		return secured;
	}

	@Override
	public String getCipher()
	{
		return cipher;
	}

	@Override
	public boolean isConnected()
	{
		return real.isConnected();
	}

	@Override
	public String getTunnelingMethod()
	{
		return real.getTunnelingMethod();
	}

	@Override
	public InetAddress getInetAddress()
	{
		return real.getInetAddress();
	}

	@Override
	public int getPort()
	{
		return real.getPort();
	}

	@Override
	public InetAddress getLocalAddress()
	{
		return real.getLocalAddress();
	}

	@Override
	public int getLocalPort()
	{
		return real.getLocalPort();
	}

	@Override
	public int getLinger() throws SocketException
	{
		return real.getLinger();
	}

	@Override
	public void setLinger(int linger) throws SocketException
	{
		real.setLinger(linger);
	}

	@Override
	public boolean getTcpNoDelay() throws SocketException
	{
		return real.getTcpNoDelay();
	}

	@Override
	public void setTcpNoDelay(boolean on) throws SocketException
	{
		real.setTcpNoDelay(on);
	}

	@Override
	public String getCalledName()
	{
		return real.getCalledName();
	}

	@Override
	public int getCalledPort()
	{
		return real.getCalledPort();
	}
}
