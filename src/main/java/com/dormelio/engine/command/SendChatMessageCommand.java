package com.dormelio.engine.command;

import com.dormelio.engine.model.ChatRecipient;

/**
 * Sends a chat message to recipients: participant names or the keywords this_room, all_rooms,
 * announcement, moderators.
 */
public interface SendChatMessageCommand
	extends Command
{
	/** @param message the text */
	void setMessage(String message);

	/** @param recipient a participant name or keyword */
	void addRecipient(String recipient);

	/** @param announcing true to send as an announcement */
	void setAnnouncing(boolean announcing);

	/** @return the recipients that can be named */
	ChatRecipient[] getAvailableRecipients();
}
