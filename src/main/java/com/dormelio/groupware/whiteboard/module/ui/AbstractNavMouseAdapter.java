package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.awt.event.MouseAdapter;

/**
 * The mouse and mouse motion handling of a navigator's trees.
 */
public abstract class AbstractNavMouseAdapter extends MouseAdapter
{
	/** The whiteboard navigated. */
	protected final WhiteboardContext context;

	/** The navigator the trees belong to. */
	protected final AbstractNavigator navigator;

	/**
	 * @param context the whiteboard navigated
	 * @param navigator the navigator the trees belong to
	 */
	protected AbstractNavMouseAdapter(WhiteboardContext context, AbstractNavigator navigator)
	{
		this.context = context;
		this.navigator = navigator;
	}

	/** Enables or disables the handling (a disabled adapter offers no menu). */
	public abstract void setEnabled(boolean enable);
}
