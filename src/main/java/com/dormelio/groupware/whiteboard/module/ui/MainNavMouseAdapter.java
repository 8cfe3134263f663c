package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/**
 * <p>This class handles the mouse interactions with the main Navigator tree. There
 * are actions for showing the menu popup as well as for selecting a screen to go to.</p>
 *
 */
public class MainNavMouseAdapter
    extends AbstractNavMouseAdapter
{
    TreePath     selPath  = null;
    boolean      enabled  = true;
    MainNavPopup popup    = null;

    /**
     * Creates an instance for the given client context and navigator.
     * @param context   The client context
     * @param navigator An AbstractNavigator instance.
     */
    public MainNavMouseAdapter(WhiteboardContext context, AbstractNavigator navigator)
    {
        super(context, navigator);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        handlePopup(e);
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        handlePopup(e);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        MainNavDndTree navTree = (MainNavDndTree)e.getSource();
        // The x position is ignored, so a click anywhere across a row's width counts for that row.
        int selRow   = navTree.getRowForYPos(e.getY());

        selPath = navTree.getPathForRow(selRow);
        if (selRow != -1)
        {
            // Only double clicks on rows below the top level go to a screen.
            if (e.getClickCount() == 2 && !navTree.isTopLevelPath(selPath))
            {
                selectScreen(selPath);
            }
        }
        else if (!e.isConsumed())
        {
            // A click below all rows clears the selection unless another listener consumed it.
            navTree.clearSelection();
        }

        // Restart keyboard interactions with the tree
        navTree.requestFocus();

        // Called from press, release and click because the popup trigger fires on different events
        // on different platforms.
        handlePopup(e);
    }

    /**
     * Processes the given mouse event if it is the pop-up trigger: the row under
     * the pointer is selected if it isn't already, the context menu is displayed
     * and the event is consumed.
     *
     * @param e the triggering mouse event.
     */
    private void handlePopup(MouseEvent e)
    {
        if (e.isPopupTrigger())
        {
            if (context.getController().isRightButton(false, e))
            {
                context.getController().consumeRightButton();
            }

            MainNavDndTree navTree     = (MainNavDndTree)e.getSource();
            int            eventRow    = navTree.getRowForYPos(e.getY());

            // Right-clicking a row already selected keeps a multiple selection for the menu.
            if (!navTree.isRowSelected(eventRow))
            {
                navTree.setSelectionRow(eventRow);
            }

            managePopup(e);
            e.consume();
        }
    }

    @Override
    public void setEnabled(boolean enable)
    {
        enabled = enable;
        // Disabling also closes an open popup; the popup's setVisible(false) removes its canvas
        // listener.
        if (popup != null && !enabled)
        {
            popup.setVisible(false);
            popup = null;
        }
    }

    /**
     * Displays the popup menu if enabled. If not enabled, the method exits.
     *
     * @param e the triggering mouse event.
     */
    private void managePopup(MouseEvent e)
    {
        if (!enabled)
        {
            return;
        }

        DndTree navTree = (DndTree)e.getSource();
        TreePath[] paths = navTree.getSelectionPaths();

        // A new popup is built on each trigger with the selection paths of that moment.
        popup = new MainNavPopup(navTree, context, "Navigation", paths);
        popup.show(navTree, e.getX(), e.getY());
        navigator.registerPopup(popup);
    }

    /**
     * Selects and views the whiteboard screen based on the given tree path. The tree path
     * should point to the display node associated with the whiteboard screen to view.
     *
     * @param selPath the path pointing to the whiteboard screen to be viewed.
     */
    public void selectScreen(TreePath selPath)
    {
        Object obj = selPath.getLastPathComponent();

        // Nodes other than DisplayNode are ignored; the peer of a DisplayNode must be a
        // ScreenModel.
        if (obj instanceof DisplayNode)
        {
            DisplayNode node = (DisplayNode)obj;

            context.getController().gotoUIScreen((
                (ScreenModel)node.whiteboardPeer()).getObjectID(), false);
        }
    }

    public void enableItems()
    {
        if (popup != null)
        {
            // Refreshes only the last popup shown, if any.
            popup.setPaths();
        }
    }
}
