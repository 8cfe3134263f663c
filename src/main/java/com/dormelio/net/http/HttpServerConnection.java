package com.dormelio.net.http;

import com.dormelio.net.Endpoint;
import com.dormelio.net.httpCommon.NetHttpRequest;
import com.dormelio.net.httpCommon.NetHttpResponse;
import com.dormelio.util.crypto.DiffieHellman;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Serves the tunnel requests that arrive on one accepted connection and
 * drives the {@link HttpSession} they belong to:
 * <ul>
 * <li>0 ping: an empty 200 reply;</li>
 * <li>1 authenticate: opens a session and replies with its ID, the
 * session's challenge and the mode once settled (1 queued, 2 joined, -2
 * refused); a settled session is queued for the listener's accept;</li>
 * <li>2 join: with a valid key the connection becomes the session's write
 * leg, streamed in the reply body;</li>
 * <li>4 data: in joined mode the request body becomes the session's read
 * leg; in queued mode the body is queued as input and the reply carries
 * the queued output;</li>
 * <li>6 hangup: closes the session.</li>
 * </ul>
 */
public class HttpServerConnection extends Thread
{
	/** Where settled sessions go for the listener's accept */
	private final LinkedList readyList;
	/** The accepted connection */
	private final Endpoint ep;
	/** Its input */
	private final DataInputStream in;
	/** Its output */
	private final DataOutputStream out;

	/**
	 * @param readyList where settled sessions go for the listener's accept
	 * @param ep the accepted connection
	 * @param in its input
	 * @param out its output
	 */
	public HttpServerConnection(LinkedList readyList, Endpoint ep, DataInputStream in,
		DataOutputStream out)
	{
		super("HttpServerConnection");
		this.readyList = readyList;
		this.ep = ep;
		this.in = in;
		this.out = out;
	}

	/**
	 * Serves requests until the connection ends or is taken by a session.
	 */
	@Override
	public void run()
	{
		try
		{
			while (serve(new NetHttpRequest(in)))
			{
			}
		}
		catch (IOException ex)
		{
			// the connection ended
		}
		finally
		{
			ep.closeForce();
		}
	}

	/**
	 * Serves one request.
	 *
	 * @param req the request, whose body is still unread
	 * @return true if another request may follow on this connection
	 * @throws IOException on a connection error
	 */
	private boolean serve(NetHttpRequest req) throws IOException
	{
		int ver = req.getHTTPVersion();
		switch (req.getType())
		{
			case 0:
				in.skipBytes(req.getLength());
				NetHttpResponse.send(out, ver, 200, "OK", 0, false);
				return true;
			case 1:
				return authenticate(req);
			case 2:
			{
				HttpSession session = HttpSession.findSession(req.getSession());
				if (session == null || !session.join(ep))
				{
					return refuse(req);
				}
				byte[] key = readKey();
				if (!session.authenticateJoin(ep, req.getPath(), key))
				{
					return refuse(req);
				}
				NetHttpResponse.send(out, ver, 200, "OK", HttpClientConnection.STREAM_LENGTH, false);
				HttpConnection c = new HttpConnection(ep, in, out);
				c.avail = HttpClientConnection.STREAM_LENGTH;
				session.writeAttach(c);
				return false;
			}
			case 4:
			{
				HttpSession session = HttpSession.findSession(req.getSession());
				if (session == null)
				{
					return refuse(req);
				}
				byte[] key = readKey();
				if (!session.authenticateData(req.getPath(), key))
				{
					return refuse(req);
				}
				HttpConnection c = new HttpConnection(ep, in, out);
				if (session.getMode() == 2)
				{
					c.avail = req.getLength();
					session.readAttach(c);
					return false;
				}
				c.avail = req.getLength() - key.length;
				if (c.avail > 0)
				{
					session.readAttach(c);
				}
				int n = session.writeAvailable();
				NetHttpResponse.send(out, ver, 200, "OK", n, false);
				c.avail = n;
				if (n > 0)
				{
					session.writeAttach(c);
				}
				out.flush();
				return !session.isClosed();
			}
			case 6:
			{
				HttpSession session = HttpSession.findSession(req.getSession());
				byte[] key = readKey();
				if (session != null && session.authenticateData(req.getPath(), key))
				{
					session.close();
				}
				NetHttpResponse.send(out, ver, 200, "OK", 0, true);
				return false;
			}
			default:
				return refuse(req);
		}
	}

	/**
	 * Opens a session: replies with its ID, then its challenge once a join
	 * is pending or the wait for one is over, then the settled mode. A
	 * challenge of another length than the client's is refused.
	 *
	 * @param req the request
	 * @return true if the session is queued (half duplex) so that data
	 *         requests follow on this connection
	 * @throws IOException on a connection error
	 */
	private boolean authenticate(NetHttpRequest req) throws IOException
	{
		if (req.getLength() != DiffieHellman.getChallengeLength())
		{
			return refuse(req);
		}
		byte[] challenge = new byte[req.getLength()];
		in.readFully(challenge);
		HttpSession session = HttpSession.newSession(ep, readyList);
		session.setResponse(new String(challenge));
		NetHttpResponse.send(out, req.getHTTPVersion(), 200, "OK",
			8 + DiffieHellman.getChallengeLength(), false);
		out.writeInt(session.getID());
		out.flush();
		out.write(session.getChallenge().getBytes());
		out.flush();
		int mode = session.waitMode(0);
		if (mode != 1 && mode != 2)
		{
			mode = -2;
		}
		out.writeInt(mode);
		out.flush();
		if (mode < 0)
		{
			session.close();
			return false;
		}
		synchronized (readyList)
		{
			readyList.addLast(session);
			readyList.notifyAll();
		}
		return true;
	}

	/**
	 * @return the request key that starts a body
	 * @throws IOException on a read error
	 */
	private byte[] readKey() throws IOException
	{
		byte[] key = new byte[DiffieHellman.getKeyLength()];
		in.readFully(key);
		return key;
	}

	/**
	 * Refuses a request and ends the connection.
	 *
	 * @param req the request
	 * @return false
	 * @throws IOException on a write error
	 */
	private boolean refuse(NetHttpRequest req) throws IOException
	{
		NetHttpResponse.send(out, req.getHTTPVersion(), 403, "Forbidden", 0, true);
		return false;
	}
}
