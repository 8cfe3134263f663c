package com.dormelio.net;

import com.dormelio.util.log.LogSupport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class provides basic functionalities for securing and validating
 * connections.
 */

public class EndpointSecurity extends AbstractEndpointSecurity
{
	/** Suppress default constructor for noninstantiability. */
	protected EndpointSecurity() 
	{
	}

	/**
	 * Determine whether a <CODE>ProxyEndpoint</CODE> object is using a secure
	 * socket as its realSocket instead of a plain TCP socket.
	 * @param ep the ProxyEndpoint to test
	 * @return boolean true if the ProxyEndpoint is using a secure socket
	 */
	public static boolean isSecure(Endpoint ep)
	{
		// Only a ProxyEndpoint exposes its real socket, so any other endpoint is never reported as
		// secure.
		if (!(ep instanceof ProxyEndpoint)) return false;
		Socket s;
		s = ((ProxyEndpoint)ep).getRealSocket();
		
		try
		{
			// Any failure in setup is reported as not secure.
			setup();
			return (s instanceof SSLSocket);
		}
		catch (Throwable t)
		{
			return false;
		}
	}

	/**
	 * Get the String description of the algorithm currently used to
	 * encrypt and decrypt signals on the given Endpoint. The ep object
	 * must be a ProxyEndpoint in order to support this operation. If
	 * it is not, or the Endpoint is not secure, null will be returned.
	 * @param ep the ProxyEndpoint to test
	 * @return the String representation of the cipher, or null.
	 */
	public static String getCipher(Endpoint ep)
	{
		Socket socket = null;
		SSLSession session = null;
		
		if (!(ep instanceof ProxyEndpoint)) return null;
		socket = ((ProxyEndpoint)ep).getRealSocket();

		try
		{
			// A plain socket fails this cast, and the catch turns that into null.
			SSLSocket sSocket = (SSLSocket)socket;
			setup();
			session = sSocket.getSession();
			return session.getCipherSuite();
		}
		catch (Throwable t) 
		{
			return null;
		}
	}

	/**
	 * Inspect the first bytes of traffic coming in on the given
	 * <CODE>Endpoint</CODE> object to determine whether the other party on
	 * the connection is attempting to use a secure connection, by checking
	 * them against the TLSv1, SSLv3 and SSLv2 handshake signatures in turn.
	 * If the bytes do not match within 2 seconds, or the stream ends, the
	 * method returns false. The bytes read are pushed back onto the
	 * Endpoint's input stream.
	 * @param ep the Endpoint to test
	 * @return boolean true if the other side is attempting SSL encryption
	 * @exception IOException if something went wrong
	 */
	public static boolean isSecureCaller(Endpoint ep) 
				throws IOException
	{
		// Each probe pushes back what it read, so the next probe starts from the same first byte.
		if (isSecureCaller(ep, TLSv1_HANDSHAKE)) return true;
		if (isSecureCaller(ep, SSLv3_HANDSHAKE)) return true;
		return isSecureCaller(ep, SSLv2_HANDSHAKE);
	}


	private static boolean isSecureCaller(Endpoint ep, int[] handshake)
				throws IOException
	{
		int octet=0, expected=0;
		int len=0;
		byte[] header = new byte[handshake.length];
		int timeout = ep.getSoTimeout();
		// The cast sits outside the try, so an endpoint whose stream is not a PushbackInputStream
		// throws ClassCastException to the caller.
		PushbackInputStream istream = 
			(PushbackInputStream)ep.getInputStream();
		
		try
		{
			// Each read waits at most 2000 ms. A timeout is caught below and reported as not
			// secure.
			ep.setSoTimeout(2000);
			while (len<header.length)
			{
				octet = istream.read();
				expected = handshake[len];
				if (octet == -1) return false;
				header[len++] = (byte)octet;
				
				// Stops at the first mismatch. The mismatching byte is already in header, so it is
				// pushed back too.
				if (!checkSignature(octet, expected)) return false;
			}

			// Ok, we had only matching magic at the beginning.
			return true;
		}
		catch (Throwable t)
		{
			// Any failure, including a read timeout, counts as not secure.
			return false;
		}
		finally 
		{
			// The next read then returns header[0] again. The stream's pushback buffer must hold
			// at least handshake.length bytes, or unread throws IOException.
			if (len>0)
				istream.unread(header, 0, len);
			// The caller's timeout is restored on every exit, including the early returns.
			ep.setSoTimeout(timeout);
		}
	}

		
		
