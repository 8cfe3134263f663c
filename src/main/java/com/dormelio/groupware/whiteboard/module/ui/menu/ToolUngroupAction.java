/*
 * Menu action that ungroups by passing its screen and context to
 * ActionUtilities.ungroupSelectedTools. Its enabled state comes from one scan of the screen's
 * current selection, made in the constructor.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.tools.GroupToolModel;

import java.awt.event.ActionEvent;
import java.util.Iterator;

/**
 * Ungroups the selected group tools; enabled only when the selection
 * contains at least one group.
 */
public class ToolUngroupAction extends WBAbstractAction {

	ScreenModel screen;
	
	public ToolUngroupAction(WhiteboardContext context, 
	                         Object housing, 
	                         ScreenModel screen) {
		super(context, housing, "ToolUngroupAction");
		this.screen = screen;
	
		boolean hasGroups = false;
		
		Iterator iter = screen.getSelectedToolListIterator();
		// The scan stops at the first GroupToolModel found. An empty selection, or one with no
		// groups, leaves hasGroups false, so the action is disabled.
		while (iter.hasNext()) {
		  if (iter.next() instanceof GroupToolModel) {
		    hasGroups = true;
		    break;
		  }
		}
		
		setEnabled(hasGroups);
	}

	public void actionPerformed(ActionEvent e) {
		ActionUtilities.ungroupSelectedTools(screen, context);
	}
}
