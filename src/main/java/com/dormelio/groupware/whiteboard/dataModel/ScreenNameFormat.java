package com.dormelio.groupware.whiteboard.dataModel;

/**
 * The form of system-generated screen names at one level: the prefix (the parent's number, if
 * any) and the sequence number, such as "Screen 2" or "Screen 1.3".
 */
public class ScreenNameFormat
{
	private final String prefix;

	/**
	 * @param prefix the text before the number, such as "Screen " or "Screen 1."
	 */
	public ScreenNameFormat(String prefix)
	{
		this.prefix = prefix;
	}

	/** @return the name with that number */
	public String format(int index)
	{
		return prefix + index;
	}
}
