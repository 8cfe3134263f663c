package com.dormelio.groupware.whiteboard.conference;

/**
 * The fixed client IDs of the whiteboard conference. Clients get IDs from 1 up.
 */
public final class ClientIdentification
{
	/** The ID of the whiteboard server. */
	public static final Short SERVER_ID = Short.valueOf((short) 0);

	/** The ID of the session recorder, which serves the whiteboard. */
	public static final Short RECORDER_ID = Short.valueOf((short) -3);

	/** Stands for the local client while it has no ID of its own. */
	public static final Short CLIENT_LOCAL = Short.valueOf((short) -2);

	/** No client. */
	public static final Short NULL_CLIENT = Short.valueOf((short) -1);

	private ClientIdentification()
	{
	}
}