	/**
	 * Convert the given endpoint to a secure one on the server side of
	 * an SSL or TLS-secured connection. The client is expected to initiate
	 * the handshake.
	 *
	 * @param orig   the unsecured endpoint presumably talking to a client
	 * @param keyStore the keyStore for the server certificate
	 * @param keyStorePass the password to the keyStore
	 * @param trustStore the trustStore where trust certificates are stored
	 * @param trustStorePass the password to that truststore
	 * @param requireClient <CODE>true</CODE> to require the client to produce
	 *                   a certificate
	 * @return Endpoint suitable for secure communication w/ remote host
	 * @exception FileNotFoundException if an error occurred accessing keystores
	 * @exception IOException if an error occurred securing the Socket
	 * @exception EndpointSecurityException if a security error occurred
	 */

	public static Endpoint secureServer(Endpoint orig, 
			File keyStore, char[] keyStorePass, 
			File trustStore, char[] trustStorePass,
			boolean requireClient) 
			throws IOException, FileNotFoundException, 
			EndpointSecurityException
	{
		// The server side has no called destination, so a null name and port 0 are passed.
		return secure(orig, keyStore, keyStorePass, trustStore, trustStorePass,
					  null, 0, false, requireClient);
	}


	/**
	 * Convert the given endpoint to a secure one on the client side of an
	 * SSL or TLS-secured connection, using the default socket factory. No
	 * client authentication is performed.
	 *
	 * @param orig         the unsecured endpoint presumably talking to a server
	 * @param calledName   the host name the connection was made to
	 * @param calledPort   the port the connection was made to
	 * @return Endpoint suitable for secure communication w/ remote host
	 * @exception IOException if an error occurred securing the Socket
	 * @exception EndpointSecurityException if a security error occurred
	 */

	public static Endpoint secureClient(Endpoint orig, String calledName,
			int calledPort)
			throws EndpointSecurityException, IOException
	{
		return secure(orig, calledName, calledPort, true, false);
	}
		

	/**
	 * Convert the given endpoint to a secure one on the client side of an
	 * SSL or TLS-secured connection, using the given keystores. No client
	 * authentication is performed.
	 *
	 * @param orig         the unsecured endpoint presumably talking to a server
	 * @param keyStore the keyStore to use
	 * @param keyStorePass the password to the keyStore
	 * @param trustStore the trustStore where trust certificates are stored
	 * @param trustStorePass the password to that truststore
	 * @param calledName   the host name the connection was made to
	 * @param calledPort   the port the connection was made to
	 * @return Endpoint suitable for secure communication w/ remote host
	 * @exception FileNotFoundException if an error occurred accessing keystores
	 * @exception IOException if an error occurred securing the Socket
	 * @exception EndpointSecurityException if a security error occurred
	 */

	public static Endpoint secureClient(Endpoint orig, 
			File keyStore, char[] keyStorePass, 
			File trustStore, char[] trustStorePass,
			String calledName, int calledPort)
			throws IOException, FileNotFoundException, 
			EndpointSecurityException
	{
		return secure(orig, keyStore, keyStorePass, trustStore, trustStorePass,
					  calledName, calledPort, true, false);
	}


	/**
	 * Convert the given endpoint to a secure one using the default socket
	 * factory.
	 *
	 * @param orig            the unsecured endpoint
	 * @param calledName      the host name the connection was made to
	 * @param calledPort      the port the connection was made to
	 * @param isClient <CODE>true</CODE> to produce client-mode encrypted traffic
	 *                   or <CODE>false</CODE> to do server mode.
	 * @param requireClient <CODE>true</CODE> to require the client to produce
	 *                   a certificate (server mode only)
	 * @return Endpoint suitable for secure communication w/ remote host
	 * @exception IOException if an error occurred securing the Socket
	 * @exception EndpointSecurityException if a security error occurred
	 */

