package com.dormelio.jinx;

/**
 * A channel cannot be acquired, e.g. because the connection already holds one of that name.
 */
public class JinxChannelException extends Exception
{
	/**
	 * Creates the exception.
	 */
	public JinxChannelException(String msg)
	{
		super(msg);
	}
}
