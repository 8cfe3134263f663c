package com.dormelio.net.httpCommon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * A POST request of the HTTP tunnel. What the request is travels in its
 * path, "/tunnel/type/kind/session/sequence", which is also what the
 * authentication key of the request is made from; the body follows the
 * headers.
 */
public class NetHttpRequest
{
	/** Path prefix of tunnel requests */
	private static final String PREFIX = "/tunnel/";

	/** The headers */
	private final HttpHeaders headers = new HttpHeaders();
	/** The request path */
	private final String path;
	/** The absolute URI of the request line */
	private final String uri;
	/** HTTP version: 10 or 11 */
	private final int httpVer;
	/** Request type: 0 ping, 1 authenticate, 2 join, 4 data, 6 hangup */
	private final int type;
	/** Session ID */
	private final int session;
	/** Body length */
	private final int length;

	/**
	 * @param host the target host
	 * @param port the target port
	 * @param kind the connection kind: 0 control, 1 both ways, 2 read, 3 write
	 * @param type the request type: 0 ping, 1 authenticate, 2 join, 4 data, 6 hangup
	 * @param session the session ID
	 * @param seq the sequence number
	 * @param contentLen the body length
	 * @param close true to ask for the connection to be closed after the reply
	 * @param httpVer the HTTP version, 10 or 11
	 */
	public NetHttpRequest(String host, int port, int kind, int type, int session, int seq,
		int contentLen, boolean close, int httpVer)
	{
		this.type = type;
		this.session = session;
		this.length = contentLen;
		this.httpVer = httpVer;
		path = PREFIX + type + "/" + kind + "/" + session + "/" + seq;
		uri = "http://" + host + ":" + port + path;
		String conn = close ? "close" : "Keep-Alive";
		headers.set("Host", host + ":" + port);
		headers.set("Content-Type", "application/octet-stream");
		headers.set("Content-Length", Integer.toString(contentLen));
		headers.set("Cache-Control", "no-cache");
		headers.set("Pragma", "no-cache");
		headers.set("Connection", conn);
		headers.set("Proxy-Connection", conn);
	}

	/**
	 * Reads a request sent by {@link #send} (server side).
	 *
	 * @param in the stream
	 * @throws IOException on a read error or a request that is not a tunnel request
	 */
	public NetHttpRequest(DataInputStream in) throws IOException
	{
		String line = HttpHeaders.readLine(in);
		StringTokenizer st = new StringTokenizer(line, " ");
		if (st.countTokens() != 3 || !st.nextToken().equalsIgnoreCase("POST"))
		{
			throw new IOException("Not a tunnel request: " + line);
		}
		uri = st.nextToken();
		httpVer = st.nextToken().endsWith("1.0") ? 10 : 11;
		headers.read(in);
		int at = uri.indexOf(PREFIX);
		if (at < 0)
		{
			throw new IOException("Not a tunnel request: " + line);
		}
		path = uri.substring(at);
		String[] parts = path.substring(PREFIX.length()).split("/");
		try
		{
			type = Integer.parseInt(parts[0]);
			session = Integer.parseInt(parts[2]);
			length = Integer.parseInt(getHeader("Content-Length"));
		}
		catch (RuntimeException ex)
		{
			throw new IOException("Bad tunnel request: " + line);
		}
	}

	/**
	 * Sends the request line and headers; the caller writes the body.
	 *
	 * @param out the stream
	 * @throws IOException on a write error
	 */
	public void send(DataOutputStream out) throws IOException
	{
		headers.write(out, "POST " + uri + (httpVer == 10 ? " HTTP/1.0" : " HTTP/1.1"));
	}

	/**
	 * @param name the header name, in any case
	 * @return its value, or null
	 */
	public String getHeader(String name)
	{
		return headers.get(name);
	}

	/**
	 * @param name the header name
	 * @param value its value
	 */
	public void setHeader(String name, String value)
	{
		headers.set(name, value);
	}

	/** @return the request path, from which the request key is made */
	public String getPath()
	{
		return path;
	}

	/** @return the request type: 0 ping, 1 authenticate, 2 join, 4 data, 6 hangup */
	public int getType()
	{
		return type;
	}

	/** @return the session ID */
	public int getSession()
	{
		return session;
	}

	/** @return the body length */
	public int getLength()
	{
		return length;
	}

	/** @return the HTTP version, 10 or 11 */
	public int getHTTPVersion()
	{
		return httpVer;
	}
}
