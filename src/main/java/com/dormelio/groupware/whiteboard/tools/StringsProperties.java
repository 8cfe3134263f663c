package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.util.PropertiesEnum;

/**
 * Keys of the strings of the tools package.
 */
public enum StringsProperties implements PropertiesEnum
{
	/** Display name of a shape's fill colour. */
	TOOL_FILLCOLOR("Tool.FillColor"),
	/** Display name of the colour of a filled shape. */
	FILLEDSHAPE_COLORNAME("FilledShape.ColorName"),
	/** Image of the pointer. */
	POINTERTOOL_IMAGE("PointerTool.image");

	private final String propertyName;

	StringsProperties(String propName)
	{
		propertyName = propName;
	}

	@Override
	public String propName()
	{
		return propertyName;
	}
}
