/*
 * Maps each breakout menu string to its bundle key, which propName returns; BreakoutMenus hands
 * these constants to I18n for its labels, prompts and error title.
 */
package com.dormelio.groupware.breakout.module;

import com.dormelio.util.PropertiesEnum;

/**
 * Property names for the breakout room menu strings.
 */
public enum StringsProperties implements PropertiesEnum
{
	/**
	 * Each key is the class name, a dot, and the string's name.
	 */
	BREAKOUTMENUS_NEW_ROOM("BreakoutMenus.newRoom"),
	BREAKOUTMENUS_ROOM_NAME("BreakoutMenus.roomName"),
	BREAKOUTMENUS_JOIN("BreakoutMenus.join"),
	BREAKOUTMENUS_RENAME("BreakoutMenus.rename"),
	BREAKOUTMENUS_DELETE("BreakoutMenus.delete"),
	BREAKOUTMENUS_REJOIN("BreakoutMenus.rejoin"),
	BREAKOUTMENUS_REDISTRIBUTE("BreakoutMenus.redistribute"),
	BREAKOUTMENUS_INCLUDE_MODERATORS("BreakoutMenus.includeModerators"),
	BREAKOUTMENUS_ERROR_TITLE("BreakoutMenus.errorTitle");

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
