package com.dormelio.groupware.player.module;

import com.dormelio.util.PropertiesEnum;

/**
 * Property names for the player strings.
 */
public enum StringsProperties implements PropertiesEnum
{
	PLAYERPANEL_TITLE("PlayerPanel.title"),
	WAITINGSTATUS_WAITING("WaitingStatus.waiting"),
	WAITINGSTATUS_RESUMING("WaitingStatus.resuming");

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
