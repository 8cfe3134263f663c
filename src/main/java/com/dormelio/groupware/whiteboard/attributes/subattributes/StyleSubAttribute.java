package com.dormelio.groupware.whiteboard.attributes.subattributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

/**
 * A style that runs of text refer to by its ID; subclasses say what it sets.
 */
public abstract class StyleSubAttribute extends AbstractSubAttribute
{
	/**
	 * @param name the attribute name
	 * @param saId the style ID
	 */
	public StyleSubAttribute(WhiteboardContext context, String name, int saId)
	{
		super(context, name, 0, 0, saId);
	}
}
