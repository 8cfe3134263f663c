/*
 * Menu action that, when chosen, passes the screen's selected tools to
 * ActionUtilities.groupSelectedToolsToBackground; its enabled state is set in the constructor from
 * the selection and the screen's background-edit permission.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.event.ActionEvent;

public class ToolBackgroundAction extends WBAbstractAction
{
	/**
	 * Screen whose selection is acted on; kept so actionPerformed works on the same screen that
	 * decided the enabled state.
	 */
	ScreenModel screen = null;
	
	public ToolBackgroundAction(WhiteboardContext context, Object housing, ScreenModel screen) 
	{
		super(context, housing, "ToolBackgroundAction");
		this.screen  = screen;
		setEnabled(!screen.getSelectedToolList().isEmpty() && screen.canEditBackground());
	}
	
	
	public void actionPerformed(ActionEvent e) 
	{
		ActionUtilities.groupSelectedToolsToBackground(screen, context);	
	}
}
