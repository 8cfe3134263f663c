package com.dormelio.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An <CODE>EndpointListener</CODE> listens for connections on a TCP socket
 * and, for each new connection, creates an {@link Endpoint} to represent the
 * connection. Clients specify one or more tunneling methods, each served by
 * a {@link ConnectionHandler} that is loaded by name, through which new
 * connections are passed.
 * <P>
 * If only the "Direct" method is specified, {@link #accept} accepts
 * connections straight from the listening socket. Otherwise a daemon thread
 * accepts connections and hands each one to a thread pool, where the
 * handlers are checked in turn; the handler that takes a connection passes
 * its result on to the queue read by {@link #accept}. Connections that no
 * handler takes, or that arrive while the pool is full, are closed.
 */

public class EndpointListener implements Runnable
{
	/** This is the port on which to listen for connections. */
	private int port = 0;
	/**
	 * This is the address on which to listen - null indicates any attached
	 * address.
	 */
	private InetAddress bindAddr = null;
	/**
	 * This is the number of pending connections allowed as per the "backlog"
	 * parameter to {@link ServerSocket}.
	 */
	private int backlog = 50;
	/** This is the timeout for accept, measured in seconds. */
	private int soTimeout = 0;

	/** This lock for consistency of socket state. */
	private Object lock = new Object();
	/**
	 * This is the socket on which connections are being listened for (null if
	 * closed).
	 */
	private ServerSocket socket = null;
	/**
	 * This is the queue used to communicate with the listen thread in order to
	 * implement timeouts.
	 */
	private LinkedList queue = null;
	/** This is the thread that listens for connections. */
	private Thread thread = null;
	/**
	 * This is the list of ConnectionHandlers that will be used to accept
	 * incoming connection requests.
	 */
	private LinkedList<ConnectionHandler> handlers =
			new LinkedList<ConnectionHandler>();
	/** This is the thread pool to use for accepting connections. */
	private Executor acceptExec = null;

	/**
	 * Construct a new <CODE>EndpointListener</CODE> with the specified set of
	 * tunneling connection filters, binding to all available addresses and
	 * using a backlog of 50 connections.
	 *
	 * @param protocols    comma-separated list of connection filters to
	 *                     support
	 * @param port         the port to listen on - zero implies any free port
	 * @exception  IOException  if a filter could not be found or the
	 *                          listening socket could not be created
	 */

	public EndpointListener(String protocols, int port)
			throws IOException
	{
		// Uses the same backlog of 50 and any-address binding that the field defaults describe.
		this(protocols, port, 50, null);
	}

	/**
	 * Construct a new <CODE>EndpointListener</CODE> with the specified set of
	 * tunneling connection filters. This operates exactly like the 2-arg
	 * constructor, but allows changing the backlog size.
	 *
	 * @param protocols    comma-separated list of filters to support
	 * @param port         the port to listen on - zero implies any free port
	 * @param backlog      the number of queued connections to hold in the
	 *                     system
	 * @exception  IOException  if a filter could not be found or the
	 *                          listening socket could not be created
	 */

	public EndpointListener(String protocols, int port, int backlog)
			throws IOException
	{
		this(protocols, port, backlog, null);
	}

	/**
	 * Construct a new <CODE>EndpointListener</CODE> with the specified set of
	 * tunneling connection filters. This operates exactly like the 2-arg
	 * constructor, but allows changing the backlog size and explicitly binds
	 * to a specific address.
	 *
	 * @param protocols    comma-separated list of filters to support
	 * @param port         the port to listen on - zero implies any free port
	 * @param backlog      the number of queued connections to hold in the
	 *                     system
	 * @param bindAddr     the network address to bind to - null implies any
	 *                     attached address
	 * @exception  IOException  if a filter could not be found or the
	 *                          listening socket could not be created
	 */

	public EndpointListener(String protocols, int port, int backlog,
			InetAddress bindAddr)
			throws IOException
	{
		// These three fields must be set before parseProtocols, which opens the socket with them
		// and then replaces port and bindAddr with the values actually bound.
		this.port = port;
		this.bindAddr = bindAddr;
		this.backlog = backlog;

		// Handlers are loaded before the socket is opened, so an unknown protocol name fails the
		// constructor without binding a port.
		parseProtocols(protocols);
	}

	/**
	 * Accept a single connection and return the <CODE>Endpoint</CODE>
	 * associated with it, blocking until one is available.
	 * <P>
	 * If a timeout is set and expires before a connection is available, an
	 * {@link InterruptedIOException} is thrown.
	 *
	 * @return Endpoint    an Endpoint representing the accepted connection
	 * @exception  IOException  if the listener is closed, the timeout expired
	 *                          or some other error occurred
	 */

	public Endpoint accept()
			throws IOException
	{
		// Both fields are read once without the lock because close may null them at any moment.
		// Indirect mode is tested first since the socket also stays open in that mode.
		ServerSocket direct = socket;
		LinkedList<Object> indirect = queue;
		if (indirect != null){
			Object obj = null;
			synchronized (indirect){
				long timeoutAt = 0L;

				/*
				 * Compute the timeout time, if necessary.
				 */
				if (soTimeout
						<= 0){
					timeoutAt = -1L;
				} else{
					// soTimeout is in seconds here. For example, 5 gives a deadline 5000 ms after
					// now, and zero or less gives -1, meaning wait with no limit.
					timeoutAt = System.currentTimeMillis() + (soTimeout * 1000);
				}

				/*
				 * Wait until the queue holds an object.
				 */
				while (indirect.isEmpty()){
					// The loop rechecks after every wake, because wait can return early and
					// notifyAll wakes every blocked caller while only one can take each entry.
					if (timeoutAt > 0L){
						long now = System.currentTimeMillis();
						long delay = timeoutAt - now;
						if (delay <= 0L){
							throw new InterruptedIOException();
						}

						try{
							indirect.wait(delay);
						}
						catch (InterruptedException ex){
							throw new InterruptedIOException();
						}
					} else{
						try{
							indirect.wait();
						}
						catch (InterruptedException ex){
							throw new InterruptedIOException();
						}
					}
				}

				// Entries are either Endpoints or IOExceptions. close puts its exception at the
				// head so a blocked caller sees it before any queued connection.
				obj = indirect.removeFirst();
			}

			if (obj instanceof IOException){
				throw (IOException) obj;
			} else if (obj instanceof Endpoint){
				return (Endpoint) obj;
			} else{
				throw new IllegalStateException("Invalid object in EndpointListener "
						+ "queue.");
			}
		} else if (direct != null){
			// In direct mode the ServerSocket's own timeout decides how long this blocks.
			Socket s = direct.accept();
			return new ProxyEndpoint(s);
		} else{
			throw new SocketException("Socket is closed");
		}
	}

	/**
	 * Determine whether the <CODE>EndpointListener</CODE> has been closed.
	 *
	 * @return boolean     true if the EndpointListener is now closed
	 */

	public boolean isClosed()
	{
		boolean closed = false;

		synchronized (lock){
			// The listener counts as closed only once both the direct socket and the indirect
			// queue are gone.
			closed = (socket == null) && (queue == null);
		}

		return closed;
	}

	/**
	 * Close the <CODE>EndpointListener</CODE>. A pending {@link #accept} is
	 * woken up and fails with a {@link SocketException}, as do later calls
	 * to it.
	 * <P>
	 * This method has no effect after the <CODE>EndpointListener</CODE> has
	 * already been closed.
	 */

	public void close()
	{
		synchronized (lock){
			if (socket != null){
				try{
					socket.close();
				}
				catch (IOException ex){
					// ignore...
				}
				// The field is cleared even when close fails, so a second call skips the socket.
				socket = null;
			}

			if (queue != null){
				synchronized (queue){
					for (Object o : queue){
						if (o instanceof Endpoint){
							((Endpoint) o).closeForce();
						}
					}
					queue.clear();
					queue.addFirst(new SocketException("Socket is closed"));
					queue.notifyAll();
					// Clearing queue sends later accept calls to the closed branch, while the
					// exception added above wakes the caller already waiting.
					queue = null;
				}
			}

			if (acceptExec instanceof ThreadPoolExecutor){
				((ThreadPoolExecutor) acceptExec).shutdown();
			}

			if (thread != null){
				// The listen thread also stops without this, because closing the socket makes its
				// blocked accept throw and end the loop.
				thread.interrupt();
				thread = null;
			}
		}
	}

	/**
	 * Close the <CODE>EndpointListener</CODE>, ignoring any problem that
	 * occurs during the close.
	 */

	public void closeForce()
	{
		// Swallows every Throwable, including runtime errors.
		try{
			close();
		}
		catch (Throwable t){
		}
	}

	/**
	 * Retrieve the timeout set for accepting connections.
	 *
	 * @return the current timeout
	 */

	public int getSoTimeout()
	{
		return soTimeout;
	}

	/**
	 * Set the timeout for this <CODE>EndpointListener</CODE> to use when
	 * listening for connections. Zero (the default) means blocking
	 * indefinitely.
	 *
	 * @param timeout  the timeout desired
	 * @exception  SocketException  if the timeout could not be set for some
	 *                              reason
	 */

	public void setSoTimeout(int timeout)
			throws SocketException
	{
		synchronized (lock){
			soTimeout = timeout;
			if (socket != null && queue == null){
				// The timeout is in seconds, as for the queue wait in accept; the listening socket
				// takes milliseconds.
				socket.setSoTimeout(timeout * 1000);
			}
		}
	}

	/**
	 * Obtain the port to which this <CODE>EndpointListener</CODE> is bound.
	 * Note that this may be different than the port specified in the
	 * constructor if that was specified as zero.
	 *
	 * @return the port the EndpointListener is using
	 */

	public int getLocalPort()
	{
		// After construction this is the bound port, so a requested port of zero reads back as the
		// port actually chosen.
		return port;
	}

	/**
	 * Obtain the address to which this <CODE>EndpointListener</CODE> is bound.
	 *
	 * @return the address the EndpointListener is using
	 */

	public InetAddress getInetAddress()
	{
		return bindAddr;
	}


	/**
	 * Determine whether a handler for the given tunneling method can be
	 * loaded. The name is insensitive to case.
	 *
	 * @param name the name of the tunneling method
	 * @return boolean     true if the method is loaded and can be used by
	 *                     this EndpointListener
	 */

	public static boolean isTunnelMethodAvailable(String name)
	{
		// A handler is loaded and instantiated just for this test, then discarded.
		return getConnectionHandler(name) != null;
	}

	/**
	 * Given the list of protocol filters specified by the user, load their
	 * handlers and open the listening socket. A universal handler (one that
	 * accepts any connection) is checked after all others, and only one may
	 * be specified. Unless only "Direct" is requested, the accept thread and
	 * its thread pool are started.
	 *
	 * @param protocols    the list of protocols supported
	 * @exception  IOException  if a handler could not be found, more than one
	 *                          universal handler was given, or the listening
	 *                          socket could not be created
	 */

	private void parseProtocols(String protocols)
			throws IOException
	{
		StringTokenizer parser = new StringTokenizer(protocols, ",");
		// This stays true only when every token is "Direct". An empty protocol string also leaves
		// it true, with no handlers.
		boolean direct = true;
		String universalName = null;
		ConnectionHandler universalHandler = null;
		while (parser.hasMoreTokens()){
			// Spaces around the commas are ignored.
			String token = parser.nextToken().trim();
			if (!token.equalsIgnoreCase("Direct")){
				direct = false;
			}
			ConnectionHandler handler = getConnectionHandler(token);
			if (handler == null){
				throw new EndpointException("Handler for protocol '" + token
						+ "' not found.");
			} else if (handler.isUniversal()){
				// A second universal handler is rejected, because whichever one is checked first
				// would take every connection.
				if (universalHandler != null){
					throw new EndpointException("Only one of '" + token + "' and '"
							+ universalName + "' may be specified as "
							+ "tunneling methods, as both "
							+ "will accept ANY connection.");
				}
				universalHandler = handler;
				universalName = token;
			} else{
				handlers.addLast(handler);
			}
		}
		// The universal handler goes last so the specific handlers get to check each connection
		// first.
		if (universalHandler != null){
			handlers.addLast(universalHandler);
		}

		synchronized (lock){
			// The socket is created under the lock so that close and isClosed never see half-built
			// state.
			socket = new ServerSocket(port, backlog, bindAddr);
			bindAddr = socket.getInetAddress();
			port = socket.getLocalPort();

			if (!direct){
				// The pool grows past one thread only once its bounded queue is full. With the
				// defaults, 128 tasks wait before threads are added, up to 32, after which execute
				// rejects.
				acceptExec = new ThreadPoolExecutor(1,
						NetTuning.DOSAcceptPoolMax.getIntValue(),
						NetTuning.DOSAcceptPoolTimeout.getLongValue(),
						TimeUnit.SECONDS,
						new ArrayBlockingQueue<Runnable>(
								NetTuning.DOSAcceptBacklog.getIntValue()));
				queue = new LinkedList();
				thread = new Thread(this);
				// A daemon thread, so the listener does not keep the JVM alive.
				thread.setDaemon(true);
				thread.setPriority(Thread.NORM_PRIORITY);
				thread.start();
			}
		}
	}

	/**
	 * Load and instantiate the ConnectionHandler for the specified tunneling
	 * method name. A method "xyz" maps to the class
	 * <CODE>com.dormelio.net.xyz.XyzConnectionHandler</CODE>.
	 *
	 * @param method the tunneling method name
	 * @return ConnectionHandler instance or null if it cannot be loaded
	 */

	private static ConnectionHandler getConnectionHandler(String method)
	{
		// The name is normalized, so "DIRECT" and "direct" both map to
		// com.dormelio.net.direct.DirectConnectionHandler.
		String name = method.substring(0, 1).toUpperCase(Locale.ENGLISH) +
				method.substring(1).toLowerCase(Locale.ENGLISH);
		String hPath = "com.dormelio.net." +
				name.toLowerCase(Locale.ENGLISH) +
				"." + name + "ConnectionHandler";
		Class hClass = null;
		try{
			hClass = Class.forName(hPath);
		}
		catch (ClassNotFoundException ex){
			return null;
		}
		try{
			return (ConnectionHandler) hClass.newInstance();
		}
		catch (Exception ex){
			// A failed instantiation or cast also yields null, which parseProtocols reports as
			// "not found".
			return null;
		}
	}


	/**
	 * This is the body of the listening thread: it accepts connections and
	 * passes each one to the thread pool for the handlers to check.
	 */

	@Override
	public void run()
	{
		// If close ran before this thread started, queue is already null and the thread exits.
		ServerSocket mySocket = socket;
		final LinkedList myQueue = queue;
		if (myQueue == null){
			return;
		}

		while (!isClosed()){
			Socket s = null;
			try{
				s = mySocket.accept();
			}
			catch (InterruptedIOException stx){
				synchronized (myQueue){
					myQueue.addLast(stx);
					myQueue.notifyAll();
				}
				continue;
			}
			catch (IOException ex){
				// Any other failure, including the socket closed by close, is queued and then ends
				// indirect mode.
				synchronized (myQueue){
					myQueue.addLast(ex);
					myQueue.notifyAll();
				}

				synchronized (lock){
					queue = null;
					thread = null;
				}
				break;
			}

			// The connection is wrapped here so that both the pool task and the rejection path
			// close the same object.
			final Endpoint ep = new ProxyEndpoint(s);

			/*
			 * Submit the task for execution.
			 */
			try{
				// When the pool is at its maximum and its queue is full, execute throws, and the
				// connection is closed rather than blocking this loop.
				acceptExec.execute(new Runnable()
				{
					@Override
					public void run()
					{
						Endpoint endpoint = ep;
						LinkedList queue = myQueue;

						/*
						 * Check each handler in turn for compatibility with the
						 * connection. If accepted, dispatch then stop checking.
						 */
						for (ConnectionHandler handler : handlers){
							if (handler.check(endpoint)){
								handler.accept(endpoint, queue);
								// The handler now owns the endpoint, and clearing the local keeps
								// it from being closed below.
								endpoint = null;
								break;
							}
						}

						/*
						 * If the endpoint was not accepted, close it.
						 */
						if (endpoint != null){
							endpoint.closeForce();
						}
					}
				});
			}
			catch (RejectedExecutionException e){
				//Queue is full, reject connection
				ep.closeForce();
			}
		}
	}
}
