package com.dormelio.net.socks;

import com.dormelio.net.Endpoint;
import com.dormelio.net.EndpointTunnelImpl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * This is the SOCKS implementation of a tunnel wrapper.  It allows us to
 * escape the dependence on our proxy implementation and just use the built-in
 * socket implementation of SOCKS.
 * 
 */
public class SocksTunnelImpl implements EndpointTunnelImpl
{
   @Override
   public Endpoint getInstance(String host, int port, String viaHost,
         int viaPort, HashMap options)
         throws IOException, UnknownHostException
   {
      // The options map is unused. A viaPort outside 0 to 65535 makes InetSocketAddress throw
      // IllegalArgumentException; an unresolvable viaHost does not throw, it stays unresolved.
      Proxy proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(viaHost,
         viaPort));

      return new SocksEndpoint(host, port, proxy);
   }
}
