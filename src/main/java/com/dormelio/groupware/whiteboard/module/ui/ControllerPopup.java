/*
 * Builds the canvas popup menu for one screen. It constructs action objects in groups divided by
 * separators, each action given the context, this popup and the screen. The align and screen-edit
 * menus are kept in fields. The align menu listens to this popup's menu events only while the
 * popup is shown.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.ui.menu.ExploreToolsAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.MoveToolBackwardAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.MoveToolBottomAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.MoveToolForwardAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.MoveToolTopAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ObjectAlignMenu;
import com.dormelio.groupware.whiteboard.module.ui.menu.ScreenEditMenu;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolBackgroundAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolCopyAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolCreatorAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolCutAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolDeleteAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolGroupAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolPasteAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolPropertiesAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolSelectAllAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolUngroupAction;
import com.dormelio.gui.swing.CPopupMenu;
import com.dormelio.util.I18n;

import javax.swing.tree.TreePath;

public class ControllerPopup
    extends CPopupMenu
{

    /**
     * Localizes the screen menu's label.
     */
    I18n i18n = I18n.create(this);

    private ControllerPane controllerPane = null;
    private WhiteboardContext context = null;
    private ObjectAlignMenu alignMenu; // the menu that needs to enable/disable dynamically
    private ScreenEditMenu screenMenu;

    public ControllerPopup(ControllerPane controllerPane, WhiteboardContext context,
                           String title, ScreenModel screen)
    {
        super(title);

        this.controllerPane = controllerPane;
        this.context = context;

        // ScreenEditMenu works from tree paths, so the screen is set as the user object of a new
        // DisplayNode and wrapped in a one-element TreePath array.
        TreePath[] paths = new TreePath[1];
        DisplayNode pathPeer = new DisplayNode();
        pathPeer.setUserObject(screen);
        paths[0] = new TreePath(pathPeer);

        // A lightweight popup is drawn inside the window when it fits, rather than in a separate
        // heavyweight window.
        setLightWeightPopupEnabled(true);

        // Build the menu items
        if (screen.getSelectedToolCount() > 0) {
            new ToolCreatorAction(context, this, screen);
            addSeparator();
        }
        // Kept so setVisible can attach and detach it as a popup menu listener.
        alignMenu = new ObjectAlignMenu(context, this, screen);
        addSeparator();

        new ToolCutAction(context, this, screen);
        new ToolCopyAction(context, this, screen);
        new ToolPasteAction(context, this, screen);
        addSeparator();

        new ToolGroupAction(context, this, screen);
        new ToolBackgroundAction(context, this, screen);
        new ToolUngroupAction(context, this, screen);
        addSeparator();

        new ToolDeleteAction(context, this, screen);
        new ToolSelectAllAction(context, this, screen);
        addSeparator();

        new MoveToolTopAction(context, this, screen);
        new MoveToolForwardAction(context, this, screen);
        new MoveToolBackwardAction(context, this, screen);
        new MoveToolBottomAction(context, this, screen);
        addSeparator();

        // the screen menu is built from a single dummy path holding the current screen
        screenMenu = new ScreenEditMenu(context, this, paths);
        screenMenu.setTextAndMnemonic(i18n.getString(StringsProperties.CONTROLLERPOPUP_SCREENMENUTAG));
        addSeparator();

        new ToolPropertiesAction(context, this, screen);
        addSeparator();
        new ExploreToolsAction(context, this);
    }

    /**
     * Attaching before super.setVisible(true) lets the align menu receive this show's
     * will-become-visible event and update its enabled state; on hide it is removed first, so it
     * gets no hide events.
     */
    public void setVisible(boolean b)
    {
        // update menu states to match the transition into the visible state
        if (b) {
            addPopupMenuListener(alignMenu);
        } else {
            removePopupMenuListener(alignMenu);
        }
        super.setVisible(b);
    }
}
