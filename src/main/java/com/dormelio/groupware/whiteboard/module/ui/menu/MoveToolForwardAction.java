package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

/**
 * Moves the selected tools one step up of the screen's drawing order.
 */
public class MoveToolForwardAction extends MoveToolAction
{
	/**
	 * @param context the whiteboard
	 * @param housing the menu holding the item
	 * @param screen the screen of the selected tools
	 */
	public MoveToolForwardAction(WhiteboardContext context, Object housing, ScreenModel screen)
	{
		super(context, housing, "MoveToolForwardAction", screen, ToolOrder.FORWARD);
	}
}
