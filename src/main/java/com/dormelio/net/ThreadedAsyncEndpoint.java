package com.dormelio.net;

import com.dormelio.util.MTPriorityQueue;
import com.dormelio.util.QueuedProcessor;
import com.dormelio.util.log.LogSupport;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketException;

/**<p>
 * <code>ThreadedAsyncEndpoint</code> implements an asynchronous endpoint
 * by creating a synchronous endpoint and performing all asynchronous operations
 * in separate threads.
 * </p>
 *
 */
public class ThreadedAsyncEndpoint extends AbstractAsyncEndpoint
{
	/**
	 * Shared by both queues. Each queued object is cast to a request; a non-request that is an
	 * Endpoint is force-closed instead.
	 */
	class QueueProcessor implements QueuedProcessor
	{
		public void discard(Object qObject)
		{
			// An object handed to discard is disposed without being executed.
			AsyncIORequestImpl req = (AsyncIORequestImpl) qObject;
			req.dispose();
		}

		public void idle()
		{
		}

		public void process(Object qObject, Object queueObject)
		{
			try
			{
				AsyncIORequestImpl req = (AsyncIORequestImpl) qObject;
				execute(req);

			} catch (ClassCastException ccx)
			{
				// Close endpoint
				if (qObject instanceof Endpoint)
				{
					Endpoint ep = (Endpoint) qObject;
					ep.closeForce();
				}
			}
		}

		void execute(AsyncIORequestImpl req)
		{
			req.execute();
		}
	}

	QueueProcessor processor = new QueueProcessor();

	/**
	 * The synchronous endpoint to use
	 */
	Endpoint ep;
	/**
	 * Input stream used by input thread
	 */
	InputStream istr;
	/**
	 * Output stream used by output thread
	 */
	OutputStream ostr;

	/**
	 * Queue for output threads
	 */
	MTPriorityQueue outputQueue = new MTPriorityQueue(
			"AsyncIO Output", processor);
	/**
	 * Queue for input threads
	 */
	MTPriorityQueue inputQueue = new MTPriorityQueue(
			"AsyncIO Input", processor);
	/**
	 * True if the underlying endpoint is or will be secure
	 */
	boolean secure = false;

	/**
	 * Constructs a ThreadedAsyncEndpoint w/o an underlying synchronous
	 * endpoint.
	 */
	ThreadedAsyncEndpoint()
	{
	}

	/**
	 * Creates a ThreadedAsyncEndpoint on the given real endpoint.
	 * 
	 * @param   ep
	 *          the real endpoint carrying the communications
	 * 
	 * @throws  IOException
	 *          if an error occurs constructing the object
	 */
	ThreadedAsyncEndpoint(Endpoint ep) throws IOException
	{
		// The streams are fetched once here; actualRead and actualWrite use these cached streams,
		// not ep.
		this.ep = ep;
		istr = ep.getInputStream();
		ostr = ep.getOutputStream();

		// Already connected; set the connected state directly
		state.set(ST_CONNECTED);
	}

	public InetAddress getInetAddress()
	{
		return ep.getInetAddress();
	}


	public int getPort()
	{
		return ep.getPort();
	}


	public InetAddress getLocalAddress()
	{
		return ep.getLocalAddress();
	}


	public int getLocalPort()
	{
		return ep.getLocalPort();
	}


	public int getLinger() throws SocketException
	{
		return ep.getSoLinger();
	}


	public void setLinger(int linger) throws SocketException
	{
		// A linger of zero or less disables SO_LINGER; a positive value enables it with that many
		// seconds.
		ep.setSoLinger(linger > 0, linger);
	}


	public boolean getTcpNoDelay() throws SocketException
	{
		return ep.getTcpNoDelay();
	}


	public void setTcpNoDelay(boolean on) throws SocketException
	{
		ep.setTcpNoDelay(on);
	}


	/**
	 * ep is null before connect and after close, so nothing is set then; actualRead sets
	 * SO_TIMEOUT per read anyway. Failures are only logged.
	 */
	protected void setTimeoutHook()
	{
		if (ep == null)
		{
			return;
		}

		try
		{
			ep.setSoTimeout(getTimeout());
		} catch (Throwable t)
		{
			LogSupport.exception(this, "setTimeoutHook", t, true);
		}
	}


	public boolean isSecure()
	{
		return secure;
	}


	public void beginConnect(
			InetAddress addr,
			int port,
			AsyncIOListener lst)
	{
		// The called address is recorded before the state check, so it is kept even when the
		// request fails.
		setCalled(addr, port);
		AsyncIORequestImpl req = AsyncIORequestImpl.getConnectReq(
				this, addr, port, handler, lst);

		// 0 = disconnected, 1 = connect pending
		if (!state.compareAndSet(ST_DISCONNECTED, ST_CONNECTING))
		{
			req.fail(new ConnectException("AsyncEndpoint is not disconnected"));

		} else
		{
			req.execute(); // Synchronous!!!
		}
		req.dispose();
	}


