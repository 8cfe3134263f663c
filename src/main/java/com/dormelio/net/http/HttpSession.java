package com.dormelio.net.http;

import com.dormelio.net.AbstractEndpoint;
import com.dormelio.net.Endpoint;
import com.dormelio.net.EndpointOptions;
import com.dormelio.net.NetDebug;
import com.dormelio.net.ProxySocket;
import com.dormelio.util.LightweightTimer;
import com.dormelio.util.crypto.DiffieHellman;
import com.dormelio.util.log.LogSupport;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * An HTTP server side session.
 *
 */public class HttpSession
    extends AbstractEndpoint
    implements Endpoint, HttpDataHandler
{
    /**
     * A short setup timeout before the session is closed.
     */
    public static final int START_TIMEOUT = 15000;
    /**
     * The wait for join requests before falling back to queued mode.
     */
    public static final int PING_TIMEOUT = 10000;
    /**
     * The buffer size for high speed operation.
     */
    public static final int BUFFER_SIZE = 64 * 1024;

    /**
     * The next session ID to use.
     */
    private static int nextID = -1;

    /**
     * The current sessions.  (Key:java.lang.Integer, Value:HttpSession)
     */
    private static Map<Integer, HttpSession> sessions = new HashMap<>();

    /**
     * A read buffer for streaming operations.
     */
    private byte[] hdBuf = null;
    /**
     * The connection in use for read/input (if defined).
     */
    private HttpConnection cRead = null;
    /**
     * The connection in use for write/output (if defined).
     */
    private HttpConnection cWrite = null;
    /**
     * The read sync lock.
     */
    private Object rLock = new Object();
    /**
     * The write sync lock.
     */
    private Object wLock = new Object();
    /**
     * The saved read endpoint options.
     */
    private EndpointOptions rOpts = new EndpointOptions();
    /**
     * The saved write endpoint options.
     */
    private EndpointOptions wOpts = new EndpointOptions();
    /**
     * The output stream for this socket (if bound).
     */
    private OutputStream ostr = null;
    /**
     * The input stream for this socket (if bound).
     */
    private InputStream istr = null;
    /**
     * The internal input stream for this socket (if bound).
     */
    private PushbackInputStream userIstr = null;
    /**
     * The mode change watch object.
     */
    private Object modeLock = new Object();
    /**
     * The session mode (0 pending, 1 queued, 2 joined, -2 closed).
     */
    private int mode = 0;
    /**
     * The server session ID.
     */
    private int id = -1;
    /**
     * The input data buffer (client to server queued mode).
     */
    private CircularBuffer inBuf = null;
    /**
     * The output data buffer (server to client queued mode).
     */
    private CircularBuffer outBuf = null;
    /**
     * The pending join requests.
     */
    private Set<Endpoint> pending = new HashSet<>();
    /**
     * The authentication engine.
     */
    private DiffieHellman auth = new DiffieHellman();
    /**
     * The short timeout for the setup phase.
     */
    private LightweightTimer setupWatchdog = null;
    /**
     * The end/socket style configurable options.
     */
    private EndpointOptions opts = new EndpointOptions();
    /**
     * The session remote IP address.
     */
    private InetAddress remoteAddr = null;
    /**
     * The session remote port.
     */
    private int remotePort = -1;
    /**
     * The session local IP address.
     */
    private InetAddress localAddr = null;
    /**
     * The session local port.
     */
    private int localPort = -1;

    /**
     * Create a new session.
     *
     * @param id The session identifier
     * @param ep The starting endpoint
     * @param q  The endpoint queue
     */
    HttpSession(int id, Endpoint ep, LinkedList<Endpoint> q)
    {
        // The remote and local addresses are copied from the starting endpoint so they stay
        // readable after that endpoint goes away.
        this.id = id;
        remoteAddr = ep.getInetAddress();
        remotePort = ep.getPort();
        localAddr = ep.getLocalAddress();
        localPort = ep.getLocalPort();
        // The watchdog closes the session if it neither joins nor falls back to queued mode within
        // START_TIMEOUT (15 seconds); getChallenge and authenticateJoin cancel it.
        setupWatchdog = new LightweightTimer((byte) 1, new Runnable() {
            public void run()
            {
                close(); // timed out
            }
        });
        setupWatchdog.scheduleIn(START_TIMEOUT);
    }

    /**
     * Get the session identifier.
     *
     * @return The session identifier
     */
    public int getID()
    {
        return id;
    }

    /**
     * Get the authentication challenge.  If no join request arrives in
     * time, the session switches to queued mode.
     *
     * @return The challenge string or null
     */
    public String getChallenge()
    {
        synchronized (this) {
            // Absolute deadline, so a wakeup from join() or an interrupt only waits for the
            // remaining part of PING_TIMEOUT.
            long timeout = System.currentTimeMillis() + PING_TIMEOUT;
            while (pending.isEmpty()) {
                long delay = timeout - System.currentTimeMillis();
                if (delay <= 0) {
                    // Leaving mode 0 first makes every later join() return false, so no endpoint
                    // can be added while the queued buffers are built.
                    setMode(1); // queued
                    setupWatchdog.cancel();
                    // hdBuf bounds each queued transfer chunk to 4096 bytes.
                    hdBuf = new byte[4096];
                    inBuf = new CircularBuffer(BUFFER_SIZE);
                    inBuf.setExceptionMode(1); // read
                    // Takes the session read timeout current at this moment; setSoTimeout keeps it
                    // in step afterwards.
                    inBuf.setReadTimeout(opts.getSoTimeout());
                    outBuf = new CircularBuffer(BUFFER_SIZE);
                    outBuf.setExceptionMode(2); // write
                    pending.clear();
                    return(auth.getChallenge());
                }
                try {
                    // An interrupt is swallowed and the loop waits again for the time left.
                    wait(delay);
                } catch (InterruptedException ex) { }
            }
            // Reached once at least one join request is pending; the session stays in mode 0 until
            // authenticateJoin.
            return(auth.getChallenge());
        }
    }

    /**
     * Get the session mode.
     *
     * @return The session mode
     */
    public int getMode()
    {
        return(mode);
    }

    /**
     * Change the mode and signal anything waiting on the mode.
     *
     * @param newMode The new mode
     */
    private void setMode(int newMode)
    {
        // All mode changes go through here so waitMode callers are woken.
        synchronized (modeLock) {
            mode = newMode;
            modeLock.notifyAll();
        }
    }

    /**
     * Wait for a mode change.
     *
     * @param timeout The maximum wait in millis or zero to wait forever
     * @return The mode or -1 if interrupted
     */
    public int waitMode(long timeout)
    {
        synchronized (modeLock) {
            // Only the pending mode (0) blocks; any other mode, including closed, returns at once.
            long deadline = System.currentTimeMillis() + timeout;
            while (mode == 0) {
                long delay = 0;
                if (timeout > 0) {
                    delay = deadline - System.currentTimeMillis();
                    if (delay <= 0) {
                        break;
                    }
                }
                try {
                    modeLock.wait(delay);
                } catch (InterruptedException ex) { return(-1); }
            }
        }
        return(mode);
    }

    /**
     * Set the authentication response key data for the session.
     *
     * @param response The base64 response datagram
     */
    public void setResponse(String response)
    {
        synchronized (auth) {
            auth.setResponse(response);
        }
    }

    /**
     * Get the authentication key length.
     *
     * @return The number of bytes to create the key buffer
     */
    public int getKeyLength()
    {
        return(DiffieHellman.getKeyLength());
    }

    /**
     * Add a join request to the session.
     *
     * @param ep The request
     * @return True if added, false if the session is no longer pending
     */
    boolean join(Endpoint ep)
    {
        synchronized (this) {
            // Joins are only accepted while pending; after queued, joined or closed mode they are
            // refused.
            if (mode != 0) {
                return(false);
            }
            pending.add(ep);
            // Wakes getChallenge, which waits on this session for a join request.
            notifyAll();
            return(true);
        }
    }

    /**
     * Authenticate incoming data endpoints.
     *
     * @param path The data path
     * @param key  The authentication key
     * @return True if authenticated, false if no match
     */
    boolean authenticateData(String path, byte[] key)
    {
        boolean authenticated = false;
        synchronized (auth) {
            authenticated = auth.checkKey(key, path);
        }
        return(authenticated);
    }

    /**
     * Authenticate the final join(s).
     *
     * @param ep   The endpoint to authenticate
     * @param path The data path
     * @param key  The authentication key
     * @return True if authenticated, false if no match
     */
    boolean authenticateJoin(Endpoint ep, String path, byte[] key)
        throws IOException
    {
        // authenticate it

        if (!authenticateData(path, key)) {
            LogSupport.error(this, "authenticateJoin",
                             "Authentication failed - key mismatch.");
            return(false);
        }

        // if it matches, then change the mode

        synchronized (this) {
            // Only the first successful join moves the session out of pending; a later one gets
            // false.
            if (mode != 0) {
                if (NetDebug.HTTP.show()) {
                    LogSupport.message(this, "authenticateJoin",
                                       "Authenticate JOIN failed on port " +
                                       ep.getLocalPort() + " - mode=" + mode);
                }
                return(false);
            }

            // The endpoint must be one registered through join().
            if (!pending.contains(ep)) {
                return(false);
            }

            // Joined mode must be set before streams are requested, since getInputStream and
            // getOutputStream choose their type by mode.
            setMode(2); // joined
            setupWatchdog.cancel();
            // Wakes threads waiting on the session monitor, such as getChallenge.
            notifyAll();

            if (NetDebug.HTTP.show()) {
                LogSupport.message(this, "authenticateJoin",
                                   "Authenticated JOIN on port " +
                                   ep.getLocalPort());
            }
            return(true);
        }
    }

    //
    //  Implements "com.dormelio.net.Endpoint"
    //

    /**
     * Get the remote IP address.
     *
     * @return The remote IP address
     */
    public InetAddress getInetAddress()
    {
        return(remoteAddr);
    }

    /**
     * Get the remote port.
     *
     * @return The remote port
     */
    public int getPort()
    {
        return(remotePort);
    }

    /**
     * Get the HTTP proxy IP address.
     *
     * @return Null, there is no proxy
     */
    public InetAddress getProxyAddress()
    {
        return(null);
    }

    /**
     * Get the HTTP proxy port.
     *
     * @return Zero, there is no proxy
     */
    public int getProxyPort()
    {
        return(0);
    }

    /**
     * Get the session local IP address.
     *
     * @return The session local IP address
     */
    public InetAddress getLocalAddress()
    {
        return(localAddr);
    }

    /**
     * Get the session local port.
     *
     * @return The session local port
     */
    public int getLocalPort()
    {
        return(localPort);
    }

    /**
     * Get the linger time or -1 if linger is disabled.
     *
     * @return The linger time or -1 if linger is disabled
     * @throws SocketException Illegal socket state
     * @see java.net.Socket#getSoLinger
     */
    public int getSoLinger()
        throws SocketException
    {
        return(opts.getSoLinger());
    }

    /**
     * Set the linger time.
     *
     * @param on   Enable SO_LINGER option with the given time
     * @param time The linger time if enabled
     * @throws SocketException Illegal socket state
     * @see java.net.Socket#setSoLinger
     */
    public void setSoLinger(boolean on, int time)
        throws SocketException
    {
        opts.setSoLinger(on, time);
    }

    /**
     * Get the Nagle transmission delay enable.
     *
     * @return True if the Nagle algorithm is disabled
     * @see java.net.Socket#getTcpNoDelay
     */
    public boolean getTcpNoDelay()
    {
        return(opts.getTcpNoDelay());
    }

    /**
     * Set the Nagle transmission delay enable.
     *
     * @param on Disable transmission packet delay
     * @see java.net.Socket#setTcpNoDelay
     */
    public void setTcpNoDelay(boolean on)
    {
        opts.setTcpNoDelay(on);
    }

    /**
     * Get the current socket read timeout.
     *
     * @return The time in ms
     */
    public int getSoTimeout()
    {
        return(opts.getSoTimeout());
    }

    /**
     * Set the socket read timeout.
     *
     * @param timeout The read timeout in ms
     * @throws SocketException Illegal socket state
     * @see java.net.Socket#setSoTimeout
     */
    public void setSoTimeout(int timeout)
        throws SocketException
    {
        // Stored in opts so it also reaches the endpoints applied in saveOptions.
        opts.setSoTimeout(timeout);

        // if already an in buf, adjust it

        if (inBuf != null) {
            inBuf.setReadTimeout(timeout);
        }
    }

    /**
     * Get the session input data stream.
     *
     * @return The input stream
     * @see java.net.Socket#getInputStream
     */
    public InputStream getInputStream()
    {
        synchronized (this) {
            // The stream is created once, on first call; later calls return the same one whatever
            // the mode has become.
            if (istr == null) {
                switch (mode) {
                    case 2: // joined
                        istr = new ConnectionInputStream(this, this);
                        break;

                    case 1: // queued
                        istr = new QueuedInputStream(inBuf);
                        break;

                    default:
                        // Streams can only be made once the session is queued (1) or joined (2).
                        throw new IllegalStateException();
                }
                // Callers always get the pushback wrapper, which can unread up to 64 bytes.
                userIstr = new PushbackInputStream(istr, 64);
            }
        }
        return(userIstr);
    }

    /**
     * Get the session output data stream.
     *
     * @return The output stream
     * @see java.net.Socket#getOutputStream
     */
    public OutputStream getOutputStream()
    {
        synchronized (this) {
            if (ostr == null) {
                switch (mode) {
                    case 2: // joined
                        ostr = new ConnectionOutputStream(this);
                        break;

                    case 1: // queued
                        ostr = new QueuedOutputStream(outBuf);
                        break;

                    default:
                        throw new IllegalStateException();
                }
            }
        }
        return(ostr);
    }

    /**
     * Close the HTTP endpoint.  If the endpoint is already closed, nothing
     * happens.
     */
    public void close()
    {
        // detach/close each stream (if any)

        synchronized (rLock) {
            // Detaching before closing wakes a readAttach thread blocked on rLock so it can
            // restore the endpoint options and return.
            if (cRead != null) {
                HttpConnection c = cRead;
                readDetach(c, "Connection closed");
                c.close();
            }
        }
        synchronized (wLock) {
            if (cWrite != null) {
                HttpConnection c = cWrite;
                writeDetach(c, "Connection closed");
                c.close();
            }
        }

        // close the buffers

        synchronized (this) {
            // Closing the buffers wakes queued-mode stream users.
            if (inBuf != null) {
                inBuf.close();
            }
            if (outBuf != null) {
                outBuf.close();
            }
            // The session is removed from the table before it is marked closed, so findSession no
            // longer returns it.
            removeSession(id);
            setMode(-2); // closed
        }
    }

    /**
     * Closes the session.  This has the same effect as normal close().
     *
     * @see #close
     */
    public void closeForce()
    {
        close();
    }

    /**
     * Determine if the endpoint is closed.
     *
     * @return True if closed
     * @see java.net.Socket#isClosed
     */
    public synchronized boolean isClosed()
    {
        return(mode == -2);
    }

    /**
     * Determine if the endpoint is connected to a peer.
     *
     * @return True if the session has left the pending state and has
     *         not failed
     */
    public synchronized boolean isConnected()
    {
        // True for queued (1), joined (2) and closed (-2).
        return((mode != 0) &&
               (mode != -1));
    }

    /**
     * Determine if the endpoint is running full-duplex.
     *
     * @return True if the session is joined
     */
    public boolean isFullDuplex()
    {
        // Not synchronized; reads mode without taking the session lock.
        return(mode == 2);
    }

    /**
     * Set the output stream buffer size (Ignored for now).
     *
     * @param size The size in bytes
     * @throws SocketException Socket is closed
     * @see java.net.Socket#setSendBufferSize
     */
    public void setSendBufferSize(int size)
        throws SocketException
    {
    }

    /**
     * Return the current output stream buffer size (Ignored for now).
     *
     * @return Always -1
     * @throws SocketException Socket is closed
     * @see java.net.Socket#getSendBufferSize
     */
    public int getSendBufferSize()
        throws SocketException
    {
        return(-1);
    }

    /**
     * Set the input stream buffer size (Ignored for now).
     *
     * @param size The size in bytes
     * @throws SocketException Socket is closed
     * @see java.net.Socket#setReceiveBufferSize
     */
    public void setRecvBufferSize(int size)
        throws SocketException
    {
    }

    /**
     * Return the current input stream buffer size (Ignored for now).
     *
     * @return Always -1
     * @throws SocketException Socket is closed
     * @see java.net.Socket#getReceiveBufferSize
     */
    public int getRecvBufferSize()
        throws SocketException
    {
        return(-1);
    }

    /**
     * Return a proxied socket for this endpoint.
     *
     * @return A Socket wrapper for this endpoint
     * @see Endpoint
     */
    public Socket getSocket()
    {
        return(ProxySocket.getInstance(this));
    }

    //
    //  Implements "HttpDataHandler"
    //

    /**
     * Get the read sync lock.
     *
     * @return The read lock object
     */
    public Object getReadLock()
    {
        return(rLock);
    }

    /**
     * Get the write sync lock.
     *
     * @return The write lock object
     */
    public Object getWriteLock()
    {
        return(wLock);
    }

    /**
     * Get the attached read connection (if any).
     *
     * @return The connection or null
     */
    public HttpConnection getReadConnection()
    {
        return(cRead);
    }

    /**
     * Get the attached write connection (if any).
     *
     * @return The connection or null
     */
    public HttpConnection getWriteConnection()
    {
        return(cWrite);
    }

    /**
     * Attach a connection for data transfer.  If a connection is already
     * attached, an IllegalStateException is thrown.
     *
     * @param c The connection to attach
     */
    public void readAttach(HttpConnection c)
    {
        Endpoint ep = c.getEndpoint();
        synchronized (rLock) {
            // Only one read connection may be attached at a time.
            if (cRead != null) {
                throw new IllegalStateException("readAttach when already attached.");
            }
            cRead = c;

            if (NetDebug.HTTP.show()) {
                LogSupport.message(this, "readAttach", "attaching " + c);
            }

            // if queued mode, then immediately read everything from the
            // endpoint into the buffer

            int        nBytes;
            int        len;
            int        nRead;
            // In queued mode the attach copies available data and returns; in joined mode the
            // calling thread stays here while the session streams through it.
            switch (mode) {
                case 1: // queued
                    try {
                        // Only the bytes available now are drained; the connection does not block
                        // for more.
                        len = c.available();
                    } catch (IOException ex) {
                        inBuf.post(ex);
                        readDetach(c, "Exception " + ex +
                            " in call to available.");
                        return;
                    }
                    while (len > 0) {
                        // Chunked by hdBuf, so 10000 available bytes are copied as 4096, 4096 and
                        // 1808 when each read returns a full chunk.
                        nBytes = Math.min(len, hdBuf.length);
                        try {
                            nRead = c.read(hdBuf, 0, nBytes, 0);
                        } catch (IOException ex) {
                            // A read failure is posted to the buffer and closes the whole session.
                            postException(c, ex);
                            readDetach(c, "Exception " + ex +
                                " in call to read.");
                            return;
                        }
                        if (nRead < 0) {
                            postException(c, new EOFException());
                            readDetach(c, "EOF return from read call.");
                            return;
                        }
                        try {
                            inBuf.write(hdBuf, 0, nRead);
                            len -= nRead;
                        } catch (IOException ex) {
                            LogSupport.exception(this, "readAttach", ex, true);
                            readDetach(c, "Exception " + ex +
                                " in call to write.");
                            return;
                        }
                    }
                    // A queued read attach always ends detached.
                    readDetach(c, "read complete.");
                    break;

                case 2: // joined
                    // The endpoint's own options are saved and the session options applied for the
                    // time it carries the stream.
                    if (!saveOptions(ep, rOpts, opts)) {
                        readDetach(c, "Unable to save endpoint options.");
                        return;
                    }

                    // Creates the connection input stream if it does not exist yet.
                    getInputStream();
                    // Wakes stream readers waiting for a read connection.
                    rLock.notifyAll();
                    while (cRead != null) {
                        try {
                            // wait releases rLock, so readers and readDetach can run while this
                            // thread holds the connection.
                            rLock.wait();
                        } catch (InterruptedException ex) { }
                    }
                    // Runs after readDetach has cleared cRead, returning the endpoint to its saved
                    // options.
                    restoreOptions(ep, rOpts);
                    break;

                default:
                    readDetach(c, "Invalid state for data transfer.");
                    break;
            }
        }
    }

    /**
     * Attach a connection for data transfer.  If a connection is already
     * attached, an IllegalStateException is thrown.
     *
     * @param c The connection to attach
     */
    public void writeAttach(HttpConnection c)
    {
        Endpoint ep = c.getEndpoint();
        synchronized (wLock) {
            // Only one write connection may be attached at a time.
            if (cWrite != null) {
                throw new IllegalStateException();
            }
            cWrite = c;

            if (NetDebug.HTTP.show()) {
                LogSupport.message(this, "writeAttach", "attaching " + c);
            }

            // depending on the session mode, we will either
            // run in queued/passive mode or streaming/active mode

            int        len;
            int        nBytes;
            int        nRead;
            switch (mode) {
                case 1: // queued
                    try {
                        // The connection's available count limits how much queued output is sent
                        // in this attach.
                        len = c.available();
                    } catch (IOException ex) {
                        postException(c, ex);
                        writeDetach(c, "Exception " + ex +
                            " in call to available.");
                        return;
                    }
                    byte[] buf = new byte[hdBuf.length];
                    while (len > 0) {
                        // Chunked by buf, at most 4096 bytes per read from outBuf.
                        nBytes = Math.min(len, buf.length);
                        try {
                            nRead = outBuf.read(buf, 0, nBytes);
                        } catch (IOException ex) {
                            postException(c, ex);
                            writeDetach(c, "Exception " + ex +
                                " in call to read.");
                            return;
                        }
                        if (nRead < 0) {
                            postException(c, new EOFException());
                            writeDetach(c, "EOF during read.");
                            return;
                        }
                        try {
                            c.write(buf, 0, nRead);
                            len -= nRead;
                        } catch (IOException ex) {
                            // A write failure is posted to outBuf before detaching so the writer
                            // side sees it.
                            outBuf.post(ex);
                            writeDetach(c, "Exception " + ex +
                                " in call to write.");
                            return;
                        }
                    }
                    // A queued write attach always ends detached.
                    writeDetach(c, "write complete");
                    break;

                case 2: // joined
                    if (!saveOptions(ep, wOpts, opts)) {
                        writeDetach(c, "Unable to save endpoint options.");
                        return;
                    }
                    getOutputStream();
                    // Wakes stream writers waiting for a write connection.
                    wLock.notifyAll();
                    while (cWrite != null) {
                        try {
                            // wait releases wLock, so writers and writeDetach can run while this
                            // thread holds the connection.
                            wLock.wait();
                        } catch (InterruptedException ex) {
                        }
                    }
                    // Runs after writeDetach has cleared cWrite.
                    restoreOptions(ep, wOpts);
                    break;

                default:
                    writeDetach(c, "Invalid state for data transfer.");
                    break;
            }
        }
    }

    /**
     * Detach a data connection.  If the connection is not attached, the
     * request is ignored.
     *
     * @param c   The attached connection
     * @param why The reason for detaching
     */
    public void readDetach(HttpConnection c, String why)
    {
        synchronized (rLock) {
            // A connection that is not the attached one is ignored, so repeated or late detaches
            // do nothing.
            if (c == cRead) {
                if (NetDebug.HTTP.show()) {
                    LogSupport.message(this, "detach",
                                       "Detaching read connection " + c + ": " + why);
                }
                cRead = null;
                // Wakes the readAttach thread blocked in joined mode and any readers.
                rLock.notifyAll();
            }
        }
    }

    /**
     * Detach a data connection.  If the connection is not attached, the
     * request is ignored.
     *
     * @param c   The attached connection
     * @param why The reason for detaching
     */
    public void writeDetach(HttpConnection c, String why)
    {
        synchronized (wLock) {
            // A connection that is not the attached one is ignored.
            if (c == cWrite) {
                if (NetDebug.HTTP.show()) {
                    LogSupport.message(this, "detach",
                                       "Detaching write connection " + c + ": " + why);
                }
                cWrite = null;
                // Wakes the writeAttach thread blocked in joined mode and any writers.
                wLock.notifyAll();
            }
        }
    }

    /**
     * Get the currently available data to write.  This is only valid
     * for the queued/passive mode.
     *
     * @return The available bytes or zero
     */
    public synchronized int writeAvailable()
    {
        // outBuf only exists in queued mode, so any other mode reports zero.
        if (outBuf == null) {
            return(0);
        }
        return(outBuf.nBytesReadable());
    }

    /**
     * Post an exception to the wrapped endpoint.
     *
     * @param c  The connection to match
     * @param ex The exception to post
     */
    public void postException(HttpConnection c, IOException ex)
    {
        // post the exception to the underlying circular buffer

        if (c == cWrite) {
            if (outBuf != null) {
                outBuf.post(ex);
            }
        } else
        if (c == cRead) {
            if (inBuf != null) {
                inBuf.post(ex);
            }
        }

        // close the session; under a data lock the close runs on its own
        // thread, since close takes both data locks

        if (Thread.holdsLock(rLock) || Thread.holdsLock(wLock)) {
            new Thread(new Runnable() {
                public void run()
                {
                    closeForce();
                }
            }).start();
        } else {
            closeForce();
        }
    }

    /**
     * Get a new session.
     *
     * @param ep The starting endpoint
     * @param q  The endpoint queue
     * @return The new session (with the mode in the pending state)
     */
    static HttpSession newSession(Endpoint ep, LinkedList<Endpoint> q)
    {
        HttpSession session = null;
        // ID allocation and insertion share the sessions lock, which also guards the static
        // nextID.
        synchronized (sessions) {
            int id = getNextID();
            session = new HttpSession(id, ep, q);
            sessions.put(new Integer(id), session);
        }
        return(session);
    }

    /**
     * Find a session by identifier.
     *
     * @param id The session identifier
     * @return The session or null if none
     */
    static HttpSession findSession(int id)
    {
        HttpSession session = null;
        synchronized (sessions) {
            session = sessions.get(new Integer(id));
        }
        return(session);
    }

    /**
     * Remove the given session.
     *
     * @param id The session ID
     */
    static void removeSession(int id)
    {
        synchronized (sessions) {
            sessions.remove(new Integer(id));
        }
    }

    /**
     * Save the endpoint's options and apply the session options to it.
     *
     * @param ep       The endpoint
     * @param saved    Receives the endpoint's current options
     * @param existing The active session options
     * @return True if save succeeded, false if an exception occurred
     */
    private boolean saveOptions(Endpoint ep, EndpointOptions saved,
                                EndpointOptions existing)
    {
        try {
            // The endpoint's settings are read before the session's are applied, so restoreOptions
            // can put them back.
            saved.get(ep);
            existing.set(ep);
        } catch (IOException ex) {
            return(false);
        }
        return(true);
    }

    /**
     * Restore the endpoint options from a saved record.
     *
     * @param ep    The endpoint
     * @param saved The saved options
     * @return True if restore succeeded, false if an exception occurred
     */
    private boolean restoreOptions(Endpoint ep, EndpointOptions saved)
    {
        try {
            saved.set(ep);
        } catch (IOException ex) {
            return(false);
        }
        return(true);
    }

    /**
     * Get the next session ID.
     *
     * @return The session ID
     */
    private static int getNextID()
    {
        // if we don't have a seed, generate one

        if (nextID < 0) {
            Random rnd = new Random();
            nextID = rnd.nextInt() & 0x1fffffff;
        }

        // sequentially generate the IDs

        int id = nextID++;
        // After Integer.MAX_VALUE is handed out, the counter wraps negative and restarts at 1, so
        // negative IDs are never issued.
        if (nextID <= 0) {
            nextID = 1;
        }
        return(id);
    }

}