	public static Endpoint secure(Endpoint orig,
			String calledName, int calledPort,
			boolean isClient, boolean requireClient)
			throws IOException, EndpointSecurityException
	{
		// setup runs before dftFactory is read.
		setup();
		return doSecure(orig, dftFactory, calledName, calledPort,
						isClient, requireClient);
	}


	/**
	 * Convert the given endpoint to a secure one using a socket factory
	 * built from the given keystores.
	 *
	 * @param orig            the unsecured endpoint
	 * @param keyStore the keyStore to use
	 * @param keyStorePass the password to the keyStore
	 * @param trustStore the trustStore where trust certificates are stored
	 * @param trustStorePass the password to that truststore
	 * @param calledName      the host name the connection was made to
	 * @param calledPort      the port the connection was made to
	 * @param isClient <CODE>true</CODE> to produce client-mode encrypted traffic
	 *                   or <CODE>false</CODE> to do server mode.
	 * @param requireClient <CODE>true</CODE> to require the client to produce
	 *                   a certificate (server mode only)
	 * @return Endpoint suitable for secure communication w/ remote host
	 * @exception FileNotFoundException if an error occurred accessing keystores
	 * @exception IOException if an error occurred securing the Socket
	 * @exception EndpointSecurityException if a security error occurred
	 */

	public static Endpoint secure(Endpoint orig, 
			File keyStore, char[] keyStorePass, 
			File trustStore, char[] trustStorePass,
			String calledName, int calledPort,
			boolean isClient, boolean requireClient)
			throws IOException, FileNotFoundException, 
			EndpointSecurityException
	{
		setup();
		// A new factory is built from the keystore files on each call.
		SSLSocketFactory factory = getFactory(keyStore, keyStorePass,
											  trustStore, trustStorePass);
		return doSecure(orig, factory, calledName, calledPort, 
						isClient, requireClient);
	}

	 
	/**
	 * Verify that the peer of a secured <CODE>ProxyEndpoint</CODE> is the
	 * given destination, using the peer certificate chain. Endpoints that
	 * are not secured are not checked.
	 *
	 * @param ep               the endpoint to check
	 * @param validateName     the name to validate
	 * @param query            the callback
	 * @exception EndpointSecurityException if the destination could not be
	 *                                      verified
	 */

