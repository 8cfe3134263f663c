/*
 * Addresses a message to the sender's room by adding one GROUP recipient with an empty name.
 */
package com.dormelio.groupware.chat.module;

import com.dormelio.groupware.chat.Address;
import com.dormelio.groupware.chat.Chat;

/**
 * Everybody in the sender's room.
 */
public class ToAll implements ToSelection
{
	@Override
	public void address(Chat msg)
	{
		msg.addRecipient(new Address(Address.GROUP, ""));
	}
}
