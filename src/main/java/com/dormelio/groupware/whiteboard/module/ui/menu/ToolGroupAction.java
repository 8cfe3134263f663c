/*
 * Menu action that groups the screen's selected tools through ActionUtilities.groupSelectedTools;
 * it is enabled when the selection list is non-empty, a check made once in the constructor.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.event.ActionEvent;

public class ToolGroupAction extends WBAbstractAction
{
	ScreenModel screen = null;
	
	public ToolGroupAction(WhiteboardContext context, Object housing, ScreenModel screen) 
	{
		super(context, housing, "ToolGroupAction");
		this.screen  = screen;
		setEnabled(!screen.getSelectedToolList().isEmpty());
	}
	
	
	public void actionPerformed(ActionEvent e) 
	{
		ActionUtilities.groupSelectedTools(screen, context);	
	}
}
