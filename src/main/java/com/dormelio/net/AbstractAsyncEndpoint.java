package com.dormelio.net;

import com.dormelio.util.log.LogSupport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractAsyncEndpoint implements AsyncEndpoint
{
    protected static final int      ST_DISCONNECTED            = 0;
    protected static final int      ST_CONNECTING              = 1;
    protected static final int      ST_FINISHING_CONNECTION    = 2;
    protected static final int      ST_CONNECTED               = 3;
    protected static final int      ST_DISCONNECTING           = 4;

    // The connection state
    protected AtomicInteger state = new AtomicInteger(ST_DISCONNECTED);

    // The blocking SO timeout milliseconds
    private int timeout = 0;

    // ToString helper
    private String epid = null;

    // What the original host name and port used to establish the socket
    private String calledName = null;
    private int calledPort = -1;

    protected AsyncIOHandler handler = null;

    /**
     * Get an IP address if available from underlying connection
     * that is being wrapped here. This is primarily used in
     * calculating connection security.
     *
     * @return the IP address of the remote endpoint or
     * <code>null</code>
     */
    public abstract InetAddress getInetAddress();

    /**
     * Get the IP port number of the remote end (if available)
     * that this endpoint is connected to.
     *
     * @return the port number of the remote endpoint or <i>-1</i>
     * to indicate no endpoint has been contacted yet.
     */
    public abstract int getPort();

    /**
     * Get the local IP address (if available). This may not be the
     * same as the address the proxy holds as a remote end if NAT has
     * intervened in the path to the proxy. This should nevertheless
     * be usable as the basis for a session host IP for the UDP parts of
     * a session.
     *
     * @return the application's IP address that is used to contact the
     * proxy.
     */
    public abstract InetAddress getLocalAddress();


    /**
     * Get the local IP port number (if available) that has been allocated.
     *
     * @return the application's local port number that is used to make the
     * proxy connection.
     */
    public abstract int getLocalPort();

    /**
     * Return true if the endpoint is believed to be connected. This can
     * be tricky since a return of false could be declared because of
     * implementation details of a particular endpoint, such as when
     * wrapping a socket and the socket's datagram binding has not
     * been made yet.
     *
     * @return true, if this endpoint is believed to be connected to
     * the tunnel proxy and false otherwise.
     */
    public boolean isConnected()
    {
        return state.get() == ST_CONNECTED;
    }

    /**
     * Return true if the data transport used by this link is encrypted.
     * The default implementation returns false. Know that true
     * does not guarantee the the endpoint negotiating an encrypted
     * session is truly worthy of such trust. See additional methods
     * in the <code>Endpoint</code> interface for more details. This
     * is the value passed to <code>uvtrust</code>.
     *
     * @return the value <code>false</code>
     * @see #getTunnelingMethod
     * @see #getTrusted
     * @see #getCipher
     */
    public boolean isSecure()
    {
        return false;
    }

    /**
     * Return true if the data transport used by this link is believed
     * to be full duplex. For now, just return true, which is the
     * case for TCP, TLS over TCP and HTTP tunnel sockets.
     *
     * @return the value <code>true</code>
     */
    public boolean isFullDuplex()
    {
        return true;
    }

    /**
     * Return a descriptive string for how the tunnel was created. The
     * default implementation returns "direct".
     *
     * @return a description string of how the tunneling socket was created.
     */
    public String getTunnelingMethod()
    {
        return "direct";
    }

    /**
     * Return a descriptive string for the cipher used to encrypt
     * the tunnel session or <code>null</code> if the tunnel
     * session is in the clear. The default implementation returns
     * <code>null</code>.
     *
     * @return a descriptive cipher cipher name if this tunnel
     * uses some sort of encryption. <code>null</code> is returned
     * if the transport is in the clear.
     */
    public String getCipher()
    {
        return null;
    }

    /**
     * Attempt to establish an asynchronous connection to the given
     * host name. The connection will be either bound
     * to the address and port specified in future read/write
     * requests or the connection will be deferred and bound during
     * the first issued request.
     *
     * @param hostname the name of the host to connect
     * @param port the port to use for the conneciton
     * @param lst the listener to call upon established a connection
     * to this endpoint.
     * @throws UnknownHostException if the host name in the IP address
     * can't be resolved.
     */
    public void beginConnect(String hostname, int port, AsyncIOListener lst)
        throws UnknownHostException
    {
        setCalled(hostname, port);
        beginConnect(InetAddress.getByName(hostname), port, lst);
    }

    /**
     * Attempt to establish an asynchronous connection to the given
     * host address. The connection will be either bound
     * to the address and port specified in future read/write
     * requests or the connection will be deferred and bound during
     * the first issued request.
     *
     * @param hostname the address of the host to connect
     * @param port the port to use for the conneciton
     * @param lst stream event listener to call once the connection
     * is established.
     */
    public abstract void beginConnect(InetAddress hostname, int port,
                                      AsyncIOListener lst);

    /**
     * Write from the buffer a number of bytes and return the
     * actual number of bytes written and 0 on end of stream.
     *
     * @param  buffer the buffer from where bytes should be read
     * @param  off offset where the read will begin
     * @param  len the maximum number of bytes to be read
     * @param  lst a callback to notify upon I/O completion
     * @throws  IOException if no bytes can be written because of an error
     * @returns the number of write bytes
     */
    public abstract int beginWrite(byte[] buffer, int off, int len,
                                   AsyncIOListener lst)
        throws IOException;

    /**
     * Read from a stream a number of bytes and return the
     * actual number of bytes read and 0 on end of stream.
     *
     * @param  buffer the byte array where the read bytes will be stored
     * @param  off offset where the read will begin
     * @param  len the maximum number of bytes to be read
     * @param  lst a callback to notify upon I/O completion
     * @throws  IOException if no bytes can be read because of an error
     * @returns the number of read bytes
     */
    public final int beginRead(byte[] buffer, int off, int len,
                               AsyncIOListener lst)
        throws IOException
    {
        rangeCheck(buffer.length, off, len);
        int nBytes = 0;
        synchronized (pushbackLock) {
            if (pushback != null) {
                nBytes = reread(buffer, off, len);
                if (nBytes > 0) {
                        return nBytes;
                }
            }
        }
        return beginReadImpl(buffer, off, len, lst);

    }

    /**
     * Read from a stream until the buffer is filled, an error occurs or
     * the other peer closes the socket.
     *
     * @param  buffer the byte array where the read bytes will be stored
     * @param  lst listener to be notified upon completion of the read
     * @throws  IOException is thrown if anything but socket closure occurs
     * @returns false, if the buffer could not be completely filled, true
     * otherwise. Timeouts are also thrown as IOException.
     */
    public boolean beginReadFully(byte[] buffer, AsyncIOListener lst)
        throws IOException
    {
        return complete.read(buffer, 0, buffer.length, lst);
    }

    /**
     * Read from a stream until the buffer is filled, an error occurs or
     * the other peer closes the socket.
     *
     * @param  buffer the byte array where the read bytes will be stored
     * @param  off offset where the read will begin
     * @param  len the maximum number of bytes to be read
     * @param  lst listener to be notified upon completion of the read
     * @throws  IOException is thrown if anything but socket closure occurs
     * @returns false, if the buffer could not be completely filled, true
     * otherwise. Timeouts are also thrown as IOException.
     */
    public boolean beginReadFully(byte[] buffer, int off, int len,
                                  AsyncIOListener lst)
        throws IOException
    {
        rangeCheck(buffer.length, off, len);
        return complete.read(buffer, off, len, lst);
    }

    /**
     * Write to a stream until the whole buffer is written, an error occurs
     * or the other peer closes the socket.
     *
     * @param  buffer the byte array whose bytes will be written
     * @param  lst listener to be notified upon completion of the write
     * @throws  IOException is thrown if anything but socket closure occurs
     * @returns false, if the buffer could not be completely written, true
     * otherwise. Timeouts are also thrown as IOException.
     */
    public boolean beginWriteFully(byte[] buffer, AsyncIOListener lst)
        throws IOException
    {
        return complete.write(buffer, 0, buffer.length, lst);
    }

    /**
     * Write to a stream until the given range is written, an error occurs
     * or the other peer closes the socket.
     *
     * @param  buffer the byte array whose bytes will be written
     * @param  off offset where the write will begin
     * @param  len the number of bytes to be written
     * @param  lst listener to be notified upon completion of the write
     * @throws  IOException is thrown if anything but socket closure occurs
     * @returns false, if the range could not be completely written, true
     * otherwise. Timeouts are also thrown as IOException.
     */
    public boolean beginWriteFully(byte[] buffer, int off, int len,
                                   AsyncIOListener lst)
        throws IOException
    {
        rangeCheck(buffer.length, off, len);
        return complete.write(buffer, off, len, lst);
    }

    // The delegated version of beginRead.
    protected abstract int beginReadImpl(byte[] buffer, int off, int len,
                                         AsyncIOListener lst)
        throws IOException;

    /**
     * Push the data in the given buffer onto the stream for a future read.
     * The buffer is guaranteed not to be used by the receiver after the
     * method returns.
     *
     * @param buffer the byte array to push onto the stream
     * @param off index in the array to start at
     * @param len number of bytes to push
     */
    public void unread(byte[] buffer, int off, int len)
    {
        rangeCheck(buffer.length, off, len);
        synchronized (pushbackLock) {
            Pushback push = new Pushback(buffer, off, len);
            push.next = pushback;
            pushback = push;
        }
    }

    /**
     * Close the socket and free any resource allocations.
     *
     * @param lst the user listener callback to receive the request.
     */
    public void beginClose(AsyncIOListener lst)
    {
        AsyncCloser closer =
            new AsyncCloser(AsyncIORequestImpl.getCloseReq(this, handler, lst));
        closer.start();
    }

    /**
     * Return the blocking I/O timeout in milliseconds or 0 if there
     * is no timeout.
     *
     * @return the blocking timeout value, in milleseconds, or 0.
     */
    public int getTimeout()
    {
        return timeout;
    }

    /**
     * Set the blocking I/O timeout in milliseconds.
     *
     * @param timeout the blocking I/O timeout value, in milleseconds, or 0.
     */
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
        setTimeoutHook();
    }

    /**
     * This is a hook for any sub-classes to hear about whenever the
     * timeout value is changed.
     */
    protected void setTimeoutHook()
    {
    }

    /**
     * Return the linger timeout of the underlying socket this endpoint
     * is using.
     *
     * @return the linger timeout value of <i>-1</i> for disabled
     * @throws SocketException if the constraint cannot be accessed
     */
    public abstract int getLinger() throws SocketException;

    /**
     * Set the linger timeout on the underlying socket this endpoint uses.
     *
     * @param timeout the linger timeout value or -1 to disable.
     * @throws SocketException if the constraint cannot be assigned
     */
    public abstract void setLinger(int timeout) throws SocketException;

    /**
     * Read from a stream a number of bytes and return the
     * actual number read.
     *
     * @param  req the AsyncIORequestImpl object to execute
     * @param  buf the byte array where the read bytes will be stored
     * @param  off offset where the read will begin
     * @param  len the maximum number of bytes to be read
     * @throws  IOException if the read failed, hit EOF or timed out
     * @returns the number of bytes read - not augmented or subsequent
     * execution/retry. A value of zero indicates partial completion
     * and that the bytesTransferred should be marked before exiting
     * the method. Any negative values indicate no further processing
     * by the AsyncIORequest should occur (EOF or time out).
     */
    protected abstract int actualRead(AsyncIORequestImpl req,
                                      byte[] buf, int off, int len)
        throws IOException;

    /**
     * Write a number of bytes to a stream and return the
     * actual number of bytes written.
     *
     * @param  req the AsyncIORequestImpl object to execute
     * @param  buf the byte array where the bytes will be retrieved
     * @param  off offset where the write will begin
     * @param  len the maximum number of bytes to be written
     * @throws  IOException if the write failed, hit EOF or timed out
     * @returns the number of bytes written - not augmented for subsequent
     * execution/retry. A value of zero indicates partial completion
     * and that the bytesTransferred should be marked before exiting
     * the method. Any negative values indicate no further processing
     * by the AsyncIORequest should occur (EOF or time out).
     */
    protected abstract int actualWrite(AsyncIORequestImpl req,
                                       byte[] buf, int off, int len)
        throws IOException;

    /**
     * Connnect this endpoint to the given address and port.
     *
     * @param req the AsyncIORequestImpl object to execute
     * @param addr the address of the host to connect to
     * @param port the remote port to use
     * @returns true if the connection is complete and ready for
     * actualRead/Write, false if it needs to be finished donw the
     * line.
     * @throws IOException when the socket cannot be established.
     */
    protected abstract boolean actualConnect(AsyncIORequestImpl req,
                                             InetAddress addr, int port)
        throws IOException;

    /**
     * Set the host name and port with which the intermediary
     * connection is being established.
     *
     * @param hostname the used host
     * @param port the port thought to be connected
     */
    protected void setCalled(String hostname, int port)
    {
        calledName = hostname;
        calledPort = port;
    }


    /**
     * Set the host IP address and port with which the intermediary
     * connection is being established.
     *
     * @param addr the used host address
     * @param port the port thought to be connected
     */
    protected void setCalled(InetAddress addr, int port)
    {
        if (calledName != null) {
            return;
        }
        String str = addr.toString();
        int slash = str.indexOf('/');
        if (slash < 0) {
                calledName = str;
        } else {
                String host = str.substring(0, slash);
                String ip = str.substring(slash + 1);
                if (host.length() > 0) {
                    calledName = host;
                } else {
                    calledName = ip;
                }
        }
        calledPort = port;
    }

    /**
     * Get the host name being used to establish the local to proxy
     * connection. This name is likely to be different than the
     * name returned by <code>getInetAddress()</code> since that will
     * be the IP address only.
     *
     * @return the hostname being used or null if setCalled()
     * has not yet been explicitly called.
     * @see #getPort
     * @see #getInetAddress
     * @see #setCalled
     */
    public String getCalledName()
    {
        return calledName;
    }

    /**
     * Get the port number being used for the local to proxy connection.
     *
     * @return the port number being requested.
     * @see #getPort
     * @see #getInetAddress
     */
    public int getCalledPort()
    {
        return calledPort;
    }

    /**
     * Shutdown this endpoints and tie up connected networking resources
     * in the operating system.
     * @throws IOException when the operation is not supported or fails.
     */
    protected abstract boolean actualClose(AsyncIORequestImpl req)
        throws IOException;

    //**********************************************************************
    // Inner Classes
    //**********************************************************************

    /**
     * Provide an easy way to not block on a close request.
     */
    private class AsyncCloser extends Thread
    {
        AsyncIORequestImpl req;

        public AsyncCloser(AsyncIORequestImpl req)
        {
            super("AsyncCloser-" + epid);
            this.req = req;
            setDaemon(true);
        }

        public void run()
        {
            req.execute();
        }
    }

    /**
     * Provide complete read/write functionality to the AsyncEndpoint
     * methods by utilizing the more primitive raw methods provided
     * by subclasses.
     */
    private class CompleteIO extends AsyncIOAdapter
    {
        private AsyncIORequestImpl rReq;
        private AsyncIORequestImpl wReq;
        private Object lock = new Object();

        public CompleteIO()
        {
        }

        public boolean read(byte[] buf, int off, int len, AsyncIOListener lst)
            throws IOException
        {
            if (len == 0) {
                return true;
            }

            int n = 0;
            AsyncIORequestImpl r;
            boolean done;
            synchronized (lock) {
                if (rReq != null) {
                    throw new IllegalStateException("Begin complete read " +
                                                    "while one is already in " +
                                                    "progress!");
                }
                rReq = AsyncIORequestImpl.getReadReq(AbstractAsyncEndpoint.this,
                                                     buf, off, len, null, lst);
                rReq.setTransferEntireBuffer(true);
                r = rReq;
                done = false;
            }
            try {
                do {
                    int subOff = r.getCursor();
                    int subLen = r.getRemaining();
                    n = AbstractAsyncEndpoint.this.beginRead(r.getBuffer(),
                                                             subOff, subLen,
                                                             this);
                    // History entry type 3 records a read
                    r.addHistory(AsyncIORequestImpl.HIST_READ, 0, subOff, subLen,
                                 n);
                    if (n > 0) {
                        done = r.adjustBytesTransferred(n, 0);
                    }
                } while (!done && n > 0);
            } catch (IOException iox) {
                synchronized (lock) {
                    rReq = null;
                }
                r.dispose();
                throw iox;
            }
            if (done) {
                // Request complete; return result
                synchronized (lock) {
                    rReq = null;
                }
                r.dispose();
                return true;
            }
            // Request not complete, assigned with listener

            return false;
        }

        public boolean write(byte[] buf, int off, int len, AsyncIOListener lst)
            throws IOException
        {
            if (len == 0) {
                return true;
            }

            int n = 0;
            AsyncIORequestImpl w;
            boolean done;
            synchronized (lock) {
                if (wReq != null) {
                    throw new IllegalStateException("Begin complete write " +
                                                    "while one is already in " +
                                                    "progress!");
                }
                wReq = AsyncIORequestImpl.getWriteReq(AbstractAsyncEndpoint.this,
                                                      buf, off, len, null, lst);
                wReq.setTransferEntireBuffer(true);
                w = wReq;
                done = false;
            }
            try {
                do {
                    int subOff = w.getCursor();
                    int subLen = w.getRemaining();
                    n = AbstractAsyncEndpoint.this.beginWrite(w.getBuffer(),
                                                              subOff, subLen,
                                                              this);
                    // History entry type 4 records a write
                    w.addHistory(AsyncIORequestImpl.HIST_WRITE, 0, subOff, subLen,
                                 n);
                    if (n > 0) {
                        done = w.adjustBytesTransferred(n, 0);
                    }
                } while (!done && n > 0);
            } catch (IOException iox) {
                synchronized (lock) {
                    wReq = null;
                }
                w.dispose();
                throw iox;
            }
            if (done) {
                // Request complete; return result
                synchronized (lock) {
                    wReq = null;
                }
                w.dispose();
                return true;
            }
            // Request not complete, assigned with listener

            return false;
        }

        public void readComplete(AsyncIORequest req)
        {
            boolean done = false;
            long id = ((AsyncIORequestImpl) req).getRequestId();
            AsyncIORequestImpl r;
            synchronized (lock) {
                r = rReq;
            }
            if (r.getBuffer() != req.getBuffer() ||
                    r.getCursor() != req.getOffset() ||
                    r.getRemaining() != req.getLength()) {
                LogSupport.error(this, "readComplete",
                                 "Completed read state does not match " +
                                 "issuing request: \n  Received " + req +
                                 "\n  against " + r);
            }
            try {
                int n = ((AsyncIORequestImpl) req).finishRequest(id);
                do {
                    try {
                        done = r.adjustBytesTransferred(n, id);
                    } catch (RuntimeException rtx) {
                        LogSupport.error(this, "readComplete",
                                         "Exception while processing request: " +
                                         req + "\n  " + rtx.getMessage());
                        throw rtx;
                    }
                    if (!done) {
                        int subOff = r.getCursor();
                        int subLen = r.getRemaining();
                        n = AbstractAsyncEndpoint.this.beginRead(r.getBuffer(),
                                                                 subOff, subLen,
                                                                 this);
                        id = 0;
                        r.addHistory(AsyncIORequestImpl.HIST_READ, id, subOff, subLen,
                                     n);
                    }
                } while (!done && n > 0);
            } catch (IOException iox) {
                synchronized (lock) {
                    rReq = null;
                }
                r.fail(iox);
                r.dispose();
                return;
            }
            if (done) {
                synchronized (lock) {
                    rReq = null;
                }
                r.dispatch();
                r.dispose();
            }
            // Request not complete; just wait for the other execute to be called
        }

        public void writeComplete(AsyncIORequest req)
        {
            boolean done = false;
            long id = ((AsyncIORequestImpl) req).getRequestId();
            AsyncIORequestImpl w;
            synchronized (lock) {
                w = wReq;
            }
            if (w.getBuffer() != req.getBuffer() ||
                    w.getCursor() != req.getOffset() ||
                    w.getRemaining() != req.getLength()) {
                LogSupport.error(this, "writeComplete",
                                 "Completed write state does not match " +
                                 "issuing request: \n  Received " + req +
                                 "\n  against " + w);
            }
            try {
                int n = ((AsyncIORequestImpl) req).finishRequest(id);
                do {
                    try {
                        done = w.adjustBytesTransferred(n, id);
                    } catch (RuntimeException rtx) {
                        LogSupport.error(this, "writeComplete",
                                         "Exception while processing request: " +
                                         req + "\n  " + rtx.getMessage());
                        throw rtx;
                    }
                    if (!done) {
                        int subOff = w.getCursor();
                        int subLen = w.getRemaining();
                        n = AbstractAsyncEndpoint.this.beginWrite(w.getBuffer(),
                                                                  subOff, subLen,
                                                                  this);
                        id = 0;
                        w.addHistory(AsyncIORequestImpl.HIST_WRITE, id, subOff,
                                     subLen, n);
                    }
                } while (!done && n > 0);
            } catch (IOException iox) {
                synchronized (lock) {
                    wReq = null;
                }
                w.fail(iox);
                w.dispose();
                return;
            }
            if (done) {
                synchronized (lock) {
                    wReq = null;
                }
                w.dispatch();
                w.dispose();
            }
            // Request not complete; just wait for the other execute to be called
        }
    }

    /**
     * A trivial mechanism for pushing data onto the stream.
     */
    private static class Pushback
    {
        Pushback next;
        byte[] buffer;
        int    offset;
        int    length;

        public Pushback(byte[] buf, int off, int len)
        {
            buffer = new byte[len];
            offset = 0;
            length = len;
            System.arraycopy(buf, off, buffer, offset, len);
        }

        public boolean isEmpty()
        {
            return length == 0;
        }

        public int read(byte[] buf, int off, int len)
        {
            int n = Math.min(len, length);

            System.arraycopy(buffer, offset, buf, off, n);

            offset += n;
            length -= n;

            return n;
        }
    }

    //**********************************************************************
    // Instance Data
    //**********************************************************************

    // Implementation for complete reads and writes
    private CompleteIO complete;

    // Protect the pushback field from concurrent access
    private Object pushbackLock = new Object();

    // Access only under synchronized (pushbackLock), but volatile since
    // first access to see if any data is being done outside
    // synchronized (pushbackLock).
    private volatile Pushback pushback = null;

    //**********************************************************************
    // Constructors
    //**********************************************************************

    protected AbstractAsyncEndpoint()
    {
        handler = new AsyncIOHandler()
        {
            public boolean actualConnect(AsyncIORequestImpl req,
                                         InetAddress addr, int port)
                throws IOException
            {
                return AbstractAsyncEndpoint.this.actualConnect(req, addr, port);
            }

            public boolean actualClose(AsyncIORequestImpl req)
                throws IOException
            {
                return AbstractAsyncEndpoint.this.actualClose(req);
            }

            public int actualRead(AsyncIORequestImpl req, byte[] buf,
                                  int off, int len)
                throws IOException
            {
                return AbstractAsyncEndpoint.this.actualRead(req, buf, off, len);
            }

            public int actualWrite(AsyncIORequestImpl req, byte[] buf,
                                   int off, int len)
                throws IOException
            {
                return AbstractAsyncEndpoint.this.actualWrite(req, buf, off, len);
            }
        };
        complete = new CompleteIO();
    }

    //**********************************************************************
    // Private Methods
    //**********************************************************************

    /**
     * Read bytes from the pushback.
     * @param buf buffer to be read
     * @param off offset in the buffer
     * @param len length of the read
     * @return number of bytes that were actually read.
     */
    private int reread(byte[] buf, int off, int len)
    {
        int nRead = 0;
        synchronized (pushbackLock) {
            while (len > 0 && pushback != null) {
                int n = pushback.read(buf, off, len);
                nRead += n;
                off += n;
                len -= n;
                if (pushback.isEmpty()) {
                    pushback = pushback.next;
                }
            }
        }
        return nRead;
    }

    /**
     * Return a description of this endpoint. Once connected, the
     * local and remote addresses are included and the result is cached.
     *
     * @return a descriptive string for this endpoint.
     */
    public String toString()
    {
        // Postpone any unnecessary remote address look up
        if (epid != null) {
            return epid;
        } else if (!isConnected()) {
            return "AsyncEndpoint(" + System.identityHashCode(this) + ")";
        } else {
            epid = "AsyncEndpoint(" +
                   getLocalAddress() + ":" + getLocalPort() +
                   "/" + getInetAddress() + ":" + getPort() +
                   ")";
            return epid;
        }
    }

    /**
     * Aid in enforcing the data contracts for the read and write methods
     * found in the <code>InputStream</code> and <code>OutputStream</code>
     * subclasses.
     *
     * @param size the size of the arraypassed to write. This is the
     * same as <code>buffer.length</code>.
     * @param off the offset where to start using the buffer
     * @param len the number of bytes to use in the buffer
     * @throws ArrayIndexOutOfBoundsException when any of the arguments
     * go beyond the buffer's contract.
     */
    protected void rangeCheck(int size, int off, int len)
    {
        if ((off | len | (off + len) | (size - (off + len))) < 0) {
            throw new ArrayIndexOutOfBoundsException("Offset " + off +
                                                     ", length " + len +
                                                     ", size " + size);
        }
    }
}
