/*
 * Menu action that cuts the screen's selected tools via ActionUtilities2.cutSelectedTools.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.ui.ActionUtilities2;

import java.awt.event.ActionEvent;

public class ToolCutAction extends WBAbstractAction
{
    ScreenModel screen;

    public ToolCutAction(WhiteboardContext context, Object housing, ScreenModel screen)
    {
        super(context, housing, "ToolCutAction");

        this.screen = screen;
        // Enabled only if something is selected, at least one selected tool is eligible for
        // deletion, the screen allows copying and the controller is not proprietary; a cut needs
        // both the copy and the delete conditions.
        setEnabled(!screen.getSelectedToolList().isEmpty()
                && !ActionUtilities.getToolsEligibleForDeletion(screen).isEmpty()
                && screen.canCopy() && !context.getController().isProprietary());
    }

    public void actionPerformed(ActionEvent e)
    {
        ActionUtilities2.cutSelectedTools(screen, context);
    }
}
