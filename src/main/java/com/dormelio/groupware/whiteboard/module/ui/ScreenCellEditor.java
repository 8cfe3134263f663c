/*
 * Tree cell editor for the whiteboard screen tree that lets editing start only from a mouse event
 * on a node whose peer is an editable ScreenModel. The renderer is painted as selected while
 * editing, and shouldSelectCell returns true for every event.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

public class ScreenCellEditor extends DefaultTreeCellEditor
{
    WhiteboardContext context;

    public ScreenCellEditor(JTree tree, DefaultTreeCellRenderer renderer,
        WhiteboardContext whiteboardContext)
    {
        // A null editor lets DefaultTreeCellEditor create its default text field editor.
        this(tree, renderer, null, whiteboardContext);
    }

    public ScreenCellEditor(JTree tree, DefaultTreeCellRenderer renderer,
        TreeCellEditor editor, WhiteboardContext whiteboardContext)
    {
        super(tree, renderer, editor);
        context = whiteboardContext;
    }

    /**
     * Configures the renderer as selected, then configures the editor.
     */
    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value,
        boolean isSelected, boolean expanded, boolean leaf, int row)
    {
        // canEdit, a DefaultTreeCellEditor field, is passed as the hasFocus argument.
        renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf,
            row, canEdit);
        return super.getTreeCellEditorComponent(tree, value, isSelected,
            expanded, leaf, row);
    }

    /**
     * Only mouse events on an editable screen node start editing.
     */
    @Override
    public boolean isCellEditable(EventObject anEvent)
    {
        // The superclass rules are checked first; after them, any event that is not a mouse event,
        // including a null one, returns false.
        if (super.isCellEditable(anEvent))
        {
            if (anEvent instanceof MouseEvent)
            {
                MouseEvent event = (MouseEvent) anEvent;
                Object object = event.getSource();

                if (object instanceof JTree)
                {
                    JTree tree = (JTree) object;
                    // The path is null when the click lands outside every row, and the method then
                    // returns false.
                    TreePath path = tree.getPathForLocation(event.getX(), event.getY());

                    if (path != null && path.getLastPathComponent() instanceof DisplayNode)
                    {
                        DisplayNode displayNode = ((DisplayNode) path.getLastPathComponent());

                        if (displayNode.whiteboardPeer() instanceof ScreenModel)
                        {
                            ScreenModel screen = (ScreenModel) displayNode.whiteboardPeer();
                            // The answer rests only on the screen's own editable flag.
                            return screen.isEditable();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Always selects the cell being edited.
     */
    @Override
    public boolean shouldSelectCell(EventObject anEvent)
    {
        return true;
    }
}
