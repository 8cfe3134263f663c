package com.dormelio.net.http;

import com.dormelio.net.Endpoint;
import com.dormelio.net.httpCommon.HttpSequenceProvider;
import com.dormelio.net.httpCommon.NetHttpRequest;
import com.dormelio.net.httpCommon.NetHttpResponse;
import com.dormelio.net.httpCommon.ProxyAuthenticator;
import com.dormelio.util.crypto.DiffieHellman;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A client leg of an HTTP tunnel, run by its own daemon thread:
 * <ul>
 * <li>kind 1 (half duplex): polls the server with data requests, each
 * carrying the queued output and answered with the queued input;</li>
 * <li>kind 2 (read leg): reads the streamed body of the join reply;</li>
 * <li>kind 3 (write leg): streams the body of one data request.</li>
 * </ul>
 * Every data request starts its body with the request key.
 */
public class HttpClientConnection extends HttpConnection implements Runnable
{
	/** Body length of a streamed request or reply */
	static final int STREAM_LENGTH = Integer.MAX_VALUE;
	/** Longest pause between idle polls, in milliseconds */
	private static final int MAX_POLL_DELAY = 200;

	/** Proxy credentials */
	private final ProxyAuthenticator proxy;
	/** Target host */
	private final String host;
	/** Target port */
	private final int port;
	/** Session ID */
	private final int session;
	/** Key maker */
	private final DiffieHellman auth;
	/** The tunnel end */
	private final HttpDataHandler handler;
	/** Sequence numbers */
	private final HttpSequenceProvider seq;
	/** 1 both ways, 2 read, 3 write */
	private final int kind;
	/** HTTP version */
	private final int httpVer;

	/**
	 * Creates the leg and starts its thread.
	 *
	 * @param ep the connected endpoint
	 * @param istr its input
	 * @param ostr its output
	 * @param proxy proxy credentials
	 * @param host target host
	 * @param port target port
	 * @param session session ID
	 * @param auth key maker
	 * @param handler the tunnel end
	 * @param seq sequence numbers
	 * @param kind 1 both ways, 2 read, 3 write
	 * @param httpVer HTTP version
	 */
	public HttpClientConnection(Endpoint ep, DataInputStream istr, DataOutputStream ostr,
		ProxyAuthenticator proxy, String host, int port, int session, DiffieHellman auth,
		HttpDataHandler handler, HttpSequenceProvider seq, int kind, int httpVer)
	{
		super(ep, istr, ostr);
		this.proxy = proxy;
		this.host = host;
		this.port = port;
		this.session = session;
		this.auth = auth;
		this.handler = handler;
		this.seq = seq;
		this.kind = kind;
		this.httpVer = httpVer;
		Thread t = new Thread(this, "HttpClientConnection-" + kind);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Moves the data of this leg until it is closed or fails.
	 */
	@Override
	public void run()
	{
		try
		{
			switch (kind)
			{
				case 1:
					poll();
					break;
				case 2:
					// The join reply may arrive before the main connection has
					// read the mode, and attaching needs the mode.
					while (!closed && !((Endpoint) handler).isConnected())
					{
						Thread.sleep(10);
					}
					avail = STREAM_LENGTH;
					handler.readAttach(this);
					break;
				default:
					sendHeader(STREAM_LENGTH);
					avail = STREAM_LENGTH;
					handler.writeAttach(this);
					break;
			}
		}
		catch (InterruptedException ex)
		{
			// closed
		}
		catch (IOException ex)
		{
			if (!closed)
			{
				handler.postException(this, ex);
			}
		}
	}

	/**
	 * Half duplex: sends the queued output and takes the reply as input,
	 * pausing longer while both ways are idle.
	 *
	 * @throws IOException on a connection error
	 * @throws InterruptedException if interrupted
	 */
	private void poll() throws IOException, InterruptedException
	{
		int delay = 0;
		while (!closed)
		{
			int out = handler.writeAvailable();
			sendHeader(out);
			avail = out;
			if (out > 0)
			{
				handler.writeAttach(this);
			}
			NetHttpResponse resp = new NetHttpResponse(istr);
			if (resp.getCode() != 200)
			{
				throw new IOException("Tunnel failed - " + resp);
			}
			avail = resp.getLength();
			int in = avail;
			if (in > 0)
			{
				handler.readAttach(this);
			}
			if (in > 0 || out > 0)
			{
				delay = 0;
			}
			else
			{
				delay = Math.min(MAX_POLL_DELAY, delay * 2 + 5);
				Thread.sleep(delay);
			}
		}
	}

	/**
	 * Sends a data request header and the request key.
	 *
	 * @param dataLength the data length that follows the key
	 * @throws IOException on a write error
	 */
	private void sendHeader(int dataLength) throws IOException
	{
		int keyLength = DiffieHellman.getKeyLength();
		int length = dataLength == STREAM_LENGTH ? STREAM_LENGTH : keyLength + dataLength;
		NetHttpRequest req = new NetHttpRequest(host, port, kind, 4, session, seq.nextSequenceNo(),
			length, false, httpVer);
		proxy.authenticate(req);
		req.send(ostr);
		ostr.write(auth.getKey(req.getPath()));
		ostr.flush();
	}
}
