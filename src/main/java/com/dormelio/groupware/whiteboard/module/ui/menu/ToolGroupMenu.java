/*
 * Group submenu that houses the group, group-to-background and ungroup actions for one screen; the
 * menu is disabled with an empty selection, and each action sets its own enabled state.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

public class ToolGroupMenu extends WBAbstractJMenu
{
    WhiteboardContext context;

    public ToolGroupMenu(WhiteboardContext context, Object housing, ScreenModel screen)
    {
        super(context, housing, "ToolGroupMenu");
        setEnabled(!screen.selectedToolListIsEmpty());

        new ToolGroupAction(context, this, screen);
        new ToolBackgroundAction(context, this, screen);
        new ToolUngroupAction(context, this, screen);
    }
}
