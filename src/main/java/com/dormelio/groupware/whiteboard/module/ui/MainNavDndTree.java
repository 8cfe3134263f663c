package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.util.I18n;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.UIManager;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * <p>Implementation of a DndTree extended to support hovering over rows and setting and
 * displaying colors for hover, the current screen, and the default background.</p>
 *
 */
public class MainNavDndTree
    extends DndTree
{
    /** Current hovered row in the tree */
    private TreePath hoveredPath = null;

    /** Current row that displays the current screen */
    private TreePath currentScreenPath = null;

    /** Default color for tree background color */
    protected static final Color DefaultBackgroundColor = Color.decode("#DFE1E3");
    /** Color for the hovered row in the tree */
    protected static final Color HoveredRowBackgroundColor = Color.decode("#ECEDEE");
    /** Color for the row in the tree that displays the current screen */
    protected static final Color CurrentScreenRowBackgroundColor = Color.WHITE;
    /** Color for selection state row background in the tree */
    protected static final Color SelectedRowBackgroundColor = DefaultBackgroundColor;

    /** Colors of the lines drawn inside the top and bottom edges of the current screen row */
    private static final Color[] CurrentScreenRowDecorationColors =
    {
        Color.decode("#BDBDBD"),
        Color.decode("#E9E9E9"),
        Color.decode("#F1F1F1"),
        Color.decode("#F8F8F8")
    };
    /** Colors of the lines drawn inside the top and bottom edges of the hovered row */
    private static final Color[] HoveredRowDecorationColors =
    {
        Color.decode("#D1D3D4"),
        Color.decode("#E3E4E5"),
        Color.decode("#E6E7E9"),
        Color.decode("#E9EAEB")
    };

    /**
     * Creates a DND-enabled screen navigator tree using the specified whiteboard
     * client context.
     * @param context the client context
     */
    public MainNavDndTree(WhiteboardContext context)
    {
        // DndTree's constructor runs first, so the colours, DnD flag and UI below are set on an
        // already built tree.
        super(context);

        setBackground(DefaultBackgroundColor);

        /*
           The drop target feedback is painted explicitly at the end of
           paintComponent, so DndTree does not paint it itself.
         */
        setPaintsOwnDnd(false);

        /*
           Turn off the tree lines while the custom UI is installed, then restore
           the previous setting.
         */
        boolean  old = UIManager.getBoolean("Tree.paintLines");
        // BasicTreeUI reads "Tree.paintLines" while it is being installed, so this must be set
        // before super.setUI and restored only after it.
        UIManager.put("Tree.paintLines", false);

        NavTreeUI ui = new NavTreeUI();
        super.setUI(ui);
        // Installing the UI loads the default expand and collapse icons, so the navigator icons
        // must be set after installation or they would be overwritten.
        ui.setupIcons();

        UIManager.put("Tree.paintLines", old);
    }

    @Override
    public void setUI(TreeUI ui)
    {
        /*
           Once a NavTreeUI is installed, only another NavTreeUI may replace it.
         */
        TreeUI old = getUI();
        // Blocks a plain look-and-feel update from replacing NavTreeUI; selectPathForEvent and
        // isEventInExpandControl cast getUI() to NavTreeUI and would fail otherwise.
        if (old == null || ui instanceof NavTreeUI ||
            !(old instanceof NavTreeUI))
        {
            super.setUI(ui);
        }
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        /*
            Row backgrounds are filled first, in order of increasing priority:
            hovered row (not selected), row with the current screen (not selected)
            and selected rows. The tree is then painted over them, followed by the
            row decorations, the separators between adjacent selected rows and
            finally the drop target feedback.
         */
        Rectangle hoveredRowBounds = (hoveredPath != null && !isPathSelected(hoveredPath)) ? getPathBounds(hoveredPath) : null;
        if (hoveredRowBounds != null)
        {
            g.setColor(HoveredRowBackgroundColor);
            // The fill starts at x 0 and spans the full width, so the indent left of the node is
            // highlighted too.
            g.fillRect(0, hoveredRowBounds.y, getWidth(), hoveredRowBounds.height);
        }

        // Filled after the hovered row, so if both are the same row the current screen colour
        // wins, as in the cell renderer.
        Rectangle currScreenRowBounds = (currentScreenPath != null && !isPathSelected(currentScreenPath)) ? getPathBounds(currentScreenPath) : null;
        if (currScreenRowBounds != null)
        {
            g.setColor(CurrentScreenRowBackgroundColor);
            g.fillRect(0, currScreenRowBounds.y, getWidth(), currScreenRowBounds.height);
        }

        int[]       selectedRows      = getSelectionRows();
        if (selectedRows != null)
        {
            Rectangle selectedRowBounds = null;

            // Fill the full width of each selected row with the selection background
            g.setColor(UIManager.getColor("Tree.selectionBackground"));
            for (int i = 0; i < selectedRows.length; i++)
            {
                int row = selectedRows[i];

                selectedRowBounds = getRowBounds(row);
                if (selectedRowBounds != null)
                {
                    g.fillRect(0, selectedRowBounds.y, getWidth(), selectedRowBounds.height);
                }
            }
        }

        super.paintComponent(g);

        if (hoveredRowBounds != null)
        {
            drawRowDecoration(g, hoveredRowBounds, HoveredRowDecorationColors);
        }
        if (currScreenRowBounds != null)
        {
            drawRowDecoration(g, currScreenRowBounds, CurrentScreenRowDecorationColors);
        }

        /*
            Draw a separating line in the default background color at the top of
            each selected row that directly follows another selected row.
         */
        if (selectedRows != null)
        {
            Rectangle selectedRowBounds = null;
            // Starts at -2 rather than -1 so that row 0 is never taken as following a selected
            // row.
            int       prevRow           = -2;

            g.setColor(DefaultBackgroundColor);
            for (int i = 0; i < selectedRows.length; i++)
            {
                int row = selectedRows[i];

                // Only rows listed one after another in ascending order count as adjacent; rows 3
                // and 4 get a line at the top of row 4, while 3 and 5 get none.
                if (row == prevRow + 1)
                {
                    selectedRowBounds = getRowBounds(row);
                    if (selectedRowBounds != null)
                    {
                        g.drawLine(0, selectedRowBounds.y, getWidth(),
                                   selectedRowBounds.y);
                    }
                }
                prevRow = row;
            }
        }

        paintDndTargets(g);
    }

    /**
     * Example: four colours, a row at y 100 with height 20 give lines at y 100 to 103 and 119 down
     * to 116. A row under 8 pixels high gets overlapping lines, with later colours on top.
     */
    private void drawRowDecoration(Graphics g, Rectangle rowBounds, Color[] decorationColors)
    {
        // One line per color, moving inwards from the top and bottom edges of the row
        for (int i = 0; i < decorationColors.length; i++)
        {
            g.setColor(decorationColors[i]);

            int currY = rowBounds.y + i;
            g.drawLine(0, currY, getWidth(), currY);

            currY = rowBounds.y + rowBounds.height - i - 1;
            g.drawLine(0, currY, getWidth(), currY);
        }
    }

    /**
     * Returns the row at this height whatever the x position, or -1 if no row contains it.
     */
    public int getRowForYPos(int yPos)
    {
        int closestRow = getClosestRowForLocation(0, yPos);

        if (closestRow >= 0)
        {
            // The closest row only counts if the position lies within its bounds
            Rectangle closestRowBounds = getRowBounds(closestRow);
            // The check includes y + height, so one pixel below the last row still counts as that
            // row.
            if (yPos < closestRowBounds.y || yPos > (closestRowBounds.y + closestRowBounds.height))
            {
                closestRow = -1;
            }
        }

        return closestRow;
    }

    private void setHoveredPath(TreePath path)
    {
        // Repaints only on a real change; equals also handles a null argument.
        boolean shouldSetPath = (hoveredPath == null) ? path != null : !hoveredPath.equals(path);

        if (shouldSetPath)
        {
            hoveredPath = path;
            repaint();
        }
    }

    private void processMouseMotion(MouseEvent e)
    {
        if (e.getID() == MouseEvent.MOUSE_MOVED)
        {
            // A position off every row gives -1, and so a null path, which clears the hover.
            TreePath path = getPathForRow(getRowForYPos(e.getY()));

            setHoveredPath(path);
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e)
    {
        // The hover is updated before the listeners run, so renderers painting for them see the
        // new row.
        processMouseMotion(e);
        super.processMouseMotionEvent(e);
    }

    @Override
    protected void processMouseEvent(MouseEvent e)
    {
        super.processMouseEvent(e);
        if (e.getID() == MouseEvent.MOUSE_EXITED)
        {
            setHoveredPath(null);
        }
        else if (e.getID() == MouseEvent.MOUSE_RELEASED)
        {
            /*
                A release outside the row's content and outside the expand control
                still selects the row at that height.
             */
            TreePath eventPath = getClosestPathForLocation(e.getX(), e.getY());
            // Rows count as hit here only on their node content, not across the full row width.
            boolean  eventInComponent = (getRowForLocation(e.getX(), e.getY()) >= 0);
            boolean  eventInExpandControl = isEventInExpandControl(eventPath, e);
            if (!eventInComponent && !eventInExpandControl)
            {
                int selRow = getRowForYPos(e.getY());
                if (selRow >= 0)
                {
                    selectRowForEvent(selRow, e);
                }
            }
        }
    }

    /**
     * True only for a node whose parent is the root; null, the root itself and deeper nodes give
     * false. Path components must be TreeNodes.
     */
    public boolean isTopLevelPath(TreePath path)
    {
        boolean isTopLevel = false;

        if (path == null)
        {
            return isTopLevel;
        }

        TreeNode node = (TreeNode) path.getLastPathComponent();

        TreeNode parent = node.getParent();
        if (parent != null)
        {
            parent = parent.getParent();
            if (parent == null)
            {
                isTopLevel = true;
            }
        }

        return isTopLevel;
    }

    public int getHoveredRow()
    {
        // -1 when nothing is hovered or the hovered path is not visible.
        return getRowForPath(hoveredPath);
    }

    public int getCurrentScreenRow()
    {
        return getRowForPath(currentScreenPath);
    }

    public void setCurrentScreenPath(TreePath path)
    {
        // A top-level path resets the current path first, so it is always applied and repainted
        if (isTopLevelPath(path))
        {
            currentScreenPath = null;
        }

        // Compared by reference, so an equal path held in a different TreePath object still
        // repaints.
        if (currentScreenPath != path)
        {
            currentScreenPath = path;
            repaint();
        }
    }

    public void setCurrentScreenRow(int row)
    {
        setCurrentScreenPath(getPathForRow(row));
    }

    public void selectRowForEvent(int row, MouseEvent event)
    {
        selectPathForEvent(getPathForRow(row), event);
    }

    public void selectPathForEvent(TreePath path, MouseEvent event)
    {
        // This cast depends on setUI never letting NavTreeUI be replaced by another UI type.
        NavTreeUI ui = (NavTreeUI)getUI();

        ui.selectPathForEvent(path, event);
    }

    public boolean isEventInExpandControl(TreePath path, MouseEvent event)
    {
        NavTreeUI ui = (NavTreeUI)getUI();
        return ui.isLocationInExpandControl(path, event.getX(), event.getY());
    }

    /*
        Tree UI with the navigator's expand/collapse icons that makes the
        selection and expand control checks of BasicTreeUI available to the
        enclosing tree.
     */
    private class NavTreeUI extends BasicTreeUI
    {
        public NavTreeUI() { }

        public void setupIcons()
        {
            I18n i18n = I18n.create(new Object() { });

            setExpandedIcon(i18n.getIcon("NavigatorPane.treeExpandedIcon"));
            setCollapsedIcon(i18n.getIcon("NavigatorPane.treeCollapsedIcon"));
        }

        @Override
        protected void selectPathForEvent(TreePath path, MouseEvent event)
        {
            super.selectPathForEvent(path, event);
        }

        @Override
        protected boolean isLocationInExpandControl(TreePath path, int x, int y)
        {
            return super.isLocationInExpandControl(path, x, y);
        }
    }

}