	void beginTunnel(
			String host,
			int port,
			String proxy,
			int proxyPort,
			String method,
			String options,
			AsyncIOListener lst)
	{
		AsyncIORequestImpl req = AsyncIORequestImpl.getConnectReq(
				this, host, port, handler, lst);

		// Only a disconnected endpoint (state 0) may tunnel; claiming state 1 first stops a
		// concurrent connect.
		if (!state.compareAndSet(ST_DISCONNECTED, ST_CONNECTING))
		{
			req.fail(new ConnectException("AsyncEndpoint is not disconnected"));

		} else
		{
			try
			{
				ep = EndpointCaller.tunnel(
						host,
						port,
						proxy,
						proxyPort,
						method,
						options);
				istr = ep.getInputStream();
				ostr = ep.getOutputStream();
				state.set(ST_CONNECTED);
				req.dispatch();

			} catch (IOException iox)
			{
				state.set(ST_DISCONNECTED);
				req.fail(iox);
			}
		}
		req.dispose();
	}


	/**
	 * Only queues the request and returns 0 at once; the write runs on an output-queue thread.
	 */
	public int beginWrite(
			byte[] buf,
			int off,
			int len,
			AsyncIOListener lst) throws IOException
	{
		// 3 = connected
		if (state.get() != ST_CONNECTED)
		{
			throw new ConnectException("AsyncEndpoint is not connected");
		}

		AsyncIORequestImpl req = AsyncIORequestImpl.getWriteReq(
				this, buf, off, len, handler, lst);

		outputQueue.process(req);

		return 0;
	}


	/**
	 * Only queues the request and returns 0 at once; the read runs on an input-queue thread.
	 */
	protected int beginReadImpl(
			byte[] buf,
			int off,
			int len,
			AsyncIOListener lst) throws IOException
	{
		if (state.get() != ST_CONNECTED)
		{
			throw new ConnectException("AsyncEndpoint is not connected");
		}

		AsyncIORequestImpl req = AsyncIORequestImpl.getReadReq(
				this, buf, off, len, getTimeout(), handler, lst);

		inputQueue.process(req);

		return 0;
	}


	public void beginClose(AsyncIOListener lst)
	{
		// 3 = connected, 4 = close pending
		if (!state.compareAndSet(ST_CONNECTED, ST_DISCONNECTING))
		{
			AsyncIORequestImpl req = AsyncIORequestImpl.getCloseReq(
					this, handler, lst);
			req.fail(new ConnectException("AsyncEndpoint is not connected"));
			req.dispose();

		} else
		{
			super.beginClose(lst);
		}
	}


	protected int actualWrite(AsyncIORequestImpl req, byte[] buf, int off, int len) throws IOException
	{
		ostr.write(buf, off, len);

		return len;
	}


	protected int actualRead(AsyncIORequestImpl req, byte[] buf, int off, int len) throws IOException
	{
		// The deadline is absolute milliseconds; zero or less means no timeout, and SO_TIMEOUT 0
		// blocks indefinitely. A deadline 5000 ms ahead gives 5000; one already past gives 1
		// rather than 0, so the read times out instead of blocking forever.
		long deadline = req.getTimeout();
		int timeout = 0;
		if (deadline > 0)
		{
			timeout = (int) (deadline - System.currentTimeMillis());
			if (timeout <= 0)
			{
				timeout = 1;
			}
		}
		ep.setSoTimeout(timeout);

		int n = istr.read(buf, off, len);
		if (n < 0)
		{
			// A -1 would never complete the request, so the end of stream is reported as a failure.
			throw new EOFException();
		}
		return n;
	}


	/**
	 * On failure the fields are cleared and state returns to 0 so a new beginConnect is accepted,
	 * then the exception is rethrown.
	 */
	protected boolean actualConnect(AsyncIORequestImpl req, InetAddress addr, int port) throws IOException
	{
		try
		{
			ep = EndpointCaller.direct(addr, port);
			istr = ep.getInputStream();
			ostr = ep.getOutputStream();
			state.set(ST_CONNECTED);

			return true;

		} catch (IOException iox)
		{
			ep = null;
			istr = null;
			ostr = null;
			state.set(ST_DISCONNECTED);
			throw iox;
		}
	}


	/**
	 * Closes the socket first so threads blocked reading it get an exception, then disables and
	 * stops both queues; state goes back to 0 only at the end.
	 */
	protected boolean actualClose(AsyncIORequestImpl req) throws IOException
	{
		Endpoint closing = ep;
		ep.closeForce(); /* Input readers need to die quickly */
		ep = null;
		istr = null;
		ostr = null;

		// Shutdown queues

		outputQueue.setEnabled(false);
		inputQueue.setEnabled(false);
		outputQueue.process(closing);

		outputQueue.stop(true); /* Kill the guys blocked on output */
		inputQueue.stop(false); /* Kill the guys blocked on input */

		// Reset state last so we don't allow retries in a race
		state.set(ST_DISCONNECTED);

		return true;
	}
}
