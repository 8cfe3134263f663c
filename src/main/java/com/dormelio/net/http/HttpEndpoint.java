package com.dormelio.net.http;

import com.dormelio.net.AbstractEndpoint;
import com.dormelio.net.Endpoint;
import com.dormelio.net.EndpointCaller;
import com.dormelio.net.EndpointOptions;
import com.dormelio.net.NetDebug;
import com.dormelio.net.ProxySocket;
import com.dormelio.net.httpCommon.HttpSequenceProvider;
import com.dormelio.net.httpCommon.NetHttpRequest;
import com.dormelio.net.httpCommon.NetHttpResponse;
import com.dormelio.net.httpCommon.ProxyAuthenticator;
import com.dormelio.util.crypto.DiffieHellman;
import com.dormelio.util.log.LogSupport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * <p>Endpoint which carries a connection over HTTP.  Data is sent and
 * received through the endpoint's OutputStream and InputStream, tunnelled
 * through an HTTP proxy (or directly) to an HttpServer.</p><p>
 * The primary connection authenticates with a Diffie-Hellman challenge and
 * receives a session ID and the connection mode from the server.  Unless
 * half duplex operation was requested, additional connections are attempted
 * on the target port and on ports 80, 443 and 8080; the first one to connect
 * becomes the read connection of a full duplex tunnel.</p>
 */
