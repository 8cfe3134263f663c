package com.dormelio.groupware.polling.module;

import com.dormelio.util.PropertiesEnum;

/**
 * Property names for the polling panel strings.
 */
public enum StringsProperties implements PropertiesEnum
{
	POLLINGPANEL_TITLE("PollingPanel.title"),
	POLLINGPANEL_SHOW_ANSWERS("PollingPanel.showAnswers"),
	POLLINGPANEL_NO_ANSWER("PollingPanel.noAnswer"),
	POLLINGPANEL_COUNT("PollingPanel.count");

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
