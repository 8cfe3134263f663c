package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.awt.event.ActionEvent;

/**
 * Empties the screen clipboard.
 */
public class NavEmptyScreenClipboardAction extends WBAbstractAction
{
	/**
	 * @param context the whiteboard
	 * @param menu the menu holding the item
	 */
	public NavEmptyScreenClipboardAction(WhiteboardContext context, Object menu)
	{
		super(context, menu, "NavEmptyScreenClipboardAction");
		setEnable();
	}

	/** Enables the action while the screen clipboard holds screens. */
	public void setEnable()
	{
		setEnabled(context.getScreenClipboard() != null && context.getScreenClipboard().length > 0);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		context.setScreenClipboard(null);
	}
}