public class HttpEndpoint extends    AbstractEndpoint
                          implements Endpoint, HttpDataHandler, 
                                     HttpSequenceProvider {

  /** Default buffer size for incoming queued data */
  private static final int    BUFFER_SIZE      = 64 * 1024;

  /** Available duplex modes (options) */
  private static final byte   OPT_AUTO_DUPLEX  = 0;
  private static final byte   OPT_HALF_DUPLEX  = 1;
  private static final byte   OPT_FULL_DUPLEX  = 2;

  /** Option Settings, Strings */
  public static final String OPT_DUPLEX = "duplex";
  /**
   * parseOptions stores the matching index, so this order must match OPT_AUTO_DUPLEX,
   * OPT_HALF_DUPLEX and OPT_FULL_DUPLEX, which are 0, 1 and 2.
   */
  public static final String[] OPT_DUPLEX_VALUES = {"auto", "half", "full" };

  /** Available routing modes (options) */
  private static final byte   OPT_ROUTE_PROXY  = 0;
  private static final byte   OPT_ROUTE_DIRECT = 1;

  /** Route Settings, Strings */
  public static final String OPT_ROUTE = "route";
  /**
   * The order must match OPT_ROUTE_PROXY = 0 and OPT_ROUTE_DIRECT = 1.
   */
  public static final String[] OPT_ROUTE_VALUES = {"proxy", "direct"};

  /** Alternate ports to try for a secondary connection */
  private static final int[]  ALT_PORTS         = {80, 443, 8080};

  /** Max amount of time to wait for full duplex connection to be established */
  private static final long   CONNECT_TIMEOUT   = 20000;

  /** Sequence number to correlate debug messages pairs to one connection */
  private static Object seqLock = new Object();
  private static int    connectSeq = 1;
  
  /** HTTP Connections (1 if half duplex, 2 if full duplex) */
  private HttpConnection  cBoth  = null;  // Half Duplex Connection or NULL
  private HttpConnection  cRead  = null;  // Read  Connection or NULL
  private HttpConnection  cWrite = null;  // Write Connection or NULL

  /* Buffers used with cBoth, or NULL */
  private CircularBuffer  inBuf  = null;  // Data read Buffered
  private CircularBuffer  outBuf = null;  // Data to write Buffered
  private byte[]          copyBuf = null; // Data Transfer temporary buffer

  /** Authenticator for the endpoint and connections */
  private DiffieHellman      auth = new DiffieHellman();

  private Object              rLock  = new Object();   // Read Lock  
  private Object              wLock  = new Object();   // Write Lock

  /** Attached Read Connection or NULL */
  private HttpConnection      aRead  = null;

  /** Attached Write Connection or NULL */
  private HttpConnection      aWrite = null;

  /** Saved options of the READ/WRITE connection while attached to endpoint */
  private EndpointOptions      rOpts  = new EndpointOptions();
  private EndpointOptions      wOpts  = new EndpointOptions();

  /** State of standard options Currently Set on the Endpoint */
  private EndpointOptions     opts   = new EndpointOptions();    // Default Opts

  //// Simple fields (set in constructor) for querying status of connection
  private InetAddress         localAddr  = null;  // Local address or null
  private int                 localPort  = -1;    // Local port or -1 
  private String              targetHost = null;  // Target host or null
  private int                 targetPort = 80;    // Target port or 80
  private InetAddress         proxyAddr  = null;  // Proxy address or null
  private int                 proxyPort  = 80;    // Proxy port or 80

  ////  Other simple fields
  private int                 session    = -1;    // Session ID or -1
  private int                 sequence   = 1;     // Data Tunnel sequence

  //// Objects for handling secondary full-duplex creation
  private HashSet             callers    = new HashSet();

  //// Proxy authenticator
  private ProxyAuthenticator  proxy      = new ProxyAuthenticator();

  //// State of the connection:
  //// -2 closed/refused, -1 error, 1 half duplex, 2 full duplex
  private int                 mode       = 0;     
 
  /** Route to Proxy, duplex mode to establish */
  private byte                optDuplex  = OPT_AUTO_DUPLEX;
  private byte                optRoute   = OPT_ROUTE_PROXY;

  /** Client interface to the endpoint, created on first request based on */
  /** the endpoint's current state.                                      */
  private OutputStream        ostr       = null;  // External OutputStream
  private InputStream         istr       = null;  // External InputStream  

  private PushbackInputStream userIstr   = null;

  /** HTTP Protocol Version */
  private int                 httpVer    = 11;    // Assume HTTP/1.1 until
                                                  // we make a connection

  /*----------------------------------------------------------*\
  |*			Nested Classes                              *|
  \*----------------------------------------------------------*/
  /**
   * This class is used to hand out an empty InputStream when the
   * endpoint has been closed.  It will always report an EOF.
   */
  class ClosedInputStream extends InputStream
  {
    /**
     * Always return -1
     * @return -1
     */
     public int read() throws IOException {
      return -1;
    }

  }

  /**
   * This class is used to hand out an empty OutputStream when the
   * endpoint has been closed.  It will always report an error.
   */
  class ClosedOutputStream extends OutputStream
  {
    /**
     * Always throws an IOException.
     */
     public void write(int b) throws IOException {
      throw new IOException("Stream is closed");
    }

  }

  /*----------------------------------------------------------*\
  |*			Constructors                                *|
  \*----------------------------------------------------------*/
  /**
   * Constructor which takes a map of endpoint options.
   */
  public HttpEndpoint(String targetHost, int targetPort, String proxyHost,
                      int proxyPort, HashMap options)
		throws UnknownHostException, IOException
  {
    // Options are parsed first because the route decides below which address and port are used as
    // the proxy.
    parseOptions(options);

    this.targetHost = targetHost;
    this.targetPort = targetPort;

    if (optRoute == OPT_ROUTE_PROXY) {

      this.proxyAddr = InetAddress.getByName(proxyHost);
      this.proxyPort = proxyPort;

    } else {

      // In direct mode the proxy fields hold the target itself, so every connection goes straight
      // to the target.
      this.proxyAddr = InetAddress.getByName(targetHost);
      this.proxyPort = targetPort;

    }

    // init performs the whole handshake, so construction blocks on the network. In full duplex it
    // can wait up to 20 seconds more for a read connection.
    init();

  }

  public HttpEndpoint(InetAddress targetAddr, int targetPort,
	                InetAddress proxyAddr, int proxyPort, HashMap options)
		throws IOException
  {
    parseOptions(options);

    // Storing the literal address means later lookups of targetHost need no name resolution.
    this.targetHost = targetAddr.getHostAddress();
    this.targetPort = targetPort;

    if (optRoute == OPT_ROUTE_PROXY) {

      this.proxyAddr = proxyAddr;
      this.proxyPort = proxyPort;

    } else {

      this.proxyAddr = targetAddr;
      this.proxyPort = targetPort;

    }

    init();

  }

  private void parseOptions(HashMap opts)
  {
    String value; // The requested option value (a string)

    if (opts == null) {
      return;
    }

    if (opts.containsKey(OPT_DUPLEX)) {

      value  = (String) opts.get(OPT_DUPLEX);

      // A value matching no entry leaves the default in place. Case is ignored, so "HALF" selects
      // half duplex.
      for (byte i = 0; i < OPT_DUPLEX_VALUES.length; i++) {
	if (value.equalsIgnoreCase(OPT_DUPLEX_VALUES[i])) {
	  optDuplex = i;
	  break;
        }
      }

    }

    if (opts.containsKey(OPT_ROUTE)) {

      value = (String) opts.get(OPT_ROUTE);

      for (byte i = 0; i < OPT_ROUTE_VALUES.length; i++) {
	if (value.equalsIgnoreCase(OPT_ROUTE_VALUES[i])) {
          optRoute = i;
          break;
        }
      }

    }

  }  



  private void init()
		throws IOException
  {
    Endpoint           ep      = null;
    NetHttpRequest     req     = null;
    NetHttpResponse    resp    = null;
    DataInputStream    istr    = null;
    DataOutputStream   ostr    = null;

    byte[]             authRaw = null;
    String             authStr = null;

    // Only this port is checked. In direct mode it is the target port.
    if ((proxyPort < 1) || (proxyPort > 65535)) {
      throw new IOException("Invalid proxy port - " + proxyPort);
    }

    // Initialize the primary connection 
    ep = connect(targetHost, targetPort, proxyAddr, proxyPort, proxy);
    istr = new DataInputStream(ep.getInputStream());
    ostr = new DataOutputStream(ep.getOutputStream());

    // Send the CHALLENGE for the session/ALT authentication request
    req = new NetHttpRequest(targetHost, targetPort,
			     0,
			     1,   // Authentication request
			     0,   // Session ID
			     0,   // NextSequence
			     DiffieHellman.getChallengeLength(),  
			     false,
                             httpVer
			    );

    proxy.authenticate(req);
    req.send(ostr);
    // The challenge is written raw after the headers. Its length is the content length declared in
    // the request.
    ostr.write(auth.getChallenge().getBytes());

    // Get RESPONSE and validate, read in SESSION ID 
    resp = new NetHttpResponse(istr);
    proxy.checkResponse(resp);

    if (resp.getCode() != 200) {
      ep.closeForce();
      throw new IOException("Connection failed - invalid response from " +
				"server.\n" + resp.toString());
    }
    // The reply body holds a 4-byte session ID, then the server's answer to the challenge, then a
    // 4-byte mode, in that order. With a challenge length of n, the length must be exactly 8 + n.
    if (resp.getLength() != 4 + 4 + DiffieHellman.getChallengeLength()) {
      ep.closeForce();
      throw new IOException("Connection failed - Invalid response from server.");
    }

    // The session ID is the first 4 bytes of the reply body.
    session = istr.readInt();
    
    // Create Secondary HTTP Connections for ALT responses
    if (optDuplex != OPT_HALF_DUPLEX) {
    synchronized (this) {

      // Create a session connection on the user supplied port
      HttpAltCaller caller = new HttpAltCaller(targetHost, targetPort, 
					       proxyAddr, proxyPort,
					       auth, this);

      callers.add(caller);
      caller.start();

      // Also try each alternate port other than the target port
      for (int i = 0; i < ALT_PORTS.length; i++) {

	// The first caller already covers the target port. With targetPort 443, callers run on 443, 80
	// and 8080.
	if (ALT_PORTS[i] != targetPort) {

          // Note in DIRECT MODE we connect directly to the target
          if (optRoute == OPT_ROUTE_DIRECT) {
            caller = new HttpAltCaller(targetHost, ALT_PORTS[i], 
					         proxyAddr, ALT_PORTS[i],
					         auth, this);
	  } else {
            caller = new HttpAltCaller(targetHost, ALT_PORTS[i], 
					         proxyAddr, proxyPort,
					         auth, this);
          }
          callers.add(caller);
	  caller.start();

        }
      }
    }
    }

    // Receive authentication response
    authRaw = new byte[DiffieHellman.getChallengeLength()];
    istr.readFully(authRaw);
    authStr = new String(authRaw);
    // This must come before the ALT callers are authenticated, because they receive this same auth
    // object.
    auth.setResponse(authStr);

    // Authenticate all secondary connections
    synchronized (this) {
      Iterator i = callers.iterator(); 
      while (i.hasNext()) {
        HttpAltCaller caller = (HttpAltCaller) i.next();
	caller.authenticate(auth);
      }
    }

    // Determine which connection method is needed
    mode = istr.readInt();

    switch (mode) {
      case -2:    // Refused
        // The primary connection is closed on refusal or error before throwing, so a failed
        // constructor leaves no socket open.
        ep.closeForce();
        throw new IOException("Connection refused by server.");
      case -1:    // Server error
        ep.closeForce();
        throw new IOException("Connection failed - server error.");
      case 1:     // Half duplex, one connection for both directions
        // An explicit request for full duplex fails when the server offers only half duplex.
        if (optDuplex == OPT_FULL_DUPLEX) {
          ep.closeForce();
          throw new IOException("Unable to establish Full Duplex tunnel.");
        }
        // Setup queue buffers (64K input and output)
        inBuf = new CircularBuffer(BUFFER_SIZE);
        inBuf.setExceptionMode(1);
	inBuf.setReadTimeout(opts.getSoTimeout());

	outBuf = new CircularBuffer(BUFFER_SIZE);
        outBuf.setExceptionMode(2);
	
	// Each transfer between a connection and a buffer moves at most 4096 bytes per step.
	copyBuf = new byte[4096];
        cBoth = new HttpClientConnection(ep, istr, ostr, proxy, targetHost, 
				targetPort, session, auth,
                                this, this, 1,
                                httpVer);

        break;

      case 2:     // Full duplex, separate read and write connections
        // In full duplex the primary connection becomes the write connection.
        cWrite = new HttpClientConnection(ep, istr, ostr, proxy, targetHost,
					     targetPort, session, auth,
                                             this, this, 
                                             3,
                                             httpVer);

	// Wait for an ALT caller to provide the read connection
	synchronized(this) {

	  // The deadline is fixed once. Each wait uses only the time still remaining, so wakeups and
	  // interrupts never stretch the total past CONNECT_TIMEOUT.
	  long timeout = System.currentTimeMillis() + CONNECT_TIMEOUT;
	  long delay   = 0;          

	  while ( ((delay = timeout - System.currentTimeMillis()) > 0) 
                  &&  ( cRead == null ) ) {
            try {
              wait(delay);
            } catch (InterruptedException e) {}
	  }

	  // cRead is set only by altConnected, which calls notifyAll on this object. A null here means
	  // no ALT caller succeeded within 20 seconds.
	  if (cRead == null) {
	    Iterator i = callers.iterator();
	    while (i.hasNext()) {
	      ((HttpAltCaller) i.next()).abort();
	    }
	    ep.closeForce();
	    throw new InterruptedIOException();
          }

        }

        break;
    }

  }

  /** 
   * Materialize a connection to the proxy like a session.
   * @param  tHost   Target host IP address
   * @param  tPort   Target Port number
   * @param  pAddr   Proxy host IP address
   * @param  pPort   Proxy port number
   * @param  auth    Proxy authenticator
   */
  Endpoint connect(String tHost, int tPort, 
                   InetAddress pAddr, int pPort, ProxyAuthenticator auth)
		throws IOException
  {
    Endpoint           ep      = null;
    DataInputStream    istr    = null;
    DataOutputStream   ostr    = null;

    boolean            connect = true;
    boolean            retry   = true;

    NetHttpRequest     req     = null;
    NetHttpResponse    resp    = null;

    int		       seq     = 0;
    byte[]             buffer  = null;

    // The counter is static, so its numbers are unique across all endpoints. They let interleaved
    // debug lines from concurrent connects be told apart.
    synchronized(this.seqLock) {
      seq = this.connectSeq++;
    }

    // Each pass sends one PING. The loop repeats while the proxy authenticator wants another
    // round, and opens a new socket only when the first pass needs one, when the authenticator
    // asks for a disconnect, or when a 505 reply says the connection is done.
    while (retry) {
  
      // Connect to the proxy, using a direct endpoint 
      if (connect) {

        if (ep != null) {
	  if (NetDebug.HTTP_AUTH.show()) {
	    LogSupport.message(this, "connect", 
		    seq + ": disconnecting.");
          }
          ep.closeForce();
        }

  	if (NetDebug.HTTP_AUTH.show()) {
	  LogSupport.message(this, "connect",
		seq + ": connecting to " + pAddr + ":" + pPort);
        }
        ep = EndpointCaller.direct(pAddr, pPort);
        istr = new DataInputStream(ep.getInputStream());
        ostr = new DataOutputStream(ep.getOutputStream());
	// Each call records the local side of its newest socket, so these reflect the last connect
	// made.
	this.localAddr = ep.getLocalAddress();
	this.localPort = ep.getLocalPort();

	connect = false;
      }

      // Send a PING request to the proxy to test connection
      req = new NetHttpRequest(tHost, tPort,
                               0,
			       0,   // Ping request
			       0, 0, 6, false, httpVer);

      auth.authenticate(req);
      if (NetDebug.HTTP_AUTH.show()) {
	LogSupport.message(this, "connect",
		seq + ": sending ping with auth " +
		req.getHeader("Proxy-Authorization"));
      }
      req.send(ostr);
      // The 6-byte body matches the content length of 6 given to the request.
      ostr.write("PING\r\n".getBytes());

      // Check response, and see if Proxy will allow connection
      resp = new NetHttpResponse(istr);

      // If the server rejects HTTP 1.1 or answers with HTTP 1.0, fall back
      // to HTTP 1.0
      if (httpVer == 11) {
        // A 505 drops the request version to HTTP/1.0 and resends the PING. The socket is reopened
        // only if the response says the connection is finished.
        if (resp.getCode() == 505) {
          httpVer = 10;
          retry = true;
          connect = resp.isDone();
          continue;
        } else if (resp.getHTTPVersion() == 10) {
          httpVer = 10;
        }
      }

      retry = auth.checkResponse(resp); 
      connect = auth.disconnectRequired();
 
      if (NetDebug.HTTP_AUTH.show()) {
        LogSupport.message(this, "connect", 
		seq + ": received " + resp.getCode() + " response with auth " +
		resp.getHeader("Proxy-Authenticate"));
      }
      // A 200 that needs no further authentication ends the loop. Any other code without a retry
      // is a refusal.
      if (!retry && (resp.getCode() != 200) ) {
        ep.closeForce();
        throw new IOException("Connection refused - " + 
					resp.getMessage());
      }
  
      // Ignore the data returned by proxy
      int len = resp.getLength();
      buffer = new byte[Math.min(len, 256)];

      while (len > 0) {

	int nToRead = Math.min(len, buffer.length);
	int nRead = istr.read(buffer, 0, nToRead);
	if (nRead < 0) {
	  throw new EOFException();
	}	
	len -= nRead;

      }

    }

    return ep;
  }

  int getHttpVersion() {
    return httpVer;
  }

  /**
   * @see com.dormelio.net.Endpoint
   */
  public InetAddress getInetAddress()
  {
    if (isClosed()) {
      throw new IllegalStateException();
    }
    // The target name is resolved on each call. If resolution fails, the proxy address is
    // returned, which in direct mode is the target.
    try {
    return InetAddress.getByName(targetHost);
    } catch (Throwable t) {
      return getProxyAddress();
    }
  }     
  /**
   * @see com.dormelio.net.Endpoint
   */
  public int getPort()
  {
    if (isClosed()) {
      throw new IllegalStateException();
    }
    return targetPort;
  }

  /**
   * @see com.dormelio.net.Endpoint
   */
  public InetAddress getProxyAddress()
  {
    if (isClosed()) {
      throw new IllegalStateException();
    }

    return proxyAddr;
  }

  /**
   * @see com.dormelio.net.Endpoint
   */
  public int getProxyPort()
  {
    if (isClosed()) {
      throw new IllegalStateException();
    }

    return proxyPort;
  } 
  
  /**
   * @see com.dormelio.net.Endpoint
   */
  public InetAddress getLocalAddress()
  {
    if (isClosed()) {
      throw new IllegalStateException();
    }

    return localAddr;    
  } 

  /**
   * @see com.dormelio.net.Endpoint
   */
  public int getLocalPort()
  {
    if (isClosed()) {
      throw new IllegalStateException();
    }

    return localPort;    
  }

  /**
   * @see com.dormelio.net.Endpoint
   */
  public InputStream getInputStream()
  {
    // A stream is created once and then reused. One created before close is still returned
    // afterwards; only a first call after close gets ClosedInputStream.
    synchronized(this) {
      if (istr == null) {
        switch (mode) {
          case -2:
            istr = new ClosedInputStream();
	    break;
          case 1:
	    istr = new QueuedInputStream(inBuf);
	    break;
          case 2:
	    istr = new ConnectionInputStream(this, this);		
	    break;
          default:
	    throw new IllegalStateException("Invalid endpoint mode " + mode);
        }
        // The pushback wrapper lets a reader unread up to 64 bytes.
        userIstr = new PushbackInputStream(istr, 64);
      }
    }

    return userIstr;
  }

  /**
   * @see com.dormelio.net.Endpoint
   */
  public OutputStream getOutputStream()
  {
    synchronized(this) {
      if (ostr == null) {
        switch (mode) {
          case -2:
            ostr = new ClosedOutputStream();
	    break;
          case 1:
	    ostr = new QueuedOutputStream(outBuf);
	    break;
          case 2:
	    ostr = new ConnectionOutputStream(this);
	    break;
          default:
	    throw new IllegalStateException("Invalid endpoint mode " + mode);
        }
      }
    }


    return ostr;
  }

  // Set operations pass the value to opts defaults class
  // And any stream operations directly passed to endpoint.

  /**
   * @see com.dormelio.net.Endpoint
   */
  public void setTcpNoDelay(boolean on)
  {
    // Only stored - Nagle's Algorithm is not present in HTTP encapsulation.
    opts.setTcpNoDelay(on);
  }

  /**
   * @see com.dormelio.net.Endpoint
   */
  public boolean getTcpNoDelay()
  {
    // Only stored - Nagle's Algorithm is not present in HTTP encapsulation.
    return opts.getTcpNoDelay();
  }

  /**
   * @see com.dormelio.net.Endpoint
   */
  public void setSoLinger(boolean on, int linger)
  {
    // Only stored in the default options.
    opts.setSoLinger(on, linger);
  }
  /**
   * @see com.dormelio.net.Endpoint
   */
  public int getSoLinger()
	      throws SocketException
  {
    return opts.getSoLinger();
  }

  /**
   * @see com.dormelio.net.Endpoint
   */
  public void setSoTimeout(int timeout)
	      throws SocketException
  {
    opts.setSoTimeout(timeout);

    // inBuf exists only in half duplex. In full duplex the stored timeout reaches a connection's
    // socket when it attaches, through saveOptions.
    if (inBuf != null) {
	inBuf.setReadTimeout(timeout);
    }
  }

  /**
   * @see com.dormelio.net.Endpoint
   */
  public int getSoTimeout()
	      throws SocketException
  {
    return opts.getSoTimeout();
  }

  // Since the Endpoint isn't connected to an actual Socket we do
  // not bother trying to emulate any behavior with these options.
  /**
   * @see com.dormelio.net.Endpoint
   */
  public void setSendBufferSize(int size)
	      throws SocketException
  {
  }
  /**
   * @see com.dormelio.net.Endpoint
   */
  public int getSendBufferSize()
	      throws SocketException
  {
    return -1;
  }
  /**
   * @see com.dormelio.net.Endpoint
   */
  public void setRecvBufferSize(int size)
	      throws SocketException
  {
  }
  /**
   * @see com.dormelio.net.Endpoint
   */
  public int getRecvBufferSize()
	      throws SocketException
  {
    return -1;
  }

  /**
   * @see com.dormelio.net.Endpoint
   */
  public void close()
	      throws IOException
  {

    // Connections are detached before being closed, so threads in readAttach or writeAttach
    // waiting for detachment are released.
    synchronized (this) {
  
      if (cBoth != null) {
        cBoth.close();
      }
  
      if (cRead != null) {
	HttpConnection c = cRead;
	readDetach(c, "Connection closed");
	c.close();
      }
  
      if (cWrite != null) {
	HttpConnection c = cWrite;
	writeDetach(c, "Connection closed");
	c.close();
      } 
  
      if (inBuf != null) {
  	inBuf.close();
      }
  
      if (outBuf != null) {
	outBuf.close();
      }
  
      cBoth  = null;
      cRead  = null;
      cWrite = null;
      inBuf  = null;
      outBuf = null;
  
      // Indicate that attempts to read or write should return EOF.
      mode = -2;
    }

    // Send a hangup to end the session on the server
    sendHangup();
  }

  /**
   * @see com.dormelio.net.Endpoint
   */
  public void closeForce()
  {
    try {
      close();
    } catch (IOException e) {
    }
  }

  /**
   * @see com.dormelio.net.Endpoint
   */
  public boolean isClosed()
  {
    boolean closed = false;

    synchronized (this) {
    closed = mode == -2;
    }

    return closed;
  }

  /**
   * @see com.dormelio.net.Endpoint
   */
  public boolean isConnected()
  { 
    boolean connected = false;

    synchronized (this) {
    connected = (mode != 0) && (mode != -1);
    }

    return connected;
  }

  /**
   * @see com.dormelio.net.Endpoint
   */
  public boolean isFullDuplex()
  {
    boolean fd = false;

    synchronized (this) {
      fd = mode == 2;
    }

    return fd;
  }

  /**  
   * Returns a proxy socket for this endpoint; never null.
   * @see com.dormelio.net.Endpoint
   */
  public Socket getSocket()
  {
    return ProxySocket.getInstance(this);
  }

  /**
   * Close the HTTP Session by sending an HTTP Hangup
   */
  private void sendHangup()
	    throws IOException
  {
    Endpoint              ep   = EndpointCaller.direct(proxyAddr, proxyPort);
    DataInputStream       istr = new DataInputStream(ep.getInputStream());
    DataOutputStream      ostr = new DataOutputStream(ep.getOutputStream());
    // The hangup carries the session ID and a fresh sequence number. Its body is a key of
    // getKeyLength bytes, derived from the request path.
    NetHttpRequest        req  = new NetHttpRequest(targetHost, targetPort,
				0,
                                6,   // Hangup request
                                session,
                                nextSequenceNo(),
                                DiffieHellman.getKeyLength(),
                                true,
                                httpVer);

   try {
   // try and set an endpoint timeout
   ep.setSoTimeout(2000);              //  Time out every 2 seconds
   // The 2-second read timeout and 5-second linger bound how long a hangup can block close.
   ep.setSoLinger(true, 5);            //  Linger for 5 seconds and close

   // Send the HANGUP
   proxy.authenticate(req);
   req.send(ostr);
   ostr.write(auth.getKey(req.getPath()));
   // The response is read only to wait for the server's reply; its content is ignored.
   new NetHttpResponse(istr); 
   } finally {

   // close the endpoint
   ep.closeForce(); 
   }
  }

  /*--------------- INTERFACE METHODS FROM HttpDataHandler --------------------*/
  /**
   * Gets the lock Object used by HttpClientConnection to lock on the 
   * before attaching a read connection
   * @return    Object Object used for locking
   */
   public Object getReadLock() {
     return rLock;
   }

  /**
   * Gets the lock Object used by HttpClientConnection to lock on before
   * attach a write connection
   * @return    Object Object used for locking
   */
   public Object getWriteLock() {
     return wLock;
   }

  /** 
   * Gets the current Read Connection attached to the endpoint.
   * @return  HttpConnection or null if no open connection;
   */
   public HttpConnection getReadConnection() {
     return aRead;
   }

  /**
   * Gets the current Write Connection attached to the endpoint.
   * @return  HttpConnection of null if no open connection;
   */
   public HttpConnection getWriteConnection() {
    return aWrite;
   }


  /**
   * Notification that a Read Connection has been established and authenticated.
   * Attaches the method so that Endpoint and Connection can process data
   * until a detach method is called.
   * 
   * @param  c    HttpConnection to attach.  
   */
   public void readAttach(HttpConnection c) {

     int              len   = 0;
     int              nRead = 0;
     Endpoint              ep = c.getEndpoint();

     // Only one read connection may be attached at a time; a second attach throws until the first
     // detaches.
     synchronized(rLock) {

       if (aRead != null) {
         throw new IllegalStateException();
       }

       aRead = c;

       switch (mode) {

         // In half duplex a connection attaches only briefly. It copies what the connection
         // reports available into inBuf in chunks of up to 4096 bytes, then detaches. Errors and
         // EOF are posted to inBuf so the user's reader sees them.
         case 1:

	   // Copy any available bytes from the Read Connection Socket Stream
	   // to the internal buffer.
	   try {
	     len = c.available();
           } catch (IOException ex) {
	     inBuf.post(ex);
	   readDetach(c, "Exception " + ex + " in call to available.");
	   return;
           }
   

	   while (len > 0) {
	     int nBytes = Math.min(len, copyBuf.length);

	     try {
	       nRead = c.read(copyBuf, 0, nBytes, 0);
           } catch (IOException ex) {
	       inBuf.post(ex);
	   readDetach(c, "Exception " + ex + " in call to read.");
	   return;
           }

	   if (nRead >= 0) {
	     try {
	        inBuf.write(copyBuf, 0, nRead);
	     } catch (IOException ex) {
             LogSupport.exception(this, "readAttach", ex, true);
	   readDetach(c, "Exception " + ex + " in call to write.");
	   return;
             } 
           } else {
               if (inBuf != null) {
	           inBuf.post(new EOFException());
                           }

	       readDetach(c, "EOF returned by call to read.");
	       return;
           }

	  len -= nRead;
          }
	
	  // Detach the temporary read connection
	  if (aRead != null) {
	    readDetach(c, "read complete");
          }
	  break;

	case 2:

	  // Save the options for the current READ CONNECTION
          if (!saveOptions(ep, rOpts, opts)) {
	   readDetach(c, "Unable to set endpoint options.");
	   return;
          }

	  // Open the input stream for the endpoint
          getInputStream();
    
          // Wakes threads waiting on rLock now that aRead is set.
          rLock.notifyAll();
      
          // Wait until the notification of detached read connection
          while (aRead != null) {
	    try {
	      rLock.wait();
            } catch (InterruptedException e) {
	      // An interrupt detaches the connection, so the loop ends on the next check.
	      readDetach(c, "Interrupted while waiting for " + c);
            }
          }

	  // Restore the options of the read connection
          restoreOptions(ep, rOpts);
	  break;

        default:
	   readDetach(c, "Invalid state for data transfer.");
	   return;

      }       
    }
   }

  /**
   * Notification that a Write Connection has been established and
   * authenticated.  Attaches the method so that Endpoint and Connection can 
   * process data until a detach method is called.
   * 
   * @param  c    HttpConnection to attach.  
   */
   public void writeAttach(HttpConnection c) {
     int len   = 0;
     int nRead = 0;
     Endpoint ep = c.getEndpoint();

     synchronized(wLock) {
       if (aWrite != null) {
         throw new IllegalStateException();
       }

       aWrite = c;

       switch(mode) {

         // Half duplex mirrors readAttach: at most the amount the connection reports available is
         // copied from outBuf, then the connection detaches.
         case 1:

              // Copy as many bytes as the connection reports available from
              // the output buffer to the connection stream.
              try {
	        len = c.available();
              } catch (IOException ex) {
	        outBuf.post(ex);
	        writeDetach(c, "Exception " + ex +
					" during call to available.");
	        return;
              }

              while (len > 0) {

		int nBytes = Math.min(len, copyBuf.length);

		try {
		  nRead = outBuf.read(copyBuf, 0, nBytes);
	        } catch (IOException ex) {
	          LogSupport.exception(this, "writeAttach", ex, true);
	        writeDetach(c, "Exception " + ex +
					" during call to read.");
		  return;
                }

		if (nRead >= 0) {
  
		  try {

		   c.write(copyBuf, 0, nRead);

                  } catch (IOException ex) {
		   outBuf.post(ex);
	        writeDetach(c, "Exception " + ex + 
					" during call to write.");
	        return;
                  }
                } else {

	         outBuf.post(new EOFException());
	        writeDetach(c, "EOF Returned by read.");
                return;

	       } 
	      len -= nRead;
             }

	      // Detach the temporary write connection
	      if (aWrite != null) {
	        writeDetach(c, "write complete");
              }
	      break;
            
          case 2:

          // Save the options for the current WRITE CONNECTION
          if (!saveOptions(ep, wOpts, opts)) {
	    writeDetach(c, "Unable to set endpoint options.");
	    return;
          }

          // Open the output stream for the endpoint
          getOutputStream();

	  // Wakes threads waiting on wLock now that aWrite is set.
	  wLock.notifyAll();
	
          // Wait until the notification of detached write connection
          while (aWrite != null) {
	    try {
	      wLock.wait();
            } catch (InterruptedException e) {
	      writeDetach(c, "Interrupted while waiting for " + c);
            }
          }

	  // Restore the options of the write connection
          restoreOptions(ep, wOpts);
	  break;

        default:
	  writeDetach(c, "Invalid state for data transfer.");
	  return;

       }

     }
   }


  /**
   * Notification that the read connection has terminated its session and
   * must be detached.
   * @param     c    HttpConnection to detach
   */
   public void readDetach(HttpConnection c, String why) {

    synchronized(rLock) {
       if ( c == aRead ) {
         if (NetDebug.HTTP.show()) {
	   LogSupport.message(this, "detach", 
			"Detached read connection " + c + ": " + why); 
         }
         aRead = null;
	 rLock.notifyAll();
       }
    }
   }

  /**
   * Notification that the write connection has terminated its session and
   * must be detached.
   * @param     c    HttpConnection to detach
   */
   public void writeDetach(HttpConnection c, String why) {

    synchronized(wLock) {
       if ( c == aWrite ) {
         if (NetDebug.HTTP.show()) {
	   LogSupport.message(this, "detach", 
			"Detached write connection " + c + ": " + why); 
         }
         aWrite = null;
	 wLock.notifyAll();
       }
    }

   }

  /**
   * The number of bytes buffered to write, or 0 if there is no output
   * buffer.
   * @return  Number of bytes buffered to write
   */
   public int writeAvailable() {

     // There is no output buffer in full duplex or after close.
     if (outBuf == null) {
       return 0;
     }

     return outBuf.nBytesReadable();
   }

  /**
   * Posts an exception to one or more of the input and output Streams on
   * the connection c.
   *
   * @param    c    Read or Write HttpConnection to post exception.
   * @param    ex   Exception to post
   */
   public void postException(HttpConnection c, IOException ex) {
 
    // An exception on the write connection goes to outBuf. Any other connection's exception goes
    // to inBuf. In both cases the whole endpoint is then closed.
    if (c == aWrite) {
      if (outBuf != null) {
        outBuf.post(ex);
      }
    } else {
      if (inBuf != null) {
        inBuf.post(ex);
      }
    }

    // Close the endpoint in the event of an exception

    closeForce();
   }


  /** 
   * Gets the current state of options from the endpoint and saves it in the
   * selected EndpointOptions object.  Used by current connection.
   * @param     ep   Endpoint containing options
   * @param     from  EndpointOptions to save options to
   * @param     to  EndpointOptions of options to assign to ep
   * @return    Options were successfully saved to endpoint
   */
  public boolean saveOptions(Endpoint ep, EndpointOptions from, 
		             EndpointOptions to) {
      
      // The ep's current options are stored in "from" before "to" is applied, so restoreOptions
      // can put them back. Failure of either step returns false, and the caller detaches.
      try {
      
        from.get(ep);
	to.set(ep);

      } catch (IOException e) {
	return false;
      }

    return true;
  }

  /**
   * Restores a previously saved set of options to an endpoint.  Used when
   * exiting a connection context.
   * @param     ep   Endpoint to restore options to
   * @param     opt  EndpointOptions with saved options
   * @return    Options restored to endpoint
   */
  public boolean restoreOptions(Endpoint ep, EndpointOptions opt) {
    try {
      opt.set(ep);
    } catch (IOException e) {
      return false;
    }

    return true;
  } 

  /**
   * Get the Session ID.
   * @return    Session ID
   */
  int getSessionID() {

    return session;
  }

  /*--------------- INTERFACE METHODS FROM HTTPSequenceProvider   ------------*/
  /**
   * Gets the next HTTP sequence number to send in an outgoing HTTP request.
   * @return	Next highest sequence number not yet used
   */
  public synchronized int nextSequenceNo() {
    // Synchronized so concurrent connections never send the same number. The first number handed
    // out is 1.
    return sequence++;
  }

  /** Alt Caller has failed - and shouldn't try to connect again */
  void altFailed(HttpAltCaller alt) {
    synchronized(this) {
     // remove returns false for a caller already removed, so a failure after another caller has
     // won is not logged.
     if (callers.remove(alt)) {
       if (NetDebug.HTTP.show()) {
	 LogSupport.message(this, "altFailed",
		"AltCaller " + alt.getPort() + " failed"); 
       }
     }
    }
  }

 
  /** Alt Caller has successfully connected and authenticated */
  void altConnected(HttpAltCaller alt, Endpoint ep, DataInputStream istr,
		    DataOutputStream ostr, ProxyAuthenticator proxy) {

    synchronized(this) {

      // The first ALT caller to succeed becomes the read connection and every other caller is
      // aborted. A caller that finishes later finds cRead already set and is aborted too.
      if (cRead == null) {

        callers.remove(alt);
  
        // The read connection targets the port the winning caller reached, which can differ from
        // targetPort, for example 8080.
        cRead = new HttpClientConnection(ep, istr, ostr, proxy, targetHost, 
				        alt.getPort(), session, auth,
                                        this, this, 
                                        2,
                                        httpVer);
        // Close the other Alts (if any) since only one connection is needed
        Iterator i = callers.iterator();
        while(i.hasNext()) {
  	  HttpAltCaller caller = (HttpAltCaller) i.next();
	  caller.abort();
        }
  
        // Notify any nested threads in Init()
        notifyAll();

      } else {

	// HttpEndpoint is already connected, so close the Alt
	alt.abort();

      }

    }
  }


}
