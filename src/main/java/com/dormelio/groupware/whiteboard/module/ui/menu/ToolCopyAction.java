/*
 * Menu action that copies the screen's selected tools through ActionUtilities2.copySelectedTools;
 * it is enabled only when at least one tool is selected and the controller is not proprietary.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.ui.ActionUtilities2;

import java.awt.event.ActionEvent;

public class ToolCopyAction extends WBAbstractAction
{
    ScreenModel screen;

    public ToolCopyAction(WhiteboardContext context, Object housing, ScreenModel screen)
    {
        super(context, housing, "ToolCopyAction");

        this.screen = screen;
        // Both tests run once, when the menu item is built, and decide whether the item can be
        // chosen.
        setEnabled(!screen.getSelectedToolList().isEmpty()
                && !context.getController().isProprietary());
    }

    public void actionPerformed(ActionEvent e)
    {
        ActionUtilities2.copySelectedTools(screen, context);
    }
}
