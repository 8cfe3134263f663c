package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;

/**
 * <p>This class manages the cell rendering for the nodes in the main Navigator
 * tree.</p>
 *
 */
@SuppressWarnings("serial")
public class MainNavScreenCellRenderer
    extends ScreenCellRenderer
{
    /**
     * Set by each getTreeCellRendererComponent call and returned by both background getters, so it
     * belongs to the row rendered last.
     */
    private Color currBackgroundColor = null;

    /**
     * Construct the renderer for the given client context.
     *
     * @param context the client context.
     */
    public MainNavScreenCellRenderer(WhiteboardContext context)
    {
        super(context);
    }

    /**
     * Configures the renderer for the given tree cell. The cell is never drawn
     * as focused; the screen icon is shown for rows below the top level and the
     * background color reflects the selected, current screen or hovered state.
     *
     * @param tree        the tree having the given cell to be rendered.
     * @param value       the value of the tree cell at the given row to be
     *                    rendered.
     * @param selected    true if the cell is to be rendered with the selection
     *                    highlight.
     * @param expanded    true if the node is currently expanded.
     * @param leaf        true if the given value represents a leaf node.
     * @param row         the row index of the node being rendered.
     * @param hasFocus    true if the tree has focus, and the specified cell has the
     *                    focus.
     * @return the configured component used to render the specified cell for the
     *         given tree.
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        /* Don't use standard focused routines, the logic should cause selected cells
            to never appear focused. */
        hasFocus = false;

        JLabel label =
            (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded,
                                                        leaf, row, hasFocus);

        boolean hovered    = false;
        boolean isTopLevel = false;
        boolean isCurrScreen = false;
        // For a negative row, the state stays not hovered and not top level with the default
        // background, and the icon field is left as the previous call set it.
        if (row >= 0)
        {
            // The renderer must be used on a MainNavDndTree whose node values are DisplayNodes.
            MainNavDndTree dndTree = (MainNavDndTree) tree;

            isTopLevel = dndTree.isTopLevelPath(tree.getPathForRow(row));
            hovered = (dndTree.getHoveredRow() == row);

            DisplayNode dNode = (DisplayNode)value;
            ScreenModel screen = (ScreenModel)dNode.whiteboardPeer();
            // Top-level rows and nodes without a screen show no icon.
            icon = (!isTopLevel && screen != null) ? screen.getIcon() : null;

            isCurrScreen = (dndTree.getCurrentScreenRow() == row);
        }

        // Order of priority is selected, then current screen, then hovered, then default, the same
        // as the row fills in MainNavDndTree.paintComponent.
        if (selected)
        {
            currBackgroundColor = UIManager.getColor("Tree.selectionBackground");
        }
        else
        {
            if (isCurrScreen)
            {
                currBackgroundColor = MainNavDndTree.CurrentScreenRowBackgroundColor;
            }
            else if (hovered)
            {
                currBackgroundColor = MainNavDndTree.HoveredRowBackgroundColor;
            }
            else
            {
                currBackgroundColor = MainNavDndTree.DefaultBackgroundColor;
            }
        }

        return label;
    }

    /**
     * Both background getters return the same colour, so the choice made above applies whether or
     * not the cell is selected.
     */
    @Override
    public Color getBackgroundNonSelectionColor()
    {
        return currBackgroundColor;
    }

    @Override
    public Color getBackgroundSelectionColor()
    {
        return currBackgroundColor;
    }

    @Override
    public Color getTextSelectionColor()
    {
        return Color.WHITE;
    }
}
