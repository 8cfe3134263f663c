/*
 * Menu action registered under the key ToolNewAction that keeps the screen and context it was
 * built with; unlike its sibling actions, it sets no enabled state of its own.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.event.ActionEvent;

public class ToolNewAction extends WBAbstractAction
{
    ScreenModel screen;

    public ToolNewAction(WhiteboardContext context, Object housing, ScreenModel screen)
    {
        super(context, housing, "ToolNewAction");

        this.screen = screen;
        this.context = context;
    }

    public void actionPerformed(ActionEvent e)
    {
    }
}
