package com.dormelio.groupware.polling;

import com.dormelio.jinx.JinxProtocolAdapter;
import com.dormelio.util.DebugFlag;

/**
 * The polling protocol: each client's answer, and whether each group's answers are shown to its
 * participants, are properties of the session.
 */
public class PollingProtocol extends JinxProtocolAdapter
{
	/** Logs the polling module's work */
	public static final DebugFlag DEBUG = DebugFlag.get("polling");

	/** A client's answer (a Character, ' ' for none) */
	public static final String VALUE_PROP = "pollingValue";
	/** Whether a group's answers are shown to all its members (a Boolean) */
	public static final String VISIBLE_PROP = "pollingVisible";

	/**
	 * Creates the protocol.
	 */
	public PollingProtocol()
	{
		defineProperty(VALUE_PROP, (byte) 0, ' ');
		defineProperty(VISIBLE_PROP, (byte) 2, Boolean.FALSE);
	}
}
