/*
 * Bundle keys for the participant list, its menus and the profile tooltip; callers pass a constant
 * and its arguments to I18n.getString, and propName gives the bare key.
 */
package com.dormelio.classroom.swing.participant;

import com.dormelio.util.PropertiesEnum;

/**
 * Property names for the participant list strings.
 */
public enum StringsProperties implements PropertiesEnum
{
	PARTICIPANTLIST_MAIN_ROOM("ParticipantList.mainRoom"),
	PARTICIPANTLIST_PARTICIPANT_COUNT("ParticipantList.participantCount"),
	/**
	 * CHAIR, HAND_RAISED and POLL_ANSWER each wrap the label built so far, so a chair with a
	 * raised hand gets both wrappings.
	 */
	PARTICIPANTLIST_CHAIR("ParticipantList.chair"),
	PARTICIPANTLIST_HAND_RAISED("ParticipantList.handRaised"),
	PARTICIPANTLIST_POLL_ANSWER("ParticipantList.pollAnswer"),
	/**
	 * Filled with the room's name and its participant count.
	 */
	PARTICIPANTLIST_ROOM("ParticipantList.room"),
	PARTICIPANTLIST_PRIVATE_MESSAGE("ParticipantList.privateMessage"),
	PARTICIPANTLIST_EXPAND("ParticipantList.expand"),
	PARTICIPANTLIST_COLLAPSE("ParticipantList.collapse"),
	/**
	 * Filled with the display name, the CHAIR or PARTICIPANT string, and the room name, or an
	 * empty string when there is no room.
	 */
	PROFILEPOPUPCLERK_PROFILE("ProfilePopupClerk.profile"),
	PROFILEPOPUPCLERK_CHAIR("ProfilePopupClerk.chair"),
	PROFILEPOPUPCLERK_PARTICIPANT("ProfilePopupClerk.participant");

	private String propertyName;

	StringsProperties(String propName)
	{
		this.propertyName = propName;
	}

	/**
	 * Returns the bundle key.
	 */
	public String propName()
	{
		return propertyName;
	}
}
