/*
 * Builds the Screens edit menu from one action object per command, each given this menu as its
 * housing and the current tree selection. Separators are added between the construction of the
 * action groups, so moving a construction call also moves its item relative to the separators. The
 * menu remembers the selection so that setPaths can push a new one to every path-aware action, and
 * updateClipboard can refresh the clipboard-dependent actions alone.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * This class implements the Edit Menu -- Screens variant for the Whiteboard Controller.
 * 
 */
public class ScreenEditMenu extends WBAbstractJMenu
{
    private NavCutAction              nCutAction;
    private NavCopyAction             nCopyAction;
    private NavPasteMenu              nPasteAction;
    private NavDeleteAction           nDeleteAction;
    private ScreenSelectAllAction     selectAllAction;
    private CopyScreensToGroupsAction copyToGroupsAction;
    private CopyScreensToMainGroupAction copyToMainGroupAction;
    private NavEmptyScreenClipboardAction emptyClipboardAction;
    private MoveScreenBackwardAction  moveBackwardAction;
    private MoveScreenBottomAction    moveBottomAction;
    private MoveScreenForwardAction   moveForwardAction;
    private MoveScreenTopAction       moveTopAction;
    private ScreenPropertiesAction    propertiesAction;

    /**
     * Kept so updateClipboard can hand the paste menu the current selection without the caller
     * passing it again.
     */
    private TreePath[]                paths;
    private WhiteboardContext                context;

    public ScreenEditMenu(WhiteboardContext controller, Object housing, TreePath[] paths)
    {
        this(controller, housing, paths, null);
    }

    public ScreenEditMenu(WhiteboardContext controller, Object housing, TreePath[] paths,
        JTree navigatorTree)
    {
        super(controller, housing, "ScreenEditMenu");
        
        // The menu is enabled if at least one path is selected or the screen clipboard is
        // non-empty; for example, a null selection with a clipboard of 2 screens still enables it.
        setEnabled(((paths != null) && (paths.length > 0)) || 
                   ((controller.getScreenClipboard() != null) && (controller.getScreenClipboard()
                       .length > 0)));

        this.paths = paths;
        nCopyAction = new NavCopyAction(controller, this, paths);
        nPasteAction = new NavPasteMenu(controller, this, paths);
        nCutAction = new NavCutAction(controller, this, paths);
        nDeleteAction = new NavDeleteAction(controller, this, paths);
        // Select-all exists only when a navigator tree is supplied, so the field may stay null and
        // setPaths must check it.
        if (navigatorTree != null) {
            selectAllAction = new ScreenSelectAllAction(controller, this, paths, navigatorTree);
        }
        // The copy-to-groups actions are only built for the chair; setPaths never updates them.
        if(controller.isChair()){
            addSeparator();
            copyToGroupsAction = new CopyScreensToGroupsAction(controller, this, paths);
            copyToMainGroupAction = new CopyScreensToMainGroupAction(controller, this, paths);
        }
        addSeparator();
        emptyClipboardAction = new NavEmptyScreenClipboardAction(controller, this);

        addSeparator();

        propertiesAction = new ScreenPropertiesAction(controller, this, paths);
    }

    /**
     * Sends the new selection to each path-aware action, then refreshes the clipboard-dependent
     * ones.
     */
    public void setPaths(TreePath[] paths)
    {
        this.paths = paths;
        nCutAction.setPaths(paths);
        nCopyAction.setPaths(paths);
        nPasteAction.setPaths(paths);
        nDeleteAction.setPaths(paths);
        propertiesAction.setPaths(paths);
        if (selectAllAction != null) {
            selectAllAction.setPaths(paths);
        }
        updateClipboard();
    }
    
    /**
     * Call after the screen clipboard changes; the paste menu gets the unchanged selection again.
     */
    public void updateClipboard()
    {
        emptyClipboardAction.setEnable();
        nPasteAction.setPaths(paths);
    }
}
