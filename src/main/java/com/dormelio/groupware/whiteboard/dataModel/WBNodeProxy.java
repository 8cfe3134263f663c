package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

/**
 * Stands in a screen's place for a node that has not arrived yet; it is replaced once the node
 * is there, and it is never saved.
 */
public class WBNodeProxy extends WBNode
{
	static final String WBD_NAME = "Proxy";

	/**
	 * A proxy (to be read into).
	 */
	public WBNodeProxy(WhiteboardContext context)
	{
		this(context, null);
	}

	/**
	 * @param objectID the ID of the node it stands for
	 */
	public WBNodeProxy(WhiteboardContext context, Long objectID)
	{
		setName(WBD_NAME);
		setContext(context);
		setObjectID(objectID);
	}
}
