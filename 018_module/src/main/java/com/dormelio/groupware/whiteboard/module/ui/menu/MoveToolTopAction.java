package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.event.ActionEvent;

/**
 * Moves the selected tools to the top of the screen's drawing order.
 */
public class MoveToolTopAction extends WBAbstractAction
{
	private final ScreenModel screen;

	/**
	 * @param context the whiteboard
	 * @param housing the menu holding the item
	 * @param screen the screen of the selected tools
	 */
	public MoveToolTopAction(WhiteboardContext context, Object housing, ScreenModel screen)
	{
		super(context, housing, "MoveToolTopAction");
		this.screen = screen;
		setEnabled(context.isAccessible(screen) && !screen.selectedToolListIsEmpty());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		ToolOrder.move(screen, ToolOrder.TOP);
	}
}
