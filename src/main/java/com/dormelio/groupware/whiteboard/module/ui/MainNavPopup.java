package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.CanvasChangeListener;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.module.ui.menu.ImportWBDAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.MoveScreenBackwardAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.MoveScreenBottomAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.MoveScreenForwardAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.MoveScreenTopAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.NavExportAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.NavGoToAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.NavNewMenu;
import com.dormelio.groupware.whiteboard.module.ui.menu.ScreenEditMenu;
import com.dormelio.groupware.whiteboard.module.ui.menu.ScreenPropertiesAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolPasteToScreenAction;
import com.dormelio.gui.swing.CPopupMenu;

import java.awt.Point;

import javax.swing.event.PopupMenuListener;
import javax.swing.tree.TreePath;

/**
 * <p>The MainPopup is the main popup for the nav panel.</p>
 *
 */
public class MainNavPopup
    extends CPopupMenu
    implements CanvasChangeListener
{
    DndTree           host = null;
    TreePath []       paths = null;
    WhiteboardContext context = null;

    private ScreenEditMenu screenEditMenu;
    private NavNewMenu     navNewMenu;

    private ImportWBDAction     importWBDAction;
    private NavExportAction     navExportAction;
    private MoveScreenTopAction     moveScreenTopAction;
    private MoveScreenForwardAction moveScreenForwardAction;
    private MoveScreenBackwardAction moveScreenBackwardAction;
    private MoveScreenBottomAction  moveScreenBottomAction;
    private NavGoToAction           navGoToAction;
    private ToolPasteToScreenAction toolPasteToScreenAction;
    private ScreenPropertiesAction   screenPropertiesAction;

    /**
     * Creates the menu and its components for the given selection paths.
     *
     * @param host  the current instance of the navigation tree.
     * @param app   the client context.
     * @param title the title of the menu.
     * @param paths the selected tree paths.
     */
    public MainNavPopup(DndTree host, WhiteboardContext app, String title,
                        TreePath [] paths)
    {
        super(title);

        this.context = app;
        this.host = host;
        // The paths array kept here is the one every later setPaths call passes on; the tree's
        // current selection is not read again.
        this.paths = paths;

        // Set in the constructor and again in show(Point, PopupMenuListener), so both ways of
        // showing use a lightweight popup.
        setLightWeightPopupEnabled(true);

        screenEditMenu = new ScreenEditMenu(context, this, paths, host);

        addSeparator();
        navNewMenu = new NavNewMenu(context, this, paths);

        importWBDAction = new ImportWBDAction(context, this, paths, "ImportWBDAction");

        navExportAction = new NavExportAction(context, this, paths, Integer.MAX_VALUE);

        addSeparator();
        navGoToAction = new NavGoToAction(context, this, paths);

        addSeparator();
        toolPasteToScreenAction = new ToolPasteToScreenAction(context, this, paths);
    }

    /**
     * Displays the popup menu at the given location.
     *
     * @param loc       containing the coordinates to display the popup menu.
     * @param l         an optional PopupMenuListener.
     */
    public void show(Point loc, PopupMenuListener l)
    {
        setOpaque(true);
        setLightWeightPopupEnabled(true);

        if (l != null)
        {
            addPopupMenuListener(l);
        }

        // The location is relative to the host tree, not to the screen.
        super.show(host, loc.x, loc.y);
    }

    /**
     * Override of setVisible(boolean) that assists in the registration and
     * unregistration of canvas change listeners.
     *
     * @param visible true to show menu
     */
    @Override
    public void setVisible(boolean visible)
    {
        // The canvas listener is held only while the menu is visible, so canvas changes update the
        // menu items only while it is showing.
        if (visible)
        {
            context.addCanvasChangeListener(this);
        }
        else
        {
            context.removeCanvasChangeListener(this);
        }

        super.setVisible(visible);
    }

    /**
     * Action to take upon a change to the current canvas: the paths of the
     * menu items are updated.
     */
    public void onCanvasChange()
    {
        setPaths();
    }

    /**
     * Updates the paths in each of the Actions that are contained in the
     * subMenus.
     *
     */
    public void setPaths()
    {
        // Each menu and action gets the same array, so they all stay consistent with the selection
        // the popup was created for.
        screenEditMenu.setPaths(paths);
        navNewMenu.setPaths(paths);

        importWBDAction.setPaths(paths);

        navExportAction.setPaths(paths);

        navGoToAction.setPaths(paths);

        toolPasteToScreenAction.setPaths(paths);
        // Null checked since this action is not created in the constructor.
        if (screenPropertiesAction != null)
        {
            screenPropertiesAction.setPaths(paths);
        }
    }

}
