package com.dormelio.net.http;

import com.dormelio.net.ConnectionHandler;
import com.dormelio.net.Endpoint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PushbackInputStream;
import java.util.LinkedList;

/**
 * Identifies and reacts to HTTP connections.  This implementation
 * responds to an HTTP connection by starting a daemon
 * HttpServerConnection for it.
 */

public class HttpConnectionHandler implements ConnectionHandler
{
    /** HTTP request first five bytes: lower-case */
    private static final byte[] LTAG = { 'p', 'o', 's', 't', ' ' }; // use a space

    /** HTTP request first five bytes: upper-case */
    private static final byte[] UTAG = { 'P', 'O', 'S', 'T', ' ' };

    public boolean isUniversal()
    {
        return false;
    }

    public boolean check(Endpoint ep)
    {
        try {
            return isHttp(ep);
        } catch (IOException ex) {
            // A read failure counts as not HTTP.
            return false;
        }
    }

    public void accept(Endpoint ep, LinkedList readyList)
    {
        DataInputStream in;
        DataOutputStream out;

        try {
            in = new DataInputStream(ep.getInputStream());
            out = new DataOutputStream(ep.getOutputStream());
        } catch (IOException ex) {
            try {
                ep.close();
            } catch (IOException ignored) {
            }
            return;
        }

        HttpServerConnection c = new HttpServerConnection(readyList, ep, in, out);
        c.setDaemon(true);
        c.start();
    }

    /**
     * Determines if the client for the given endpoint is an HTTP client.  This
     * implementation reads the POST tag and compares it to the strings defined
     * for finding the tag.  The bytes read are pushed back onto the stream.
     *
     * @param  ep  endpoint to test
     * @return  <tt>true</tt> if the client is a match for this handler, or
     *          <tt>false</tt> if not.
     */
    private boolean isHttp(Endpoint ep) throws IOException
    {
        byte[]                buf  = new byte[5];
        int                   timeout = ep.getSoTimeout();
        int                   next = 0;
        // The cast only works if the endpoint's input stream is a PushbackInputStream.
        PushbackInputStream   in   = (PushbackInputStream)ep.getInputStream();

        // A 2000 ms read limit keeps a silent client from blocking detection.
        ep.setSoTimeout(2000);
        try {
            int index;
            for (index = 0; index < LTAG.length; index++) {
                int ch = in.read();
                if (ch < 0) {
                    break;
                }
                // The byte is stored before the comparison so a mismatching byte is pushed back
                // too.
                buf[next++] = (byte)ch;
                // Each byte is checked against both cases on its own, so mixed case such as "PoSt
                // " also matches.
                if (ch != LTAG[index] && ch != UTAG[index]) {
                    break;
                }
            }
            return index >= LTAG.length;
        } catch (InterruptedIOException ignored) {
            // timed out before the full tag arrived
            return false;
        } finally {
            // Every byte read, including a mismatching one, goes back onto the stream, so
            // whichever handler accepts the connection still sees the request from its first byte.
            in.unread(buf, 0, next);
            ep.setSoTimeout(timeout);
        }
    }
}
