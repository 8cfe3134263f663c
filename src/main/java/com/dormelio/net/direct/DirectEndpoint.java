package com.dormelio.net.direct;

import com.dormelio.net.NetDebug;
import com.dormelio.net.NetTuning;
import com.dormelio.net.ProxyEndpoint;
import com.dormelio.util.log.LogSupport;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * This class implements a direct socket connection endpoint.
 * <P>
 * This implementation first verifies that data can exist on the connection
 * before returning the endpoint.  If the connection is reset right after it
 * is established, it is retried.  If there is no data available within the
 * timeout window the connection is allowed to proceed.
 *
 */
public class DirectEndpoint
	extends ProxyEndpoint
{

	/**
	 * Construct an <code>Endpoint</code> connected to the given host and port.
	 */
	public DirectEndpoint(
		String								destIP,
		int										destPort
	)
	throws UnknownHostException, IOException
	{

		// NO_PROXY makes the socket connect directly, ignoring any JVM-wide proxy settings.
		super(new Socket(Proxy.NO_PROXY));
		init(null, new InetSocketAddress(destIP, destPort));
	}

	/**
	 * Construct an <code>Endpoint</code> connected to the given address and
	 * port.
	 */
	public DirectEndpoint(
		InetAddress						destAddress,
		int										destPort
	)
	throws IOException
	{

		super(new Socket(Proxy.NO_PROXY));
		init(null, new InetSocketAddress(destAddress, destPort));
	}

	/**
	 * Construct an <code>Endpoint</code> bound to the given local address and
	 * port, connected to the given host and port.
	 */
	public DirectEndpoint(
		String								destIP,
		int										destPort,
		InetAddress						localAddr,
		int										localPort
	)
	throws IOException
	{

		super(new Socket(Proxy.NO_PROXY));
		init(
				new InetSocketAddress(localAddr, localPort),
				new InetSocketAddress(destIP, destPort));
	}

	/**
	 * Construct an <code>Endpoint</code> bound to the given local address and
	 * port, connected to the given address and port.
	 */
	public DirectEndpoint(
		InetAddress						destAddress,
		int										destPort,
		InetAddress						localAddr,
		int										localPort
	)
	throws IOException
	{

		super(new Socket(Proxy.NO_PROXY));
		init(
				new InetSocketAddress(localAddr, localPort),
				new InetSocketAddress(destAddress, destPort));
	}

	/**
	 * Initialize the endpoint's connection.
	 *
	 * @param		bind the local address/port to bind to or <CODE>null</CODE>.
	 * @param		connect the destination address/port to which to connect.
	 *
	 * @throws	IOException if binding or connection failed.
	 */
	private void init(
		InetSocketAddress						bind,
		InetSocketAddress						connect
	)
	throws IOException
	{
		if (NetDebug.CONNECTIONS.show())
			LogSupport.message(this, "init", "Connecting to " + connect);

		Socket			s = getRealSocket();

		// Without a bind address, the socket takes an ephemeral local port during connect.
		try {
			if (bind != null)
				s.bind(bind);

			s.connect(connect);
			// This runs only after a successful connect, since a failed connect throws first.
			SYNAuthCheck(bind, connect);
		} catch (IOException iox) {
			try { getRealSocket().close(); } catch (Throwable t) { /* ignore */ }
			throw iox;
		}
	}

	/**
	 * Check for SYN/RST denials of service by some system configurations. If
	 * the connection is reset it is re-established, up to the configured
	 * number of attempts.
	 *
	 * @throws	IOException if binding or reconnecting a retried socket fails.
	 */
	private void SYNAuthCheck(
		InetSocketAddress							bind,
		InetSocketAddress							connect
	)
	throws IOException
	{
		if (!NetTuning.SynAuth.getBooleanValue())
			return;

		int                   attempts = NetTuning.SynAuthRetries.getIntValue();
		long                  delay = NetTuning.SynAuthDelay.getLongValue();
		int                   resetWait = NetTuning.SynAuthRstWait.getIntValue();
		int                   delayInc = NetTuning.SynAuthDelayInc.getIntValue();
		Socket                s = getRealSocket();
		// The original read timeout is saved once and restored on the current socket after a data
		// read or a timeout.
		int                   timeout = s.getSoTimeout();

		// A retry count of zero or less skips the check entirely.
		while (attempts-- > 0) {

			// The timeout and reset catches must stay ahead of the IOException catch, since both
			// are IOExceptions.
			try {

				s.setSoTimeout(resetWait);

				PushbackInputStream istr = (PushbackInputStream)getInputStream();
				int                 data = istr.read();

				// A byte read here is pushed back so later reads still see it. End of stream (-1)
				// pushes nothing.
				if (data >= 0)
					istr.unread(data);

				if (NetDebug.CONNECTIONS.show()) {

					LogSupport.message(
							this,
							"SynAuthCheck",
							connect + ": Data available - continuing.");
				}

				s.setSoTimeout(timeout);
				break;

			} catch (SocketTimeoutException stx) {

				if (NetDebug.CONNECTIONS.show()) {

					LogSupport.message(
							this,
							"SynAuthCheck",
							connect + ": No RST continuing...");
				}

				s.setSoTimeout(timeout);
				break;

			} catch (SocketException rst) {

				if (NetDebug.CONNECTIONS.show()) {

					LogSupport.message(
							this,
							"SynAuthCheck",
							connect + ": " + rst.getMessage() + " - Auth?");
				}

				// A reset socket cannot be reused, so a fresh unproxied socket replaces it and the
				// loop tests the new connection.
				try { s.close(); } catch (Throwable t) { /* ignore */ }

				s = new Socket(Proxy.NO_PROXY);
				setSocket(s);

				if (delay > 0) {

					try { Thread.sleep(delay); } catch (InterruptedException ix) { /* ignore */ }
					// The pause grows by a fixed step on each retry: a delay of 100 with an
					// increment of 50 sleeps 100, 150, then 200. A delay of zero or less never
					// sleeps or grows.
					delay += delayInc;
				}

				if (NetDebug.CONNECTIONS.show()) {

					LogSupport.message(
							this,
							"SynAuthCheck",
							connect + ": Retrying...");
				}

				if (bind != null)
					s.bind(bind);

				s.connect(connect);

			} catch (IOException iox) {

				break;
			}
		}
	}
}
