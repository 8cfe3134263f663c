package com.dormelio.engine.model;

/**
 * A recipient a chat message can be sent to: a participant or a keyword such as "all_rooms".
 */
public interface ChatRecipient
{
	/** @return the name given to addRecipient */
	String getName();

	/** @return the name shown to the user */
	String getDisplayName();
}
