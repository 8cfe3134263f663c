package com.dormelio.util.log;

/**
 * The log as an injectable object; each call goes to {@link LogSupport}.
 */
public class Logger
{
	/**
	 * Logs a message.
	 *
	 * @param msg the text
	 */
	public void message(String msg)
	{
		LogSupport.message(msg);
	}

	/**
	 * Logs a message from a method.
	 *
	 * @param src the object or class logging
	 * @param method the method name
	 * @param msg the text
	 */
	public void message(Object src, String method, String msg)
	{
		LogSupport.message(src, method, msg);
	}

	/**
	 * Logs an error.
	 *
	 * @param msg the text
	 */
	public void error(String msg)
	{
		LogSupport.error(msg);
	}

	/**
	 * Logs an exception caught in a method.
	 *
	 * @param src the object or class logging
	 * @param method the method name
	 * @param t the exception
	 * @param report whether to report it to the exception listeners
	 */
	public void exception(Object src, String method, Throwable t, boolean report)
	{
		LogSupport.exception(src, method, t, report);
	}
}
