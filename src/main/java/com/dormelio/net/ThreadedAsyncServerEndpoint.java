package com.dormelio.net;

import com.dormelio.util.CircularWorkQueue;
import com.dormelio.util.WorkerPool;
import com.dormelio.util.log.LogSupport;

import java.io.IOException;
import java.io.InterruptedIOException;

/**<p>
 * <code>ThreadedAsyncServerEndpoint</code> blocks in a separate thread
 * and notifies its listener by posting to a Runnable queue.  It uses a
 * synchronous {@link EndpointListener} to get the
 * {@link Endpoint Endpoints} and wraps each accepted one in
 * a {@link ThreadedAsyncEndpoint}.
 */
public class ThreadedAsyncServerEndpoint extends AsyncServerEndpoint
{
	/** The shared queue for listener notifications */
	private static CircularWorkQueue queue
						= new CircularWorkQueue(512);
	/** The pool of threads for this queue */
	private static WorkerPool pool
						= new WorkerPool("ThreadedAsyncEndpointWorker",
									queue, 8);

	/**
	 * The endpoint listener used to receive connections.
	 */
	private EndpointListener lst;
	/**
	 * The thread used while blocking in accept().
	 */
	private Thread thread;

	/**
	 * Used by closer and listener to know when to quit.
	 */
	private volatile boolean isOpen = true;

	/**
	 * If EndpointListener construction throws, no listener thread is started and thread stays
	 * null.
	 */
	public void parseProtocols(String protocols) throws IOException
	{
		// This will throw if it can't create a listener
		lst = new EndpointListener(protocols, port, backlog, bindAddr);
		thread = new Thread(runnable, "ThreadedAsyncServerEndpoint listener");
		thread.start();
	}

	/**
	 * isOpen is volatile so the listener loop sees false; the interrupt wakes the thread if it is
	 * parked in wait below.
	 */
	public void beginClose()
	{
		isOpen = false;
		lst.closeForce(); // ends a blocked accept and frees the port
		thread.interrupt();
	}

	/**
	 * Runs on the listener thread. An InterruptedIOException just retries accept. Any other
	 * IOException is reported once on a worker, after which the thread accepts nothing more and
	 * waits until beginClose.
	 */
	public void doListen()
	{
		while (isOpen)
		{
			try
			{
				Endpoint ep;

				try
				{
					ep = lst.accept();

				} catch (InterruptedIOException ix)
				{
					continue;

				} catch (IOException t)
				{
					if (isOpen) // not the end of accept caused by beginClose
					{
						queue.execute(new ExRun(t));
					}
					while (isOpen)
					{
						// Wait until the endpoint is closed
						synchronized (this)
						{
							try
							{
								wait();

							} catch (InterruptedException ix)
							{
							}
						}
					}
					continue;
				}

				// Each accepted endpoint is wrapped and handed to asyncAccept on the shared worker
				// pool, never on the accept thread.
				AsyncEndpoint aep = new ThreadedAsyncEndpoint(ep);
				queue.execute(new AcceptRun(aep));

			} catch (Throwable t)
			{
				/* Ignore and keep listening */
			}
		}
		// asyncClose is posted exactly once, after the loop ends.
		queue.execute(closer); // Notify the close on a worker thread
	}

	class ExRun implements Runnable
	{
		IOException iox;

		public ExRun(IOException x)
		{
			iox = x;
		}

		public void run()
		{
			try
			{
				listener.asyncException(
						ThreadedAsyncServerEndpoint.this, iox);

			} catch (Throwable t)
			{
				LogSupport.exception(this, "run", t, true);
			}
		}
	}

	class AcceptRun implements Runnable
	{
		AsyncEndpoint aep;

		public AcceptRun(AsyncEndpoint ep)
		{
			aep = ep;
		}

		public void run()
		{
			try
			{
				listener.asyncAccept(aep);

			} catch (Throwable t)
			{
				LogSupport.exception(this, "run", t, true);
			}
		}
	}

	private Runnable closer = new Runnable()
	{
		public void run()
		{
			try
			{
				listener.asyncClose(ThreadedAsyncServerEndpoint.this);

			} catch (Throwable t)
			{
				LogSupport.exception(this, "run", t, true);
			}
		}
	};

	private Runnable runnable = new Runnable()
	{
		public void run()
		{
			doListen();
		}
	};
}
