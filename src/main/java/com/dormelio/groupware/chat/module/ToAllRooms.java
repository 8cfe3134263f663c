package com.dormelio.groupware.chat.module;

import com.dormelio.groupware.chat.Address;
import com.dormelio.groupware.chat.Chat;

/**
 * Everybody in every room of the session.
 */
public class ToAllRooms implements ToSelection
{
	@Override
	public void address(Chat msg)
	{
		msg.addRecipient(new Address(Address.EVERYBODY, ""));
	}
}
