package com.dormelio.groupware.chat.module;

import java.util.EventObject;

/**
 * The "send to" selection was changed for the user, because what it named went away.
 */
@SuppressWarnings("serial")
public class SelectionInvalidationEvent extends EventObject
{
	private final String selected;

	/**
	 * @param src the model
	 * @param selected the selection now in force
	 */
	public SelectionInvalidationEvent(Object src, String selected)
	{
		super(src);
		this.selected = selected;
	}

	/**
	 * Returns the selection now in force.
	 */
	public String getSelected()
	{
		return selected;
	}
}
