/*
 * Supplies tunneled endpoints: each getInstance call builds an HttpEndpoint for the target host
 * and port, reached through the given via host and port, with the caller's options map.
 */
package com.dormelio.net.http;

import com.dormelio.net.Endpoint;
import com.dormelio.net.EndpointTunnelImpl;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * The proxy tunneled implementation.
 *
 */public class HttpTunnelImpl
    implements EndpointTunnelImpl
{

    public Endpoint getInstance(String host, int port,
                                String viaHost, int viaPort,
                                HashMap options)
        throws IOException, UnknownHostException
    {
        // This class keeps no state, so every call returns a new, independent endpoint.
        return(new HttpEndpoint(host, port, viaHost, viaPort, options));
    }

}
