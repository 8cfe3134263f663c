package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.event.ActionEvent;

/**
 * Moves the selected tools of a screen in its drawing order through {@link ToolOrder}.
 */
abstract class MoveToolAction extends WBAbstractAction
{
	private final ScreenModel screen;

	private final int how;

	/**
	 * @param context the whiteboard
	 * @param housing the menu holding the item
	 * @param key the action's string key
	 * @param screen the screen of the selected tools
	 * @param how where to move, a {@link ToolOrder} constant
	 */
	MoveToolAction(WhiteboardContext context, Object housing, String key, ScreenModel screen, int how)
	{
		super(context, housing, key);
		this.screen = screen;
		this.how = how;
		setEnabled(context.isAccessible(screen) && !screen.selectedToolListIsEmpty());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		ToolOrder.move(screen, how);
	}
}
