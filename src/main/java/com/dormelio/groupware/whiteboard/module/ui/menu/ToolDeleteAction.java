/*
 * Menu action that deletes the screen's selected tools through
 * ActionUtilities.deleteSelectedTools.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.event.ActionEvent;

public class ToolDeleteAction extends WBAbstractAction
{
    ScreenModel screen;

    public ToolDeleteAction(WhiteboardContext context, Object housing, ScreenModel screen)
    {
        super(context, housing, "ToolDeleteAction");

        this.screen = screen;
        // A selection made only of tools that getToolsEligibleForDeletion leaves out still
        // disables the item, even though the selection itself is not empty.
        setEnabled(!screen.getSelectedToolList().isEmpty()
                && !ActionUtilities.getToolsEligibleForDeletion(screen).isEmpty());
    }

    public void actionPerformed(ActionEvent e)
    {
        ActionUtilities.deleteSelectedTools(screen, context);
    }
}
