package com.dormelio.groupware.whiteboard.attributes.subattributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

/**
 * A run of text in one style.
 */
public class StyleRunSubAttribute extends AbstractSubAttribute
{
	static final String NAME = "StyleRun";

	/**
	 * A blank run, to be read into.
	 */
	public StyleRunSubAttribute(WhiteboardContext context)
	{
		this(context, NAME, 0, 0, 0);
	}

	/**
	 * @param name the attribute name
	 * @param offset where the run starts
	 * @param length how long the run is
	 * @param saId the style of the run
	 */
	public StyleRunSubAttribute(WhiteboardContext context, String name, int offset, int length, int saId)
	{
		super(context, name, offset, length, saId);
	}
}
