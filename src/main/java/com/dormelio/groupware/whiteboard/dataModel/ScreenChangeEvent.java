package com.dormelio.groupware.whiteboard.dataModel;

import java.util.EventObject;

/**
 * A change of what a screen shows: a new name (a String), a tool or area to repaint, or anything
 * else for all of it.
 */
public class ScreenChangeEvent extends EventObject
{
	private final transient Object object;

	/**
	 * @param screen the screen
	 * @param object what changed
	 */
	public ScreenChangeEvent(ScreenModel screen, Object object)
	{
		super(screen);
		this.object = object;
	}

	@Override
	public ScreenModel getSource()
	{
		return (ScreenModel) super.getSource();
	}

	/** @return what changed */
	public Object getObject()
	{
		return object;
	}
}
