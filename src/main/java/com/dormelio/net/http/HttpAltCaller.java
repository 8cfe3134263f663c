package com.dormelio.net.http;

import com.dormelio.net.Endpoint;
import com.dormelio.net.httpCommon.NetHttpRequest;
import com.dormelio.net.httpCommon.NetHttpResponse;
import com.dormelio.net.httpCommon.ProxyAuthenticator;
import com.dormelio.util.crypto.DiffieHellman;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Tries to open the read leg of a full duplex tunnel on one port: connects,
 * sends a join request for the session, and once the session key is known
 * ({@link #authenticate}) sends the join key. On a 200 reply the leg is
 * handed to the {@link HttpEndpoint}; on any failure the endpoint is told.
 */
public class HttpAltCaller extends Thread
{
	/** Target host */
	private final String host;
	/** Target port tried */
	private final int port;
	/** Proxy (or target) address connected to */
	private final InetAddress proxy;
	/** Its port */
	private final int pport;
	/** The tunnel end */
	private final HttpEndpoint endpoint;
	/** Key maker, set by authenticate */
	private DiffieHellman auth = null;
	/** Set by abort */
	private boolean aborted = false;
	/** The connection, once made */
	private Endpoint ep = null;

	/**
	 * @param host target host
	 * @param port target port to try
	 * @param proxy proxy (or target) address to connect to
	 * @param pport its port
	 * @param auth key maker (used once authenticated)
	 * @param endpoint the tunnel end
	 */
	public HttpAltCaller(String host, int port, InetAddress proxy, int pport, DiffieHellman auth,
		HttpEndpoint endpoint)
	{
		super("HttpAltCaller-" + port);
		setDaemon(true);
		this.host = host;
		this.port = port;
		this.proxy = proxy;
		this.pport = pport;
		this.endpoint = endpoint;
	}

	/** @return the target port tried */
	public int getPort()
	{
		return port;
	}

	/**
	 * Lets the join go on: the session key is now known.
	 *
	 * @param auth key maker
	 */
	public synchronized void authenticate(DiffieHellman auth)
	{
		this.auth = auth;
		notifyAll();
	}

	/**
	 * Stops trying and closes its connection (a losing or late leg).
	 */
	public synchronized void abort()
	{
		if (!aborted)
		{
			aborted = true;
			notifyAll();
			if (ep != null)
			{
				ep.closeForce();
			}
		}
	}

	/**
	 * Joins the session.
	 */
	@Override
	public void run()
	{
		Endpoint conn = null;
		try
		{
			ProxyAuthenticator pa = new ProxyAuthenticator();
			conn = endpoint.connect(host, port, proxy, pport, pa);
			synchronized (this)
			{
				ep = conn;
				if (aborted)
				{
					throw new IOException("aborted");
				}
			}
			DataInputStream istr = new DataInputStream(conn.getInputStream());
			DataOutputStream ostr = new DataOutputStream(conn.getOutputStream());
			NetHttpRequest req = new NetHttpRequest(host, port, 2, 2, endpoint.getSessionID(),
				endpoint.nextSequenceNo(), DiffieHellman.getKeyLength(), false,
				endpoint.getHttpVersion());
			pa.authenticate(req);
			req.send(ostr);
			DiffieHellman key;
			synchronized (this)
			{
				while (auth == null && !aborted)
				{
					wait();
				}
				if (aborted)
				{
					throw new IOException("aborted");
				}
				key = auth;
			}
			ostr.write(key.getKey(req.getPath()));
			ostr.flush();
			NetHttpResponse resp = new NetHttpResponse(istr);
			if (resp.getCode() != 200)
			{
				throw new IOException("Join refused - " + resp);
			}
			endpoint.altConnected(this, conn, istr, ostr, pa);
		}
		catch (Exception ex)
		{
			if (conn != null)
			{
				conn.closeForce();
			}
			endpoint.altFailed(this);
		}
	}
}
