/*
 * Export submenu that houses the WBD, PDF and PNG export actions for one screen. The menu is
 * disabled when nothing is selected, and each action also checks the screen's save permission
 * itself.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

public class ToolExportMenu extends WBAbstractJMenu
{
    WhiteboardContext context;

    public ToolExportMenu(WhiteboardContext context, Object housing, ScreenModel screen)
    {
        super(context, housing, "ToolExportMenu");
        setEnabled(!screen.selectedToolListIsEmpty());

        new ToolExportWBDAction(context, this, screen);
        new ToolExportPDFAction(context, this, screen);
        new ToolExportImageAction(context, this, screen);
    }
}
