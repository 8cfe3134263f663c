/*
 * Menu action that empties the context's tool clipboard through
 * ActionUtilities.emptyToolClipboard; it is enabled only when the clipboard array exists and holds
 * at least one entry, so a null or zero-length clipboard disables it.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;

import java.awt.event.ActionEvent;

public class ToolEmptyClipboardAction extends WBAbstractAction
{
    public ToolEmptyClipboardAction(WhiteboardContext context, Object housing)
    {
        super(context, housing, "ToolEmptyClipboardAction");

        setEnabled((context.getToolClipboard() != null) && (context.getToolClipboard().length > 0));
    }

    public void actionPerformed(ActionEvent e)
    {
        ActionUtilities.emptyToolClipboard(context);
    }
}
