/*
 * Keys into the client package's strings bundle, read through I18n by ClassroomClient and
 * WebTourPanel; each constant carries the bundle key that propName returns.
 */
package com.dormelio.classroom.client;

import com.dormelio.util.PropertiesEnum;

/**
 * Property names for the main window strings.
 */
public enum StringsProperties implements PropertiesEnum
{
	/**
	 * Formatted with the application name, then the participant's name.
	 */
	CLASSROOMCLIENT_TITLE("ClassroomClient.title"),
	CLASSROOMCLIENT_FILE_MENU("ClassroomClient.fileMenu"),
	CLASSROOMCLIENT_EXIT("ClassroomClient.exit"),
	CLASSROOMCLIENT_HELP_MENU("ClassroomClient.helpMenu"),
	CLASSROOMCLIENT_ESSENTIALS_PARTICIPANTS("ClassroomClient.essentialsParticipants"),
	CLASSROOMCLIENT_ESSENTIALS_MODERATORS("ClassroomClient.essentialsModerators"),
	CLASSROOMCLIENT_PARTICIPANTS_ACCESSIBILITY("ClassroomClient.participantsAccessibility"),
	CLASSROOMCLIENT_MODERATORS_ACCESSIBILITY("ClassroomClient.moderatorsAccessibility"),
	CLASSROOMCLIENT_ADDITIONAL_DOCUMENTATION("ClassroomClient.additionalDocumentation"),
	/**
	 * Formatted with the application name, for the Help item and the About dialog title.
	 */
	CLASSROOMCLIENT_ABOUT("ClassroomClient.about"),
	/**
	 * Formatted with host:port, then the exception's message.
	 */
	CLASSROOMCLIENT_CONNECT_FAILED("ClassroomClient.connectFailed"),
	CLASSROOMCLIENT_VIDEO("ClassroomClient.video"),
	WEBTOURPANEL_TITLE("WebTourPanel.title"),
	WEBTOURPANEL_ADDRESS("WebTourPanel.address"),
	WEBTOURPANEL_BACK("WebTourPanel.back"),
	WEBTOURPANEL_FORWARD("WebTourPanel.forward"),
	WEBTOURPANEL_STOP("WebTourPanel.stop"),
	/**
	 * Printed by main on bad arguments and used as the message of connect's
	 * IllegalArgumentException.
	 */
	CLASSROOMCLIENT_USAGE("ClassroomClient.usage");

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
