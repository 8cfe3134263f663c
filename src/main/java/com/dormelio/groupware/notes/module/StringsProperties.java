package com.dormelio.groupware.notes.module;

import com.dormelio.util.PropertiesEnum;

/**
 * Property names for the notes panel strings.
 */
public enum StringsProperties implements PropertiesEnum
{
	NOTESPANEL_TITLE("NotesPanel.title"),
	NOTESPANEL_SIZE("NotesPanel.size"),
	NOTESPANEL_DEFAULT_SIZE("NotesPanel.defaultSize");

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
