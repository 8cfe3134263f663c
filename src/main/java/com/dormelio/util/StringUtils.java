package com.dormelio.util;

/**
 * String helpers.
 */
public final class StringUtils
{
	/** Hex digits. */
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** No instances. */
	private StringUtils()
	{
	}

	/**
	 * Removes the leading characters that are in a given set.
	 *
	 * @param s the text, or null
	 * @param chars the characters to remove
	 * @return the text without them at its start, or null for null
	 */
	public static String ltrim(String s, String chars)
	{
		if (s == null)
			return null;
		int i = 0;
		while (i < s.length() && chars.indexOf(s.charAt(i)) >= 0)
			i++;
		return s.substring(i);
	}

	/**
	 * Returns bytes as lower-case hex, two digits a byte.
	 *
	 * @param bytes the bytes
	 * @return the hex text
	 */
	public static String bytesToHex(byte[] bytes)
	{
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++)
		{
			out[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
			out[2 * i + 1] = HEX[bytes[i] & 0xF];
		}
		return new String(out);
	}
}
