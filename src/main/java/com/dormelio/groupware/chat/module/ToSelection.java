package com.dormelio.groupware.chat.module;

import com.dormelio.groupware.chat.Chat;

/**
 * A choice of recipients, as picked in the "send to" list or named to the send command.
 */
public interface ToSelection
{
	/**
	 * Adds the recipients of this choice to a message.
	 *
	 * @param msg a message whose sender is set
	 */
	void address(Chat msg);
}
