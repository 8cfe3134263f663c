package com.dormelio.groupware.chat;

/**
 * One recipient of a {@link Chat}: a participant by name, or one of the special audiences.
 */
public class Address
{
	/** A participant, named by client name */
	public static final int PARTICIPANT = 1;
	/** Everybody in the sender's room */
	public static final int GROUP = 4;
	/** Everybody in every room */
	public static final int EVERYBODY = 5;
	/** A participant who gets a blind copy, named by client name */
	public static final int BCC = 6;
	/** The chair (moderators); named by its label */
	public static final int CHAIR = 7;

	private final int type;
	private final String name;

	/**
	 * Creates an address.
	 *
	 * @param type one of the type constants
	 * @param name the client name or label
	 */
	public Address(int type, String name)
	{
		this.type = type;
		this.name = name;
	}

	/**
	 * Returns the type of the address.
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Returns the client name or label.
	 */
	public String getName()
	{
		return name;
	}
}
