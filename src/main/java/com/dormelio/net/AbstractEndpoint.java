package com.dormelio.net;

import java.net.Socket;

/**
 * This class provides a minimal framework for any class that wraps
 * or presents itself as an endpoint.
 */
public abstract class AbstractEndpoint implements Endpoint
{
    // Name of the cipher in use, or null when the transport is in the clear
    private String cipher = null;

    /**
     * Return <code>true</code> if the data transport used by this socket is
     * encrypted, that is, if a cipher has been set. Know
     * that <code>true</code> does not guarantee the the endpoint negotiating an
     * encrypted session is truly worthy of such trust. See additional methods
     * in the <code>Endpoint</code> interface for more details. This is the
     * value passed to <code>uvtrust</code>.
     *
     * @return      <code>true</code> if a cipher has been set
     * @see         #getTunnelingMethod
     * @see         #getTrusted
     * @see         #getCipher
     */
    public boolean isSecure()
    {
        return cipher != null;
    }

    /**
     * Return the name of the cipher in use.
     *
     * @return  the cipher name or <code>null</code>
     */
    public String getCipher()
    {
        return cipher;
    }

    /**
     * Set the name of the cipher in use.
     *
     * @param   cipher the cipher name or <code>null</code>
     */
    public void setCipher(String cipher)
    {
        this.cipher = cipher;
    }

    /**
     * Return the actual local socket we are bound to, if any.
     *
     * @return      <code>null</code>
     */
    protected Socket getRealSocket()
    {
        return null;
    }
}
