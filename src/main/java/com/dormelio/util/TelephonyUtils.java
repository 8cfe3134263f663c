package com.dormelio.util;

import java.util.regex.Pattern;

/**
 * Checks of teleconference numbers, PINs and SIP addresses.
 */
public final class TelephonyUtils
{
	/** A formatted number: optional '+', then digits, spaces, '-', '.', '(' and ')'. */
	private static final Pattern FORMATTED = Pattern.compile("\\+?[0-9 ().-]*[0-9][0-9 ().-]*");

	/** A dial string: digits, formatting and dialling characters ('*', '#', ',', ';', 'x'). */
	private static final Pattern DIAL_STRING = Pattern.compile("[0-9 ()+.*#,;xX-]*[0-9][0-9 ()+.*#,;xX-]*");

	/** A PIN: digits only. */
	private static final Pattern PIN = Pattern.compile("[0-9]*");

	/** A SIP URI: optional "sip:"/"sips:", then user@host. */
	private static final Pattern SIP_URI = Pattern.compile("(?i:sips?:)?[^@\\s:]+@[^@\\s]+");

	/** No instances. */
	private TelephonyUtils()
	{
	}

	/**
	 * Tells whether a text is a formatted telephone number.
	 *
	 * @param s the text
	 * @param required whether an empty text is refused
	 * @return true if it is one, or it is empty and not required
	 */
	public static boolean isStringATelephoneNumber(String s, boolean required)
	{
		String t = s.trim();
		if (t.isEmpty())
			return !required;
		return FORMATTED.matcher(t).matches();
	}

	/**
	 * Tells whether a text is a telephone dial string, which may also hold extension and pause
	 * characters. An empty text passes.
	 *
	 * @param s the text
	 * @return true if it is one or empty
	 */
	public static boolean checkTelephonyNumberIsATelephoneNumber(String s)
	{
		String t = s.trim();
		return t.isEmpty() || DIAL_STRING.matcher(t).matches();
	}

	/**
	 * Tells whether a text is a PIN: digits only, or empty.
	 *
	 * @param s the text
	 * @return true if it is one
	 */
	public static boolean isStringAPin(String s)
	{
		return PIN.matcher(s.trim()).matches();
	}

	/**
	 * Tells whether a text is a SIP URI of the form [sip:]user@host.
	 *
	 * @param s the text
	 * @return true if it is one
	 */
	public static boolean isStringAValidSipURI(String s)
	{
		return SIP_URI.matcher(s.trim()).matches();
	}
}
