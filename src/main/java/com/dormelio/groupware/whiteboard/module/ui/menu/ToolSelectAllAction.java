/*
 * Menu action that selects all tools on one ScreenModel. Its enabled state is set in the
 * constructor from two checks: whether the context grants access to the screen, and whether
 * ActionUtilities finds selectable tools on it.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.event.ActionEvent;

public class ToolSelectAllAction extends WBAbstractAction {
    ScreenModel screen;

    public ToolSelectAllAction(WhiteboardContext context, Object housing,
        ScreenModel screen) {
        super(context, housing, "ToolSelectAllAction");
        this.screen = screen;
        // Both conditions are evaluated once, when the action is built.
        setEnabled(context.isAccessible(screen) &&
            ActionUtilities.hasSelectableTools(context, screen));
    }

    public void actionPerformed(ActionEvent e) {
        screen.selectAllTools(false);
    }
}
