package com.dormelio.classroom.swing.location;

import com.dormelio.util.PropertiesEnum;

/**
 * Property names for the global permissions strings; each permission's label has the key
 * "GlobalPermissions." followed by the permission name.
 */
public enum StringsProperties implements PropertiesEnum
{
	GLOBALPERMISSIONS_BUTTON("GlobalPermissions.button"),
	GLOBALPERMISSIONS_TOOLTIP("GlobalPermissions.tooltip"),
	GLOBALPERMISSIONS_GRANTED_ICON("GlobalPermissions.grantedIcon"),
	GLOBALPERMISSIONS_DENIED_ICON("GlobalPermissions.deniedIcon");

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
