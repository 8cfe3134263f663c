/*
 * Edit submenu for the tools on one screen. It builds cut, copy, paste, delete, select-all, the
 * four z-order move actions and an alignment submenu, all given this menu as housing and the same
 * screen.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

public class ToolEditMenu extends WBAbstractJMenu
{
    private WhiteboardContext context;
    private ObjectAlignMenu objectAlignMenu;

    public ToolEditMenu(WhiteboardContext context, Object housing, ScreenModel screen)
    {
        super(context, housing, "ToolEditMenu");

        setEnabled(!screen.selectedToolListIsEmpty()
                || ((context.getToolClipboard() != null) && (context.getToolClipboard().length > 0)));

        objectAlignMenu = new ObjectAlignMenu(context, this, screen);

        // The actions are not kept in fields; each one is built with this menu as its housing, and
        // the separators between the calls divide them into groups.
        new ToolCutAction(context, this, screen);
        new ToolCopyAction(context, this, screen);
        new ToolPasteAction(context, this, screen);

        addSeparator();

        new ToolDeleteAction(context, this, screen);
        new ToolSelectAllAction(context, this, screen);
        
        addSeparator();

        new MoveToolTopAction(context, this, screen);
        new MoveToolForwardAction(context, this, screen);
        new MoveToolBackwardAction(context, this, screen);
        new MoveToolBottomAction(context, this, screen);
        
        // Runs after the items are built and sets the menu's enabled state from whether a context
        // exists and reports the screen accessible.
        setEnabled(context != null && context.isAccessible(screen));
    }
}
