package com.dormelio.groupware.chat;

import com.dormelio.util.DebugFlag;

/**
 * Holder for the chat debug flags; the private constructor prevents instances.
 */
public class ChatDebug
{
	/** Traces the changes of the "send to" choices */
	public static final DebugFlag CHAT = DebugFlag.get("chat");

	private ChatDebug()
	{
	}
}
