package com.dormelio.util.log;

import java.util.Map;
import java.util.logging.Level;

/**
 * The program's log: messages, errors and exceptions written through
 * {@link java.util.logging} (logger {@code com.dormelio}). A source is an object or a class;
 * its class name is logged with the method name. An exception that is reported also goes to the
 * {@link ExTRASupport} listeners, and the extra fields they add are logged with it.
 */
public final class LogSupport
{
	/** The logger written to. */
	private static final java.util.logging.Logger LOG =
			java.util.logging.Logger.getLogger("com.dormelio");

	/** No instances. */
	private LogSupport()
	{
	}

	/**
	 * Logs a message.
	 *
	 * @param msg the text
	 */
	public static void message(String msg)
	{
		LOG.logp(Level.INFO, null, null, msg);
	}

	/**
	 * Logs a message from a method.
	 *
	 * @param src the object or class logging
	 * @param method the method name
	 * @param msg the text
	 */
	public static void message(Object src, String method, String msg)
	{
		LOG.logp(Level.INFO, sourceName(src), method, msg);
	}

	/**
	 * Logs a line of text.
	 *
	 * @param msg the text
	 */
	public static void log(String msg)
	{
		LOG.logp(Level.INFO, null, null, msg);
	}

	/**
	 * Logs an error.
	 *
	 * @param msg the text
	 */
	public static void error(String msg)
	{
		LOG.logp(Level.SEVERE, null, null, msg);
	}

	/**
	 * Logs an error found in a method.
	 *
	 * @param src the object or class logging
	 * @param method the method name
	 * @param msg the text
	 */
	public static void error(Object src, String method, String msg)
	{
		LOG.logp(Level.SEVERE, sourceName(src), method, msg);
	}

	/**
	 * Logs an exception caught in a method.
	 *
	 * @param src the object or class logging
	 * @param method the method name
	 * @param t the exception
	 * @param report whether to report it to the {@link ExTRASupport} listeners
	 */
	public static void exception(Object src, String method, Throwable t, boolean report)
	{
		exception(src, method, t, report, null);
	}

	/**
	 * Logs an exception caught in a method, with a note of what was being done.
	 *
	 * @param src the object or class logging
	 * @param method the method name
	 * @param t the exception
	 * @param report whether to report it to the {@link ExTRASupport} listeners
	 * @param msg the note, or null
	 */
	public static void exception(Object src, String method, Throwable t, boolean report,
			String msg)
	{
		String text = (msg == null) ? String.valueOf(t) : msg;
		if (report)
		{
			Map<String, Object> extra = ExTRASupport.report(src);
			if (!extra.isEmpty())
				text += " " + extra;
		}
		LOG.logp(report ? Level.SEVERE : Level.WARNING, sourceName(src), method, text, t);
	}

	/**
	 * Returns the class name of a source object, or the name of a source class.
	 */
	private static String sourceName(Object src)
	{
		if (src == null)
			return null;
		return (src instanceof Class) ? ((Class<?>) src).getName() : src.getClass().getName();
	}
}
