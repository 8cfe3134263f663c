package com.dormelio.net.httpCommon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * The status line and headers of an HTTP reply, read from a stream; the
 * body is left to the caller. The server side writes replies with
 * {@link #send}.
 */
public class NetHttpResponse
{
	/** The headers */
	private final HttpHeaders headers = new HttpHeaders();
	/** HTTP version: 10 or 11 */
	private final int httpVer;
	/** The status code */
	private final int code;
	/** The reason text */
	private final String message;

	/**
	 * Reads the status line and headers.
	 *
	 * @param in the stream
	 * @throws IOException on a read error or a reply that is not HTTP
	 */
	public NetHttpResponse(DataInputStream in) throws IOException
	{
		String line = HttpHeaders.readLine(in);
		StringTokenizer st = new StringTokenizer(line, " ");
		try
		{
			String ver = st.nextToken();
			if (!ver.startsWith("HTTP/"))
			{
				throw new IOException("Not an HTTP reply: " + line);
			}
			httpVer = ver.endsWith("1.0") ? 10 : 11;
			code = Integer.parseInt(st.nextToken());
		}
		catch (RuntimeException ex)
		{
			throw new IOException("Not an HTTP reply: " + line);
		}
		message = st.hasMoreTokens() ? st.nextToken("").trim() : "";
		headers.read(in);
	}

	/**
	 * Writes a reply whose body the caller then writes.
	 *
	 * @param out the stream
	 * @param httpVer the HTTP version, 10 or 11
	 * @param code the status code
	 * @param message the reason text
	 * @param length the body length
	 * @param close true if the connection is closed after the reply
	 * @throws IOException on a write error
	 */
	public static void send(DataOutputStream out, int httpVer, int code, String message,
		int length, boolean close) throws IOException
	{
		HttpHeaders h = new HttpHeaders();
		h.set("Content-Type", "application/octet-stream");
		h.set("Content-Length", Integer.toString(length));
		h.set("Cache-Control", "no-cache");
		h.set("Connection", close ? "close" : "Keep-Alive");
		h.write(out, (httpVer == 10 ? "HTTP/1.0 " : "HTTP/1.1 ") + code + " " + message);
	}

	/** @return the status code */
	public int getCode()
	{
		return code;
	}

	/** @return the reason text */
	public String getMessage()
	{
		return message;
	}

	/** @return the HTTP version, 10 or 11 */
	public int getHTTPVersion()
	{
		return httpVer;
	}

	/** @return the body length, 0 if none is given */
	public int getLength()
	{
		String len = getHeader("Content-Length");
		return len == null ? 0 : Integer.parseInt(len.trim());
	}

	/**
	 * @return true if the connection ends after this reply
	 */
	public boolean isDone()
	{
		String conn = getHeader("Proxy-Connection");
		if (conn == null)
		{
			conn = getHeader("Connection");
		}
		if (conn != null)
		{
			return conn.equalsIgnoreCase("close");
		}
		return httpVer == 10;
	}

	/**
	 * @param name the header name, in any case
	 * @return its value, or null
	 */
	public String getHeader(String name)
	{
		return headers.get(name);
	}

	@Override
	public String toString()
	{
		return "HTTP " + code + " " + message;
	}
}