	public static void verifyDestination(Endpoint ep, String validateName, 
										 SSLTargetQuery query)
				throws EndpointSecurityException
	{
		if (!(ep instanceof ProxyEndpoint)) return;
		Socket s = ((ProxyEndpoint)ep).getRealSocket();
		// A plain connection returns without any check.
		if (!(s instanceof SSLSocket)) return;
		
		X509Certificate[] certChain = null;
		InetAddress sockAddr = null;
		
		try
		{
			SSLSocket sSocket = (SSLSocket)s;
			SSLSession session = sSocket.getSession();
			// Unauthenticated peers and certificates of another type both fail here and are
			// reported as EndpointSecurityException.
			certChain = (X509Certificate[])
				session.getPeerCertificates();
			sockAddr = s.getInetAddress();
			if (NetDebug.SSL.show()){
				String cipher = session.getCipherSuite();
				LogSupport.message(EndpointSecurity.class, "verifyDestination",
								   "Session encrypted using "+cipher);
			}
		}
		catch (Exception ex)
		{
			throw new EndpointSecurityException("Unable to verify target of SSL connections.");
		}
		// Called outside the try, so its own exception reaches the caller unchanged.
		verifyDestination(sockAddr, certChain, validateName, query);
	}

	 
	/**
	 * Make the given Endpoint secure using the given SSLSocketFactory and
	 * perform the handshake.
	 * @param orig the Endpoint to make secure
	 * @param factory the SSLSocketFactory for creating the SSLSocket
	 * @param isClient <CODE>true</CODE> to produce client-mode encrypted
	 *                 traffic or <CODE>false</CODE> to do server mode.
	 * @return a new Endpoint suitable for secure communication w/ remote host
	 * @exception IOException if an error occurred securing the Socket
	 * @exception EndpointSecurityException if securing failed for any other
	 *            reason
	 */
	private static Endpoint doSecure(Endpoint orig, SSLSocketFactory factory,
									String calledName, int calledPort,
									boolean isClient, boolean requireClient)
				throws IOException, EndpointSecurityException
	{
		Socket sOrig = orig.getSocket();
		SSLSocket sSecure = null;
		ProxyEndpoint secure = null;

		try 
		{
			// With autoClose set to true, closing the secure socket also closes the original one
			// it is layered on.
			sSecure = (SSLSocket)
					factory.createSocket(sOrig, calledName, calledPort, true);
			// The cipher suites and the client mode must be set before startHandshake, which fixes
			// them for the session.
			setCiphers(sSecure);
			sSecure.setUseClientMode(isClient);
			if (!isClient) sSecure.setNeedClientAuth(requireClient);
			sSecure.startHandshake();
		} 
		catch (Throwable t)
		{
			// IOExceptions pass through unchanged. Anything else is logged and wrapped.
			if (t instanceof IOException) throw (IOException)t;
			LogSupport.exception(EndpointSecurity.class, "doSecure", t, true);
			throw new EndpointSecurityException(
					i18n.getString(StringsProperties.ENDPOINTSECURITY_SECUREFAILED, t.toString()));
		}

		// The original endpoint is not closed, and its underlying socket now carries the secure
		// stream.
		secure = new ProxyEndpoint(sSecure);
		secure.setProxy(orig.getProxyAddress(), orig.getProxyPort());
		secure.setFullDuplex(orig.isFullDuplex());
		secure.setCipher(getCipher(sSecure));

		return secure;
	}

	/**
	 * Restrict the enabled cipher suites of the socket to the comma-separated
	 * list in the <CODE>com.dormelio.net.SSLCipherSuites</CODE> system
	 * property, if it is set.
	 * @param s the socket to set the ciphers list on
	 * @exception IOException if the ciphers contained illegal types
	 *                        or were otherwise unsupportable
	 */
	private static void setCiphers(SSLSocket s)
				throws IOException
	{
		String suites = System.getProperty("com.dormelio.net.SSLCipherSuites");
		// If the property is unset, the socket keeps the factory's default suites.
		if (suites ==  null) return;
		
		// Tokens are not trimmed, so a space after a comma becomes part of the suite name.
		StringTokenizer parser = new StringTokenizer(suites, ",");
		LinkedList<String> list = new LinkedList<String>();
		String token = null;
		while (parser.hasMoreTokens())
		{
			token = parser.nextToken();
			list.add(token);
		}

		String[] ciphers = new String[list.size()];
		ciphers = list.toArray(ciphers);

		try
		{
			// An unsupported suite name makes SSLSocket throw IllegalArgumentException, which is
			// rethrown below as an IOException.
			s.setEnabledCipherSuites(ciphers);
		}
		catch (Throwable t)
		{
			if (t instanceof IOException)
				throw (IOException)t;
			throw new IOException(
				i18n.getString(StringsProperties.ENDPOINTSECURITY_CANTSETUSERCIPHERS, suites));
		}
	}

	/**
	 * Get the String description of the algorithm currently used to
	 * encrypt and decrypt signals on the given Socket. The socket must
	 * be an SSLSocket or else null will be returned.
	 * @param socket the SSLSocket to test
	 * @return the String representation of the cipher, or null.
	 */
	public static String getCipher(Socket socket)
	{
		SSLSession session = null;
		
		try
		{
			// Both a plain socket and a null socket end in the catch and yield null.
			SSLSocket sSocket = (SSLSocket)socket;
			setup();
			session = sSocket.getSession();
			return session.getCipherSuite();
		}
		catch (Throwable t) 
		{
			return null;
		}
	}
}
