package com.dormelio.net.httpCommon;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The header block shared by tunnel requests and responses: a start line
 * and "Name: value" lines, in ISO-8859-1, ended by an empty line.
 */
class HttpHeaders
{
	/** Headers by lower case name, in the order set */
	private final Map<String, String[]> headers = new LinkedHashMap<String, String[]>();

	/**
	 * @param name the header name, in any case
	 * @return its value, or null
	 */
	String get(String name)
	{
		String[] h = headers.get(name.toLowerCase(Locale.ENGLISH));
		return h == null ? null : h[1];
	}

	/**
	 * @param name the header name
	 * @param value its value
	 */
	void set(String name, String value)
	{
		headers.put(name.toLowerCase(Locale.ENGLISH), new String[] {name, value});
	}

	/**
	 * Reads the header lines after the start line.
	 *
	 * @param in the stream
	 * @throws IOException on a read error or a bad line
	 */
	void read(DataInputStream in) throws IOException
	{
		String line;
		while ((line = readLine(in)).length() > 0)
		{
			int colon = line.indexOf(':');
			if (colon <= 0)
			{
				throw new IOException("Bad HTTP header: " + line);
			}
			set(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
	}

	/**
	 * Writes the start line and the headers.
	 *
	 * @param out the stream
	 * @param start the start line
	 * @throws IOException on a write error
	 */
	void write(OutputStream out, String start) throws IOException
	{
		StringBuilder b = new StringBuilder(start).append("\r\n");
		for (String[] h : headers.values())
		{
			b.append(h[0]).append(": ").append(h[1]).append("\r\n");
		}
		b.append("\r\n");
		out.write(b.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/**
	 * Reads one line ended by LF (a CR before it is dropped).
	 *
	 * @param in the stream
	 * @return the line
	 * @throws IOException on a read error; EOFException at the end of the stream
	 */
	static String readLine(DataInputStream in) throws IOException
	{
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n')
		{
			if (c < 0)
			{
				throw new EOFException();
			}
			if (c != '\r')
			{
				b.append((char) c);
			}
		}
		return b.toString();
	}
}
